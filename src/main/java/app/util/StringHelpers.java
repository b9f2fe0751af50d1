/*
 * Static helpers that append values to a StringBuilder or join them into strings, plus a few
 * one-line arithmetic formulas and thin adapters over Android views, Symja expressions, JSON
 * lexers and polynomial maps. The class holds no state, and no method calls another. Many helpers
 * change the caller's builder and then return its whole contents, so the result includes any text
 * the builder already held. Callers that reuse one builder across calls therefore see the text
 * build up.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.picker.NumericWheelAdapter;
import app.richtext.spans.SpanParser;
import app.render.layout.SegmentFactory;
import app.render.layout.Segment;
import app.util3.Arithmetic;

import com.alibaba.fastjson.asm.MethodWriter;
import com.alibaba.fastjson.parser.JSONLexerBase;
import com.alibaba.fastjson.parser.JSONScanner;
import com.zalridor.practice.supercalculatorjava.datepicker.WheelView;
import com.umeng.commonsdk.debug.UMLogUtils;

import edu.jas.kern.PreemptingException;
import edu.jas.poly.GenPolynomial;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.matheclipse.core.eval.Errors;
import org.matheclipse.core.eval.EvalEngine;
import org.matheclipse.core.eval.exception.ValidateException;
import org.matheclipse.core.expression.F;
import org.matheclipse.core.form.output.OutputFormFactory;
import org.matheclipse.core.form.tex.TeXFormFactory;
import org.matheclipse.core.form.tex.TeXFormOperator;
import org.matheclipse.core.interfaces.IAST;
import org.matheclipse.core.interfaces.IBuiltInSymbol;
import org.matheclipse.core.interfaces.IExpr;
import org.xmlpull.v1.XmlPullParser;

/**
 * Small shared helpers, mostly for building strings.
 */
public class StringHelpers {

    /**
     * The two strings go onto the end of the caller's builder, which stays changed; the return is
     * the full contents, so a builder holding "x" with "a" and "b" yields "xab".
     */
    public static String appendPair(StringBuilder s, String a, String b) {
        s.append(a);
        s.append(b);
        return s.toString();
    }

    public static String appendQuad(StringBuilder s, String a, String b, String c, String d) {
        s.append(a);
        s.append(b);
        s.append(c);
        s.append(d);
        return s.toString();
    }

    /**
     * The expression's toString() text is appended, so a null input throws a NullPointerException
     * before the builder changes.
     */
    public static String appendExprToBuilder(IExpr input, StringBuilder stringBuilder) {
        stringBuilder.append(input.toString());
        return stringBuilder.toString();
    }

    /**
     * The parser's position description is placed before the token, and the builder's full
     * contents are returned.
     */
    public static String appendXmlPosition(XmlPullParser parser, StringBuilder s, String token) {
        s.append(parser.getPositionDescription());
        s.append(token);
        return s.toString();
    }

    /**
     * For example, (3, "-", 7) gives a builder holding "3-7", which the caller can keep appending
     * to.
     */
    public static StringBuilder newLongBuilder(long a, String b, long c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    /**
     * The instruction is forwarded to the writer first; the returned builder is new and empty and
     * carries nothing from the call.
     */
    public static StringBuilder visitMethodInsnNewBuilder(MethodWriter writer, int opcode, String owner, String name, String desc) {
        writer.visitMethodInsn(opcode, owner, name, desc);
        return new StringBuilder();
    }

    public static StringBuilder newBuilderFrom(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder newBuilderIntMid(String prefix, int mid, String suffix) {
        return new StringBuilder().append(prefix).append(mid).append(suffix);
    }

    /**
     * Solves amount*ratio + x*denominator = total for x; for example (2, 3, 10, 4) gives (10 - 6)
     * / 4 = 1.0. A zero denominator follows double rules and gives an infinity or NaN instead of
     * throwing.
     */
    public static double solveLinear(double amount, double ratio, double total, double denominator) {
        return (total - (amount * ratio)) / denominator;
    }

    public static StringBuilder newBuilderMixed(String a, int b, String c, int d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderTriple(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder newBuilderQuint(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /**
     * Walks the entries of the polynomial's term map directly, with no copy made here.
     */
    public static Iterator polynomialEntryIterator(GenPolynomial polynomial) {
        return polynomial.getMap().entrySet().iterator();
    }

    /**
     * The validation message is looked up for the expression's top head and reported under the tag
     * "error", wrapped in a one-element list; whatever Errors.printMessage returns is passed back.
     */
    public static IAST printValidateMessage(IAST iAST, ValidateException e, EvalEngine evalEngine) {
        return Errors.printMessage(iAST.topHead(), "error", F.List(e.getMessage(iAST.topHead())), evalEngine);
    }

    /**
     * The scaled quotient and the label are appended, and then the text view shows the builder's
     * whole contents, including any earlier text.
     */
    public static void appendQuotient(double value, double divisor, int scale, StringBuilder sb, String label, TextView tv) {
        sb.append(Arithmetic.divideScaled(value, divisor, scale));
        sb.append(label);
        tv.setText(sb.toString());
    }

    /**
     * Map.put replaces any segment already stored under the same name.
     */
    public static void putFilledSegment(float first, float second, float third, float fourth, Map map, String name) {
        map.put(name, SegmentFactory.create(first, second, third, fourth));
    }

    /**
     * This replaces the wheel's current adapter with one built from the two bounds.
     */
    public static void setWheelRange(int start, int end, WheelView view) {
        view.setAdapter(new NumericWheelAdapter(start, end));
    }

    /**
     * As with the float variant, an existing entry under the same key is overwritten.
     */
    public static void putSegmentInMap(int first, int second, HashMap hashMap, String s) {
        hashMap.put(s, new Segment(first, second));
    }

    /**
     * For example, (2, 3, 4, 1) gives 2*3*4 + 1 = 25.
     */
    public static double affineProduct(double first, double second, double third, double offset) {
        return first * second * third + offset;
    }

    public static void discardPolynomialConcat(String str, GenPolynomial polynomial) {
        String message = str + polynomial;
    }

    /**
     * The polynomial is turned into text with its toString(), and the line ends with the stream's
     * line separator.
     */
    public static void printlnPolynomial(String str, GenPolynomial polynomial, PrintStream out) {
        out.println(str + polynomial);
    }

    public static void discardExceptionConcat(String str, Exception e) {
        String message = str + e;
    }

    /**
     * Only the exception's toString() is joined to the message, so the stack trace is not logged.
     */
    public static void logErrorWithException(String str, Exception e, String tag) {
        Log.e(tag, str + e);
    }

    public static void logErrorThrowable(String str, Throwable e, String tag) {
        Log.e(tag, str + e);
    }

    /**
     * The three offsets are summed as ints before the lookup, for example (10, 1, 2) reads the
     * character at 13.
     */
    public static char charAtLexer(int index, int m, int n, JSONLexerBase lexer) {
        return lexer.charAt(index + m + n);
    }

    public static char charAtScanner(int index, int m, int n, JSONScanner scanner) {
        return scanner.charAt(index + m + n);
    }

    public static void appendIntAndStrings(StringBuilder sb, int v, String a, String b) {
        sb.append(v);
        sb.append(a);
        sb.append(b);
    }

    /**
     * The base is unboxed, so a null base throws a NullPointerException; for example (5, 3)
     * returns 8, boxed again.
     */
    public static Integer addToInteger(Integer base, int operand) {
        return base.intValue() + operand;
    }

    public static void appendStringLongString(StringBuilder sb, String a, long v, String b) {
        sb.append(a);
        sb.append(v);
        sb.append(b);
    }

    /**
     * The middle operand is a String, so both + operators concatenate instead of adding: (3, "-",
     * 7) gives "3-7".
     */
    public static String concatLongs(long a, String mid, long b) {
        return a + mid + b;
    }

    /**
     * The list gets the builder's full contents, and the builder keeps them, so calls sharing one
     * empty builder with ("n=", 1) and then ("n=", 2) add "n=1" and then "n=1n=2".
     */
    public static void appendLongToList(StringBuilder sb, String prefix, long v, List list) {
        sb.append(prefix);
        sb.append(v);
        list.add(sb.toString());
    }

    /**
     * The description starts with a space and is built as one string, then appended, so the
     * builder gets the view, adapter, layout manager and context in that order.
     */
    public static String appendRecyclerState(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb.toString();
    }

    /**
     * The returned sum depends only on the two ints and not on the parsed string.
     */
    public static int addParsedToList(String s, List list, int first, int second) {
        list.add(SpanParser.parse(s));
        return first + second;
    }

    public static String appendClassName(Class cls, StringBuilder sb) {
        sb.append(cls.getName());
        return sb.toString();
    }

    /**
     * The text is logged at debug level, and the builder keeps the appended string afterwards.
     */
    public static void logDebugBuilder(StringBuilder sb, String str, String tag) {
        sb.append(str);
        Log.d(tag, sb.toString());
    }

    public static String appendClassNameAndSuffix(Class cls, StringBuilder sb, String str) {
        sb.append(cls.getName());
        sb.append(str);
        return sb.toString();
    }

    public static void appendThreeToBuilder(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
    }

    public static String concatStringInt(String str, int i) {
        return str + i;
    }

    public static void appendFourToBuilder(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    /**
     * Drops the first offset characters and the last n characters, so ("abcdef", 2, 1) gives
     * "bcd"; it throws StringIndexOutOfBoundsException when offset exceeds length - n or n exceeds
     * the length.
     */
    public static String substringTrimEnd(String str, int n, int offset) {
        return str.substring(offset, str.length() - n);
    }

    /**
     * The prefix goes to sb, but the converted second argument of the AST goes to argBuilder, so
     * the two outputs end up in separate builders.
     */
    public static void appendExprAndArg(StringBuilder sb, String prefix, IAST ast, OutputFormFactory visitor, StringBuilder argBuilder) {
        sb.append(prefix);
        visitor.convert(argBuilder, ast.arg2());
    }

    /**
     * For example, ("a", 3, "b") gives "a3b".
     */
    public static String joinWithInt(String s, int n, String s2) {
        return s + n + s2;
    }

    /**
     * The symbol is keyed to a new operator, replacing any operator already mapped to it.
     */
    public static void putFunctionNode(TeXFormFactory parent, int arity, String name, HashMap map, IBuiltInSymbol symbol) {
        map.put(symbol, new TeXFormOperator(parent, arity, name));
    }

    public static String joinWithTwoInts(String a, int v, String b, int w, String c) {
        return a + v + b + w + c;
    }

    /**
     * Same keying as the operator variant, but the value is a named TeX function.
     */
    public static void putNamedFunctionNode(TeXFormFactory parent, String name, HashMap map, IBuiltInSymbol symbol) {
        map.put(symbol, new TeXFormFactory.TeXFunction(parent, name));
    }

    public static String concatStringLong(String str, long l) {
        return str + l;
    }

    /**
     * The resource string is the argument to equals, so a null s throws a NullPointerException.
     */
    public static boolean equalsResString(Context context, int resId, String s) {
        return s.equals(context.getResources().getString(resId));
    }

    /**
     * Computes (dx/dy)^2 + other, for example (6, 3, 1) gives 4 + 1 = 5.
     */
    public static double squaredPlus(double dx, double dy, double other) {
        double frac = dx / dy;
        return (frac * frac) + other;
    }

    /**
     * The layout's id is resolved to its entry name; an id with no matching resource makes
     * getResourceEntryName throw Resources.NotFoundException.
     */
    public static boolean resourceEntryNameEquals(LinearLayout layout, Resources resources, String s) {
        return resources.getResourceEntryName(layout.getId()).equals(s);
    }

    public static String concatUri(String str, Uri uri) {
        return str + uri;
    }

    public static String concatFragment(String a, Fragment fragment, String suffix) {
        return a + fragment + suffix;
    }

    /**
     * The text is set before parsing, so the view changes even when digits is not a valid long and
     * Long.valueOf throws NumberFormatException.
     */
    public static long setTextAndParse(TextView tv, String text, String digits) {
        tv.setText(text);
        return Long.valueOf(digits);
    }

    public static String concatPreempt(String s, PreemptingException e) {
        return s + e;
    }

    /**
     * Counts back from the end: i = 1 returns the last child, and i = 0 asks for index count, for
     * which ViewGroup returns null.
     */
    public static View childFromEnd(LinearLayout layout, int i) {
        return layout.getChildAt(layout.getChildCount() - i);
    }

    public static String concatClass(String s, Class cls) {
        return s + cls;
    }

    public static String concatException(String s, Exception e) {
        return s + e;
    }

    public static String concatObject(String s, Object obj) {
        return s + obj;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    /**
     * Keeps the text from the marker position plus extra, so ("key=val", "=", 1) gives "val"; a
     * missing marker makes indexOf return -1, so with extra 1 the whole string comes back.
     */
    public static String substringAfter(String str, String marker, int extra) {
        return str.substring(str.indexOf(marker) + extra);
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /**
     * Shifts then scales then adds, for example (5, 1, 2, 3) gives (5 - 1) * 2 + 3 = 11.
     */
    public static double linearInterp(double v, double offset, double scale, double bias) {
        return ((v - offset) * scale) + bias;
    }

    /**
     * The text appended is what UMLogUtils.makeUrl returns for the URL, and the builder's whole
     * contents are returned.
     */
    public static String appendUrl(String url, StringBuilder sb) {
        sb.append(UMLogUtils.makeUrl(url));
        return sb.toString();
    }

    public static String appendIntAndString(StringBuilder sb, int v, String text) {
        sb.append(v);
        sb.append(text);
        return sb.toString();
    }
}
