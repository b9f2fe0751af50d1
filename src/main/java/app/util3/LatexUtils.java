/*
 * Converts the calculator's command text, such as \frac{a}{b} or \sqrt[n]{x}, into display LaTeX
 * (appendLatexFormula), back from display LaTeX (appendReplacedLatex), and into expression text
 * (appendExpression, fed by parseLatexNodes). Each first splits the text into LunarDate tokens:
 * year 0 is a plain char in stem, 3 is replacement text in branch, and 1 or 2 is a command with
 * groups in monthName and dayName. It then writes them out, recursing into groups.
 * toExpressionWith and toExpressionSimple chain preprocess and normalizeEquation, whose string
 * edits make equations, percent, polar '∠' and implicit products explicit. formatPolar and
 * formatDms print results as r∠angle and degrees-minutes-seconds.
 */
package app.util3;

import android.text.TextUtils;

import app.calc.engine.FilterOptions;
import app.calendar.model.LunarDate;
import app.util.Helpers;
import app.util.StringHelpers;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.CharType;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mathlib.eval.Evaluator;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts between the calculator's LaTeX-like formula text and expression strings.
 */
public class LatexUtils {

    /**
     * Receives tagged log messages.
     */
    public interface TagLogger<T, U> {
        /**
         * Called with a tag and a text for each debug trace in this class; every call here ignores
         * the returned int, and printMessage has the matching (String, String) to int shape.
         */
        int log(T tag, U message);
    }

    /**
     * Public and not final, so any code can change where the traces go, for instance
     * LatexUtils.logger = LatexUtils::printMessage to send them to standard output; every
     * conversion method below logs through this field.
     */
    public static TagLogger<String, String> logger = StringPairHandler.INSTANCE;

    /**
     * Rows of three strings. The first is the function name as it appears in the expression, the
     * second the name replaceFunctionName swaps it to (an empty entry keeps the name), and the
     * third the comma-separated argument indexes whose first parenthesized group gets braces.
     * toExpressionWith walks the table row by row, and getFunctionNames takes the first entry of
     * each row. The sin row turns "sin(x)" into "Sin[x]", and the "1" of integrate marks its
     * second argument, the one holding the variable and the bounds.
     */
    public static final String[] functionNames = {
            "integrate", "", "1",
            "diff", "Diff", "",
            "log", "Log", "",
            "sqrt", "Sqrt", "",
            "sin", "Sin", "",
            "cos", "Cos", "",
            "tan", "Tan", "",
            "sinh", "Sinh", "",
            "cosh", "Cosh", "",
            "tanh", "Tanh", "",
            "asin", "ArcSin", "",
            "acos", "ArcCos", "",
            "atan", "ArcTan", "",
            "power", "Power", "",
            "ceiling", "Ceiling", "",
            "floor", "Floor", "",
            "round", "Round", "",
            "sign", "Sign", "",
            "exp", "Exp", "",
            "ff", "", "",
            "binomial", "Binomial", "",
            "lcm", "LCM", "",
            "gcd", "GCD", "",
            "Abs", "", "",
            "factorial", "Factorial", "",
            "factorial2", "Factorial2", "",
            "summation", "Sum", "1",
            "product", "Product", "1"
    };

    /**
     * Same three-column layout as functionNames, read by normalizeExpression. Several rows differ:
     * summation and product map to "sum" and "prod", and diff, binomial, lcm and gcd keep their
     * names. A CallExtra row that keeps its name is added.
     */
    public static final String[] functionAliases = {
            "integrate", "", "1",
            "diff", "", "",
            "log", "Log", "",
            "sqrt", "Sqrt", "",
            "sin", "Sin", "",
            "cos", "Cos", "",
            "tan", "Tan", "",
            "sinh", "Sinh", "",
            "cosh", "Cosh", "",
            "tanh", "Tanh", "",
            "asin", "ArcSin", "",
            "acos", "ArcCos", "",
            "atan", "ArcTan", "",
            "power", "Power", "",
            "ceiling", "Ceiling", "",
            "floor", "Floor", "",
            "round", "Round", "",
            "sign", "Sign", "",
            "exp", "Exp", "",
            "ff", "", "",
            "binomial", "", "",
            "lcm", "", "",
            "gcd", "", "",
            "Abs", "", "",
            "factorial", "Factorial", "",
            "factorial2", "Factorial2", "",
            "summation", "sum", "1",
            "product", "prod", "1",
            "CallExtra", "CallExtra", ""
    };

    /**
     * Anchored at both ends, so isIdentifier accepts only whole strings like "x_1" and rejects
     * "1x" and "x+y"; only ASCII letters count.
     */
    public static final Pattern identifierPattern = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]*$");

    static {
        Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]*$");
    }

    /**
     * Detects whether the input term contains LaTeX-style marks such as
     * {@code \}, degree symbol, single quote or double quote.
     */
    public static boolean hasSpecialMarks(String str) {
        // appendExpression uses this as its test for whether a command group needs a recursive
        // conversion: "x+1" is copied as it is, while "\frac{1}{2}" or "30°" is converted. Braces
        // alone do not count here, unlike in containsLatexCommand.
        return str.indexOf('\\') >= 0 || str.indexOf('\u00b0') >= 0 ||
                str.indexOf('\'') >= 0 || str.indexOf('\"') >= 0;
    }

    /**
     * Parses degree/arc-minute/arc-second notation at the given position.
     * If preserveDms is true, the marks are kept; otherwise they become radian factors.
     */
    public static String parseDmsAngle(char[] fs, int ch, boolean preserveDms, AtomicInteger counter) {
        // The cursor starts at ch. On every path that returns a non-empty result, counter is set
        // to the index just after the consumed text, which parseLatexNodes then takes as its next
        // index.
        CharCursor cs = new CharCursor(fs, ch);
        StringBuilder value = new StringBuilder();
        String cachedNumber = cs.readNumber();
        // No digit or dot at ch, so an empty string comes back and counter is left as the caller
        // set it.
        if (cachedNumber.isEmpty()) {
            return "";
        }
        // Each mark is taken at most once and only in the order degree, minute, second. With
        // preserveDms false, "30°15'20"" gives "(30*(pi/180)+15*(pi/180/60)+20*(pi/180/3600))",
        // with a '+' written only when an earlier mark was seen. With preserveDms true the marks
        // stay, giving "(30°15'20")".
        boolean hasDegree = false;
        boolean hasMinute = false;
        boolean hasSecond = false;
        // Set after each mark: true when no number follows it, so nothing read ahead has to be
        // handed back when the counter is placed.
        boolean lastIsB = false;
        while (isDegreeMark(cs.current())) {
            if (cs.current() == '\u00b0') {
                // Some marks fail their test and reach the break below, which ends the angle right
                // before that mark: a degree mark after any mark, a minute mark after a minute or
                // second, and a second mark after a second.
                if (!hasDegree && !hasMinute && !hasSecond) {
                    if (preserveDms) {
                        value.append(cachedNumber);
                        value.append(cs.current());
                    } else {
                        value.append(cachedNumber);
                        value.append("*(pi/180)");
                    }
                    cs.advance();
                    //读数字
                    cachedNumber = cs.readNumber();
                    lastIsB = cachedNumber.isEmpty();
                    if (cachedNumber.isEmpty()) {
                        hasDegree = true;
                        break;
                    }
                    hasDegree = true;
                    continue;
                }
            } else if (cs.current() == '\'') {
                if (!hasMinute && !hasSecond) {
                    if (preserveDms) {
                        value.append(cachedNumber);
                        value.append(cs.current());
                    } else {
                        if (hasDegree) {
                            value.append('+');
                        }
                        value.append(cachedNumber);
                        value.append("*(pi/180/60)");
                    }
                    cs.advance();
                    cachedNumber = cs.readNumber();
                    lastIsB = cachedNumber.isEmpty();
                    if (cachedNumber.isEmpty()) {
                        hasMinute = true;
                        break;
                    }
                    hasMinute = true;
                    continue;
                }
            } else if (cs.current() == '\"') {
                if (!hasSecond) {
                    if (preserveDms) {
                        value.append(cachedNumber);
                        value.append(cs.current());
                    } else {
                        if (hasDegree || hasMinute) {
                            value.append('+');
                        }
                        value.append(cachedNumber);
                        value.append("*(pi/180/3600)");
                    }
                    cs.advance();
                    cachedNumber = cs.readNumber();
                    lastIsB = cachedNumber.isEmpty();
                    if (cachedNumber.isEmpty()) {
                        hasSecond = true;
                        break;
                    }
                    hasSecond = true;
                    continue;
                }
            } else {
                continue;
            }
            break;
        }
        // No mark followed the number, so it is returned as plain text: "12.5+" gives "12.5" with
        // the counter on the '+'.
        if (!hasDegree && !hasMinute && !hasSecond) {
            counter.set(cs.position);
            return cachedNumber;
        } else {
            //往前撤销一个字符, 所以放到if/else中
            if (lastIsB) {
                // The last mark ended the input or was followed by a non-number, so the counter
                // stays right after that mark.
                counter.set(cs.position);
            } else {
                // A number read after the last mark but not followed by a mark belongs to what
                // comes next, so the counter backs up over it. "30°15+" returns "(30*(pi/180))"
                // with the counter on the '1', and the caller then reads 15 as its own number.
                counter.set(cs.position - cachedNumber.length());
            }
            // The whole angle is wrapped in parentheses, so its '+'-joined parts act as one
            // operand wherever the token lands.
            return "(" + value.toString() + ")";
        }
    }

    /**
     * Reads numbers from a char array position by position.
     */
    public static class CharCursor {
        /**
         * The constructor stores the caller's array reference itself; the cursor only reads from
         * it.
         */
        public final char[] chars;
        /**
         * Index of the next char to read. It may equal chars.length, where current() returns 0 and
         * advance() stops moving it.
         */
        public int position = 0;

        public CharCursor(char[] chars, int position) {
            this.chars = chars;
            this.position = position;
        }

        /**
         * Returns 0 past the end or for a null array. No digit or mark test accepts 0, so the
         * loops in readNumber and parseDmsAngle stop there.
         */
        public char current() {
            return chars != null && position < chars.length ? chars[position] : 0;
        }

        /**
         * Takes digits and at most one '.'. "3.14.15" read from index 0 gives "3.14" and leaves
         * the cursor on the second '.'. A lone "." is returned as ".", and "" comes back when the
         * first char is neither a digit nor a dot.
         */
        public String readNumber() {
            int startPos = position;
            boolean b = false;
            while (isDigit(current()) || current() == '.') {
                if (current() != '.') {
                    advance();
                    continue;
                }
                if (current() == '.' && b) {
                    break;
                }
                b = true;
                advance();
            }
            return new String(chars, startPos, position - startPos);
        }

        public void advance() {
            // 确保局部变量和源数组不为空
            if (chars != null && position < chars.length) {
                ++position;  // 移动索引
            }
        }
    }

    /**
     * Converts an equation into an expression.
     * For example: "a+b=(c+d)/2" -&gt; "a+b-((c+d)/2)". Input without '=' is returned unchanged;
     * an empty left side becomes "0".
     */
    public static String convertEquationToExpression(String expression) {

        // Splitting on '=' drops empty parts at the end, and empty right sides are skipped. So
        // "a=b=c" gives "a-(b)-(c)", "a=" stays "a", and "=5" becomes "0-(5)" through the '0'
        // filler below.
        if (!expression.contains("=")) {
            return expression;
        }

        String[] parts = expression.split("=");

        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            builder.append(parts[0]);
            //没有符号的话，给它加一个"0"
            if (builder.length() < 1) {
                builder.append('0');
            }
            for (int i = 1; i < parts.length; i++) {
                if (!TextUtils.isEmpty(parts[i])) {
                    builder.append("-(");
                    builder.append(parts[i]);
                    builder.append(")");
                }
            }
        }
        if(builder.length() < 1) {
            builder.append('0');
        }
        return builder.toString();

    }


    /**
     * Replaces each start/end pair of positions in startPosList with toSubstitute.
     */
    public static String replaceRanges(String src, List<Integer> startPosList, String toSubstitute) {
        // startPosList holds start and end positions in turns, each pair a half-open span, in
        // ascending order. Every span is swapped for toSubstitute and the text between spans is
        // copied: "sin(x)" with [0, 3] and "Sin" gives "Sin(x)".
        if (startPosList.isEmpty()) {
            return src;
        }

        char[] chars = src.toCharArray();
        StringBuilder result = new StringBuilder();
        int lastEndPos = 0;
        for (int i = 0; i < startPosList.size(); i += 2) {
            int startPos = startPosList.get(i);
            if (lastEndPos < startPos) {
                result.append(Arrays.copyOfRange(chars, lastEndPos, startPos));
            }
            result.append(toSubstitute);
            if (i + 1 < startPosList.size()) {
                lastEndPos = startPosList.get(i + 1);
            }
        }
        if (lastEndPos < chars.length) {
            result.append(Arrays.copyOfRange(chars, lastEndPos, chars.length));
        }

        return result.toString();
    }

    /**
     * Same span replacement as replaceRanges, but on a char array and without the empty-list
     * shortcut; an empty list copies chars unchanged. replaceFunctionName passes the array it has
     * already edited, so bracket changes outside the spans are kept.
     */
    public static String replaceSpans(char[] chars, List<Integer> startPosList,
                                       String toSubstitute) {
        StringBuilder result = new StringBuilder();
        int lastEndPos = 0;
        int size = startPosList.size();
        for (int i = 0; i < size; i += 2) {
            int startPos = startPosList.get(i);
            if (lastEndPos < startPos) {
                result.append(Arrays.copyOfRange(chars, lastEndPos, startPos));
            }
            result.append(toSubstitute);
            if (i + 1 < size) {
                lastEndPos = startPosList.get(i + 1);
            }
        }
        if (lastEndPos < chars.length) {
            result.append(Arrays.copyOfRange(chars, lastEndPos, chars.length));
        }

        return result.toString();
    }

    /**
     * Appends the display LaTeX form of a formula string.
     */
    public static StringBuilder appendLatexFormula(StringBuilder sb, String message) {

        logger.log("zxr", "LatexUtils message==" + message);
        // Null or empty input appends nothing and returns sb, which also ends the recursion on
        // empty groups.
        if (TextUtils.isEmpty(message)) {
            return sb;
        }


        // The first pass fills this list with one token per plain char or per whole command; the
        // second loop below writes the tokens out, recursing into groups.
        ArrayList<LunarDate> stringLinkA = new ArrayList<>();

        char chars[] = message.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            LunarDate bean = new LunarDate();

            // A backslash starts a command. Its name runs up to the first '[' or '{', and the
            // first group is read with '[', '{', ']' and '}' all counting toward the nesting.
            // "\frac{1}{2}" yields name "\frac", first group "1" and second group "2";
            // "\sqrt[3]{8}" yields "\sqrt", "3" and "8".
            if (chars[i] == '\\') {
                bean.year = 1;
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append('\\');
                i++;
                while (i < chars.length && chars[i] != '[' && chars[i] != '{') {
                    stringBuffer.append(chars[i]);
                    i++;
                }
                bean.solarTerm = stringBuffer.toString();
                if (chars[i] == '[') {
                    bean.year = 1;
                } else {
                    // year 2 means only one brace group so far. It becomes 1 below if another '{'
                    // follows, and only then is a second group read.
                    bean.year = 2;
                }
                i++;
                stringBuffer = new StringBuilder();
                int openBrackets = 1;
                while (i < chars.length && openBrackets != 0) {
                    if (chars[i] == '[' || chars[i] == '{') {
                        stringBuffer.append(chars[i]);
                        openBrackets++;
                    } else if (chars[i] == ']' || chars[i] == '}') {
                        openBrackets--;
                        if (openBrackets != 0)
                            stringBuffer.append(chars[i]);
                    } else
                        stringBuffer.append(chars[i]);
                    i++;
                }
                // ε inside groups becomes a plain e for display; a top-level ε gets "e " in the
                // switch below.
                bean.monthName = stringBuffer.toString().replace("ε", "e");
                if (i < chars.length && chars[i] == '{') {
                    bean.year = 1;
                }
                // With year 1, the char after the first group is skipped as the second group's
                // opening brace, and only '{' and '}' count toward the nesting this time.
                if (bean.year == 1) {
                    i++;
                    stringBuffer = new StringBuilder();
                    openBrackets = 1;
                    while (i < chars.length && openBrackets != 0) {
                        if (chars[i] == '{') {
                            stringBuffer.append('{');
                            openBrackets++;
                        } else if (chars[i] == '}') {
                            openBrackets--;
                            if (openBrackets != 0)
                                stringBuffer.append('}');
                        } else
                            stringBuffer.append(chars[i]);
                        i++;
                    }
                    bean.dayName = stringBuffer.toString().replace("ε", "e");
                }
                // The group loops stop one past the last closing bracket; stepping back keeps the
                // for loop's i++ from skipping the char after the command.
                i--;

            } else {
                // Single chars become display tokens (year 3). '×' and '*' both become \times, '/'
                // and '÷' become \div, and parentheses become \left( and \right) so they grow with
                // their content. Unlisted chars are copied as year 0 tokens.
                switch (chars[i]) {
                    case '×': {
                        bean.year = 3;
                        bean.branch = "\\times ";
                    }
                    break;
                    case ')': {
                        bean.year = 3;
                        bean.branch = "\\right) ";
                    }
                    break;
                    case '(': {
                        bean.year = 3;
                        bean.branch = "\\left( ";
                    }
                    break;
                    case 'π': {
                        bean.year = 3;
                        bean.branch = "\\pi ";
                    }
                    break;
                    case 'ε': {
                        bean.year = 3;
                        bean.branch = "e ";
                    }
                    break;
                    case '/':
                    case '÷': {
                        bean.year = 3;
                        bean.branch = "\\div ";
                    }
                    break;
                    case '*': {
                        bean.year = 3;
                        bean.branch = "\\times ";
                    }
                    break;
                    case '%': {
                        bean.year = 3;
                        bean.branch = "\\% ";
                    }
                    break;
                    case '{': {
                        bean.year = 3;
                        bean.branch = "\\left\\{ ";
                    }
                    break;
                    case '}': {
                        bean.year = 3;
                        bean.branch = "\\right\\} ";
                    }
                    break;
                    case '°': {
                        bean.year = 3;
                        bean.branch = "^{\\circ} ";
                    }
                    break;
                    // The word "cross" becomes '⨉' when no letter follows it, and i += 4 with the
                    // loop's i++ skips its remaining letters. Inside a longer word such as
                    // "crossing" the 'c' stays a plain char. Any other 'c' falls through to
                    // default.
                    case 'c':
                        String m = message.substring(i);
                        if (m.startsWith("cross")) {
                            int j = i + "cross".length();
                            if (j < chars.length && isLetter(chars[j])) {
                                bean.year = 0;
                                bean.stem = chars[i];
                                break;
                            }
                            i += 4;
                            bean.year = 3;
                            bean.branch = "⨉";
                            break;
                        }
                    default:
                        bean.year = 0;
                        bean.stem = chars[i];
                        break;
                }
            }
            stringLinkA.add(bean);
        }

        // Second pass. Year 0 writes the char, year 3 writes the replacement text, and command
        // tokens are rendered by name; a command name not listed below writes nothing.
        for (int i = 0; i < stringLinkA.size(); i++) {
            LunarDate bean = stringLinkA.get(i);
            if (bean.year == 0) {
                sb.append(bean.stem);
            } else if (bean.year == 3) {
                sb.append(bean.branch);
            } else {

                // A '(' read into the name is dropped before matching, so "\sin(" is handled like
                // "\sin".
                bean.solarTerm = bean.solarTerm.replace("(", "");


                logger.log("zxr", StringHelpers.newBuilderFrom("bean.firstPart==").append(bean.monthName).toString());
                switch (bean.solarTerm) {
                    // The first group holds "variable,upper,lower", or just "upper,lower" with
                    // variable x. It renders as \int_{lower}^{upper}, the body, and " d" with the
                    // variable: "\integ[t,1,0]{t^2}" gives " \int_{0}^{1}  t^2 dt". A first group
                    // with a command and no comma is rendered on its own instead.
                    case "\\integ": {
                        String letter = "x";
                        if (bean.monthName.contains("\\") && !bean.monthName.contains(",")) {
                            appendLatexFormula(sb, bean.monthName);
                        } else if (bean.monthName.contains(",")) {
                            sb.append(" \\int_{");
                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            // k starts at the last item and counts down to j, so the third item
                            // goes below and the second above. With two items, k=1 and j=0 give
                            // the same layout for "upper,lower".
                            int k = 2;
                            int j = 1;
                            if (strings.size() >= 3) {
                                letter = strings.get(0).toLowerCase();
                            } else {
                                k = 1;
                                j = 0;
                            }
                            if (strings.size() >= 2) {
                                while (k >= j) {
                                    String s = strings.get(k);
                                    if (containsLatexCommand(s)) {
                                        appendLatexFormula(sb, s);
                                    } else
                                        sb.append(s);
                                    if (j != k) {
                                        sb.append("}^{");
                                    } else {
                                        sb.append("}  ");
                                    }
                                    k--;
                                }
                            }
                        }
                        // A body without commands gets " d" and the variable right away; a
                        // recursively rendered body relies on the end check that follows.
                        if (containsLatexCommand(bean.dayName)) {
                            appendLatexFormula(sb, bean.dayName);
                        } else {
                            sb.append(bean.dayName);
                            sb.append(" d" + letter);
                        }
                        // make sure differential variable is present
                        if (!sb.toString().endsWith(" d" + letter)) {
                            // sb.toString() covers everything written so far, so a body whose
                            // rendering already ends in " d" and the variable does not get a
                            // second one.
                            sb.append(" d" + letter);
                        }
                        logger.log("zxr", "result===" + sb);
                    }
                    break;
                    case "\\uinteg": {

                        sb.append(" \\int_{}^{} ");
                        String x = TextUtils.isEmpty(bean.dayName) ? bean.monthName : bean.dayName;
                        String letter = TextUtils.isEmpty(bean.dayName) ? "X" : bean.monthName;
                        if (containsLatexCommand(x)) {
                            appendLatexFormula(sb, x);
                        } else
                            StringHelpers.appendThreeToBuilder(sb, x, " d", letter);
                        // make sure differential variable is present
                        if (!sb.toString().endsWith(" d" + letter)) {
                            sb.append(" d").append(letter);
                        }
                        logger.log("zxr", "result===" + sb);

                    }
                    break;
                    // The first group is shown in parentheses, followed by one \prime per char of
                    // the second group, or a single one when that group is empty or absent:
                    // "\diff[f]{''}" gives "(f)^{\prime\prime}".
                    case "\\diff": {
                        sb.append("(");

                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else {
                            sb.append(bean.monthName);
                        }

                        sb.append(')');

                        int i1 = 1;
                        try {
                            if (!TextUtils.isEmpty(bean.dayName))
                                i1 = bean.dayName.length();
                        } catch (Exception e) {
                        }
                        if (1 == i1) {
                            sb.append("^{\\prime}");
                        } else {
                            sb.append("^{");
                            for (int j = 0; j < i1; j++) {
                                sb.append("\\prime");
                            }
                            sb.append("}");
                        }
                    }
                    break;
                    // The first group "variable,lower,upper" renders as the operator with
                    // variable=lower below and upper above, then the body: "\sum[n,1,10]{n^2}"
                    // gives " \sum_{n=1}^{10} n^2". Every item from the third on is followed by "}
                    // ".
                    case "\\sum":
                    case "\\prod": {

                        if (bean.monthName.contains("\\") && !bean.monthName.contains(",")) {
                            appendLatexFormula(sb, bean.monthName);
                        } else if (bean.monthName.contains(",")) {
                            sb.append(" ");
                            sb.append(bean.solarTerm);
                            sb.append("_{");
                            int j = 0;
                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            for (String s : strings) {
                                if (containsLatexCommand(s)) {
                                    appendLatexFormula(sb, s);
                                } else
                                    sb.append(s);

                                if (j == 0) {
                                    sb.append('=');
                                } else if (1 == j) {
                                    sb.append("}^{");
                                } else {
                                    sb.append("} ");
                                }
                                j++;
                            }
                        }

                        if (containsLatexCommand(bean.dayName)) {
                            appendLatexFormula(sb, bean.dayName);
                        } else
                            sb.append(bean.dayName);

                        logger.log("lzhw", "result===" + sb);
                        break;
                    }
                    // The first group "variable,target" renders as \lim_{variable \to target}
                    // followed by the body: "\lim[x,0]{f}" gives " \lim_{x \to 0} f".
                    case "\\lim": {

                        if (bean.monthName.contains("\\") && !bean.monthName.contains(",")) {
                            appendLatexFormula(sb, bean.monthName);
                        } else if (bean.monthName.contains(",")) {
                            sb.append(" ");
                            sb.append(bean.solarTerm);
                            sb.append("_{");
                            int j = 0;
                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            for (String s : strings) {
                                if (containsLatexCommand(s)) {
                                    appendLatexFormula(sb, s);
                                } else
                                    sb.append(s);

                                if (j == 0) {
                                    sb.append(" \\to ");
                                } else {
                                    sb.append("} ");
                                }
                                j++;
                            }
                        }

                        if (containsLatexCommand(bean.dayName)) {
                            appendLatexFormula(sb, bean.dayName);
                        } else
                            sb.append(bean.dayName);

                        logger.log("lzhw", "result===" + sb);
                        break;
                    }
                    // The first group is the function name and the second a comma list of
                    // arguments, shown as a plain call: "\CallExtra[f]{1,2}" gives "f(1,2)".
                    case "\\CallExtra": {
                        if (bean.monthName.contains("\\")) {
                            appendLatexFormula(sb, bean.monthName);
                        } else {
                            sb.append(bean.monthName);
                        }
                        sb.append("(");
                        List<String> strings = Helpers.splitTopLevel(bean.dayName, ',');
                        int j = 0;
                        for (String s : strings) {
                            if (containsLatexCommand(s)) {
                                appendLatexFormula(sb, s);
                            } else
                                sb.append(s);
                            if (j < strings.size() - 1) {
                                sb.append(',');
                            }
                            j++;
                        }
                        sb.append(')');
                        logger.log("lzhw", "result===" + sb);
                        break;
                    }
                    // The first group must hold two counts, since both are read; the second lists
                    // all x values and then all y values. Rows run to the larger count, and a
                    // column that runs out shows an empty cell: counts 2,1 with values 1,2,5 give
                    // the rows "1 & 5" and "2 & ".
                    case "\\Statistic2": {
                        sb.append("\\begin{array@}{|c|c|} X & Y \\\\\n");
                        sb.append("\\hline\n");
                        List<String> counts = Helpers.splitTopLevel(bean.monthName, ',');
                        int xCount = Helpers.parseInt(counts.get(0), 2);
                        int yCount = Helpers.parseInt(counts.get(1), 2);
                        List<String> values = Helpers.splitTopLevel(bean.dayName, ',');
                        // x values come first, followed by the y values
                        for (int j = 0; j < Math.max(xCount, yCount); j++) {
                            String xValue = j < xCount && j < values.size() ? values.get(j) : "";
                            String yValue = j < yCount && j + xCount < values.size() ? values.get(j + xCount) : "";
                            appendLatexFormula(sb, xValue);
                            sb.append(" & ");
                            appendLatexFormula(sb, yValue);
                            sb.append("\\\\\n");
                        }
                        sb.append("\\end{array@}");
                        break;
                    }

                    // Without a second group the index defaults to 2, so "\sqrt{9}" gives
                    // "\sqrt[2]{9}". With two groups the first is the index, and "\sqrt[3]{8}"
                    // stays "\sqrt[3]{8}".
                    case "\\sqrt": {
                        sb.append(bean.solarTerm);
                        if (TextUtils.isEmpty(bean.dayName)) {
                            sb.append("[2]{");
                            if (containsLatexCommand(bean.monthName)) {
                                appendLatexFormula(sb, bean.monthName);
                            } else {
                                sb.append(bean.monthName);
                            }
                            sb.append("}");
                        } else {
                            sb.append("[");
                            if (containsLatexCommand(bean.monthName)) {
                                appendLatexFormula(sb, bean.monthName);
                            } else {
                                sb.append(bean.monthName);
                            }
                            sb.append("]");

                            sb.append("{");
                            if (containsLatexCommand(bean.dayName)) {
                                appendLatexFormula(sb, bean.dayName);
                            } else
                                sb.append(bean.dayName);
                            sb.append("}");
                        }
                    }
                    break;
                    // The base is always bracketed: "\power{a}{b}" gives "\left(a\right)^{b}".
                    case "\\power": {
                        sb.append("\\left(");

                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else {
                            sb.append(bean.monthName);
                        }
                        sb.append("\\right)^{");

                        if (containsLatexCommand(bean.dayName)) {
                            appendLatexFormula(sb, bean.dayName);
                        } else
                            sb.append(bean.dayName);
                        sb.append("}");
                    }
                    break;
                    // The vector renders under \widehat with a comma list of components; here
                    // hasSpecialMarks, not containsLatexCommand, decides on recursion.
                    case "\\vector":
                        sb.append('\\');
                        sb.append("widehat");
                        sb.append('{');
                        if (hasSpecialMarks(bean.monthName) && !bean.monthName.contains(",")) {
                            appendLatexFormula(sb, bean.monthName);
                        } else if (bean.monthName.contains(",")) {
                            int j = 0;
                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            for (String s : strings) {
                                if (j > 0) {
                                    sb.append(",");
                                }
                                if (hasSpecialMarks(s)) {
                                    appendLatexFormula(sb, s);
                                } else
                                    sb.append(s);
                                j++;
                            }

                        }
                        sb.append('}');
                        logger.log("zxr", "result===" + sb);

                        break;
                    // The numerator is the first group and the denominator the second, so
                    // "\frac{1}{2}" is written back as "\frac{1}{2}", with commands inside either
                    // group rendered recursively.
                    case "\\frac":
                        sb.append(bean.solarTerm);
                        sb.append("{");
                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else {
                            sb.append(bean.monthName);
                        }
                        sb.append('}');
                        sb.append('{');
                        if (containsLatexCommand(bean.dayName)) {
                            appendLatexFormula(sb, bean.dayName);
                        } else
                            sb.append(bean.dayName);
                        sb.append('}');
                        break;
                    // A one-argument function keeps its LaTeX name and gets sized parentheses:
                    // "\sin{x}" gives "\sin\left(x\right)".
                    case "\\ln":
                    case "\\sin":
                    case "\\cos":
                    case "\\tan":
                    case "\\arcsin":
                    case "\\arccos":
                    case "\\arctan": {
                        sb.append(bean.solarTerm);
                        sb.append("\\left(");
                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else {
                            sb.append(bean.monthName);
                        }
                        sb.append("\\right)");
                        break;
                    }

                    // The first group is the base, shown as a subscript: "\log[2]{8}" gives
                    // "\log_{2}\left(8\right)".
                    case "\\log": {
                        sb.append(bean.solarTerm);
                        sb.append("_{");
                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else
                            sb.append(bean.monthName);
                        sb.append("}");
                        sb.append("\\left(");
                        if (containsLatexCommand(bean.dayName)) {
                            appendLatexFormula(sb, bean.dayName);
                        } else
                            sb.append(bean.dayName);
                        sb.append("\\right)");

                        break;
                    }
                    // Only the letter after the backslash is kept, with the first group as
                    // superscript and the second as subscript: "\C[2]{5}" gives "C^{2}_{5}".
                    case "\\A":
                    case "\\C":
                        sb.append(bean.solarTerm.charAt(1));
                        sb.append("^{");

                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else
                            sb.append(bean.monthName);

                        sb.append("}_{");

                        if (containsLatexCommand(bean.dayName)) {
                            appendLatexFormula(sb, bean.dayName);
                        } else
                            sb.append(bean.dayName);

                        sb.append("}");
                        break;
                    // The group is bracketed and followed by "!", or by "!!" for \factorial2.
                    case "\\factorial":
                    case "\\factorial2": {
                        sb.append("\\left(");
                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else
                            sb.append(bean.monthName);
                        sb.append("\\right)");
                        sb.append('!');
                        if (bean.solarTerm.equals("\\factorial2"))
                            sb.append('!');

                        break;
                    }
                    case "\\abs": {
                        sb.append("\\left|");
                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else
                            sb.append(bean.monthName);
                        sb.append("\\right|");
                        break;
                    }
                    // The name loses its backslash and the two groups become a comma pair:
                    // "\gcd[4]{6}" gives "gcd\left(4,6\right)".
                    case "\\gcd":
                    case "\\lcm": {
                        sb.append(bean.solarTerm.substring(1));
                        sb.append("\\left(");
                        if (containsLatexCommand(bean.monthName)) {
                            appendLatexFormula(sb, bean.monthName);
                        } else
                            sb.append(bean.monthName);
                        sb.append(',');
                        if (containsLatexCommand(bean.dayName)) {
                            appendLatexFormula(sb, bean.dayName);
                        } else
                            sb.append(bean.dayName);
                        sb.append("\\right)");
                        break;
                    }
                }
            }

        }
        return sb;
    }


    /**
     * Replaces the cases and matrix environments with their '@' variants.
     */
    public static String replaceCasesAndMatrix(String input) {
        // The contains checks only skip work when neither environment is present. cases becomes
        // the same "array@" two-column table that appendLatexFormula writes for \Statistic2.
        if (input.contains("{cases}")) {
            input = input.replace("\\begin{cases}", "\\begin{array@}{|c|c|}")
                    .replace("\\end{cases}", "\\end{array@}");
        }
        if (input.contains("{matrix}")) {
            input = input.replace("\\begin{matrix}", "\\begin{matrix@}")
                    .replace("\\end{matrix}", "\\end{matrix@}");
        }
        return input;
    }

    /**
     * Parses LaTeX into tokens while normalizing operators, constants and angle notation.
     */
    public static ArrayList<LunarDate> parseLatexNodes(String input, FilterOptions filters) {

        // Produces the token list that appendExpression writes out. Unlike appendLatexFormula, it
        // maps chars to expression syntax and reads each whole number as a single token.
        ArrayList<LunarDate> stringLinkA = new ArrayList<>();


        char chars[] = input.toCharArray();

        int i = 0;
        // Each branch advances i itself: past the whole command, by one for a symbol, or to the
        // end of a number, so no step backward is needed.
        while (i < chars.length) {
            LunarDate bean = new LunarDate();
            if (chars[i] == '\\') {
                bean.year = 1;
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append('\\');
                i++;
                while (i < chars.length && chars[i] != '[' && chars[i] != '{') {
                    stringBuffer.append(chars[i]);
                    i++;
                }
                bean.solarTerm = stringBuffer.toString();
                // The bounds check lets a name that runs to the end of the input still form a
                // token.
                if (i < chars.length && chars[i] == '[') {
                    bean.year = 1;
                } else {
                    bean.year = 2;
                }
                i++;
                stringBuffer = new StringBuilder();
                int openBrackets = 1;
                while (i < chars.length && openBrackets != 0) {
                    if (chars[i] == '[' || chars[i] == '{') {
                        stringBuffer.append(chars[i]);
                        openBrackets++;
                    } else if (chars[i] == ']' || chars[i] == '}') {
                        openBrackets--;
                        if (openBrackets != 0)
                            stringBuffer.append(chars[i]);
                    } else
                        stringBuffer.append(chars[i]);
                    i++;
                }
                // ε inside groups becomes "(E)", matching the top-level ε mapping below.
                bean.monthName = stringBuffer.toString().replace("ε", "(E)");
                if (i < chars.length && chars[i] == '{') {
                    bean.year = 1;
                }
                if (bean.year == 1) {
                    i++;
                    stringBuffer = new StringBuilder();
                    openBrackets = 1;
                    while (i < chars.length && openBrackets != 0) {
                        if (chars[i] == '{') {
                            stringBuffer.append('{');
                            openBrackets++;
                        } else if (chars[i] == '}') {
                            openBrackets--;
                            if (openBrackets != 0)
                                stringBuffer.append('}');
                        } else
                            stringBuffer.append(chars[i]);
                        i++;
                    }
                    bean.dayName = stringBuffer.toString().replace("ε", "(E)");
                }
            } else if (chars[i] != '.' && !isDigit(chars[i])) {
                switch (chars[i]) {
                    case '(': {
                        bean.year = 3;
                        bean.branch = "(";
                    }
                    break;
                    case ')': {
                        bean.year = 3;
                        bean.branch = ")";
                    }
                    break;
                    case '*':
                    case '×':
                        bean.year = 3;
                        bean.branch = "*";
                        break;
                    case '/':
                    case ':':
                    case '÷':
                        bean.year = 3;
                        // When vibrateOn is set, a ':' stays ':' (toExpressionWith sets it and
                        // finally turns ':' into '：'). Otherwise ':' means division, like '/' and
                        // '÷'.
                        if (filters.vibrateOn && ':' == chars[i]) {
                            bean.branch = new StringBuilder().append("").append(chars[i]).toString();
                            break;
                        }
                        bean.branch = "/";
                        break;
                    // '•' becomes "." when showHistory or enabled is set, and ".dot" when hideAds
                    // is set. hideAds is checked last, so it wins when both apply.
                    case '•':
                        if (filters.showHistory || filters.enabled) {
                            bean.year = 3;
                            bean.branch = ".";
                        }
                        if (filters.hideAds) {
                            bean.year = 3;
                            bean.branch = ".dot";
                        }
                        break;
                    case '⨉':
                        if (filters.showHistory || filters.enabled) {
                            bean.year = 3;
                            bean.branch = "\uf4a0";
                        }
                        if (filters.hideAds) {
                            bean.year = 3;
                            bean.branch = ".cross";
                        }
                        break;
                    // Numbers with degree marks are read by parseDmsAngle, so a '°' that reaches
                    // this branch follows something else, such as a bracket, and just multiplies
                    // by pi/180: "(30)°" gives "(30)*(pi/180)".
                    case '°': {
                        bean.year = 3;
                        bean.branch = "*(pi/180)";
                    }
                    break;
                    case 'π': {
                        bean.year = 3;
                        bean.branch = "(pi)";
                    }
                    break;
                    case 'ε': {
                        bean.year = 3;
                        bean.branch = "(E)";
                    }
                    break;
                    case '≤': {
                        bean.year = 3;
                        bean.branch = "<=";
                    }
                    break;
                    case '≥': {
                        bean.year = 3;
                        bean.branch = ">=";
                    }
                    break;
                    // ∞ becomes "oo" under hideAds and stays ∞ otherwise.
                    case '∞': {
                        bean.year = 3;
                        bean.branch = filters.hideAds ? "oo" : "∞";
                    }
                    break;
                    // A lone e is Euler's number, written "(E)". Next to a letter on either side
                    // it is part of a word, so "exp" and "sec" keep their e, while "2e" gives
                    // "2(E)".
                    case 'e':
                        if (i > 0 && isLetter(chars[i - 1]) || i < chars.length - 1 && isLetter(chars[i + 1])) {
                            bean.year = 0;
                            bean.stem = chars[i];
                        } else {
                            bean.year = 3;
                            bean.branch = "(E)";
                        }
                        break;
                    // i is the imaginary unit "I" unless a letter is adjacent or it follows "C.",
                    // as in the "C.i" unit vector that the \vector branch of appendExpression
                    // writes under hideAds.
                    case 'i':
                        if (i > 0 && isLetter(chars[i - 1]) || i < chars.length - 1 && isLetter(chars[i + 1]) ||
                                i > 2 && (chars[i - 1] == '.' && chars[i - 2] == 'C')) {
                            bean.year = 0;
                            bean.stem = chars[i];
                        } else {
                            bean.year = 3;
                            bean.branch = "I";
                        }
                        break;
                    case '%':
                        bean.year = 3;
                        bean.branch = "%";
                        break;
                    default:
                        bean.year = 0;
                        bean.stem = chars[i];
                        break;
                }
                i++;
            } else {
                // numbers, optionally in degree/minute/second notation
                AtomicInteger counter = new AtomicInteger(i);
                String s = parseDmsAngle(chars, i, filters.soundOn, counter);
                i = counter.get();
                bean.year = 3;
                bean.branch = s;
            }
            stringLinkA.add(bean);
        }
        return stringLinkA;
    }

    /**
     * Removes redundant brackets from an expression.
     * Doubled brackets are always removed; if keepExtremum is true, brackets around simple
     * terms are removed as well and the removal is repeated while it shortens the expression.
     */
    public static String removeRedundantBrackets(String exp, boolean keepExtremum) {

        // The first pass pairs brackets using a stack of indexes into startPosList. An opening
        // bracket with no partner keeps -1 in endPosList, and a closing bracket of the wrong kind
        // is ignored without popping. For "((a+b))" the lists end up as starts [0, 1] and ends [6,
        // 5].
        Stack<Integer> stack = new Stack<Integer>();
        List<Integer> startPosList = new ArrayList<Integer>();
        List<Integer> endPosList = new ArrayList<Integer>();
        for (int i = 0; i < exp.length(); i++) {
            char c = exp.charAt(i);
            if (isOpenBracket(c)) {
                startPosList.add(i);
                endPosList.add(-1);
                stack.add(startPosList.size() - 1);
            } else if (isCloseBracket(c)) {
                char openBracketOfC = matchingOpenBracket(c);
                if (stack.size() > 0) {
                    int lastOpenPos = stack.peek();
                    if (exp.charAt(startPosList.get(lastOpenPos)) == openBracketOfC) {
                        stack.pop();
                        endPosList.set(lastOpenPos, i);
                    }
                }
            }
        }

        // One CharState is shared by every isSimpleTerm call of this pass.
        CharState state = new CharState();
        List<Integer> removeList = new ArrayList<Integer>();
        for (int i = 0; i < startPosList.size(); i++) {
            // Pair i opens right after pair i-1 and closes right before it, so it is a doubled
            // bracket and its two positions are dropped: "((a+b))" loses positions 1 and 5 and
            // becomes "(a+b)". The > 0 tests leave unmatched openers alone.
            if (i > 0 && startPosList.get(i - 1) == startPosList.get(i) - 1 &&
                    endPosList.get(i - 1) > 0 && endPosList.get(i) > 0 &&
                    endPosList.get(i - 1) == endPosList.get(i) + 1) {
                removeList.add(startPosList.get(i));
                removeList.add(endPosList.get(i));
                continue;
            }
            // With keepExtremum, a pair is dropped too when it is matched, contains no other
            // opening bracket (none starts before it closes) and wraps a simple term: "(x)+(2)"
            // becomes "x+2". Outer pairs are reached on the recursive passes once their inner
            // pairs are gone.
            if (keepExtremum && endPosList.get(i) > 0 &&
                    (i == startPosList.size() - 1 || endPosList.get(i) < startPosList.get(i + 1)) &&
                    isSimpleTerm(exp.substring(startPosList.get(i) + 1, endPosList.get(i)), state, false)) {
                // Remove the extreme parentheses.
                removeList.add(startPosList.get(i));
                removeList.add(endPosList.get(i));
            }

        }

        if (removeList.isEmpty()) {
            return exp;
        }
        // replace all the ranges defined by removeList with ""
        Collections.sort(removeList);
        StringBuilder builder = new StringBuilder();
        int cursor = 0;
        for (int i = 0; i < removeList.size(); i++) {
            int nextCursor = removeList.get(i);
            if (cursor < nextCursor) {
                builder.append(exp.substring(cursor, nextCursor));
            }
            cursor = nextCursor + 1;
        }
        if (cursor < exp.length()) {
            builder.append(exp.substring(cursor));
        }
        String result = builder.toString();

        // Only run another recursive loop when the current pass removed at least one pair.
        return keepExtremum && result.length() < exp.length() ? removeRedundantBrackets(result, keepExtremum) : result;
    }

    /**
     * Converts LaTeX into the final expression: equations, percentages, the polar '∠' notation
     * and implicit multiplications are made explicit.
     */
    public static String normalizeEquation(String exp, FilterOptions filters) {

        logger.log("zxr","equations11="+exp);

        StringBuilder sb = new StringBuilder();
        // appendExpression turns the LaTeX into expression text first. Every later step edits that
        // text with string and regex replacements, so their order matters.
        appendExpression(sb, exp, filters);

        //这里要删除的括号只要以下3种: (), [], {}
        // 不可以删除 [(n/(A+B))(ΣA)/(ΣB)]. 删除以后变成了4项
        String removeBrackets = removeRedundantBrackets(sb.toString(), false);

        // Equations become "left-(right)" unless debugMode is set. The "<=" and ">=" that ≤ and ≥
        // became above are no equations.
        String input = !filters.debugMode && removeBrackets.replaceAll("[<>]=", "").contains("=") ? convertEquationToExpression(removeBrackets) : removeBrackets;

        // Leftover backslashes are removed, then braces and square brackets become parentheses, so
        // the bracket searches below work on parentheses.
        input = input.replaceAll("\\\\", "");

        input = input.replaceAll("\\{", "(").replaceAll("\\}", ")");

        input = input.replaceAll("\\[", "(").replaceAll("]", ")");

        // A '%' after a name or a number divides just that operand: "50%" gives "(50/100)" and
        // "x%" gives "(x/100)".
        input = input.replaceAll("([a-zA-Z_][0-9a-zA-Z_]*|[0-9.]+)%", "($1/100)");
        // remaining percent signs: a bracketed term before '%' is divided by 100
        for (int i = input.length(); i >= 0; ) {
            // Scans backward for the remaining '%' signs; lastIndexOf from i finds the nearest one
            // at or before i.
            i = input.lastIndexOf("%", i);
            if (i < 0) {
                break;
            }

            int j = i - 1;
            char c = ' ';
            for (; j >= 0; j--) {
                c = input.charAt(j);
                if (c != ' ' && c != '\t') {
                    break;
                }
            }
            // A bracketed group before the '%' is wrapped and divided as a whole: "(a+b)%" gives
            // "((a+b)/100)". i then lies in the new text just past the group, so the backward
            // search next meets any '%' inside that group or before it.
            if (j >= 0 && ")]}".indexOf(c) >= 0) {
                int k = findOpeningBracket(input, j, c);
                if (k >= 0) {
                    input = input.substring(0, k)
                            + "(" + input.substring(k, i) + "/100)"
                            + input.substring(i + 1);
                    i = i + 1;
                } else {
                    // With no matching opening bracket, the '%' alone becomes "/100".
                    input = input.substring(0, i) + "/100" + input.substring(i + 1);
                }
                continue;
            }
            // Any other char before the '%' leaves it for the replaceAll after the loop, which
            // turns it into "/100".
            i = i - 1;
        }
        input = input.replaceAll("%", "/100");


        // polar notation "r∠angle" becomes a complex number
        for (int i = 0; ; ) {
            // Each '∠' turns "r∠θ" into "((r)*sin(θ)*I+(r)*cos(θ))". The left operand (begin to
            // left) and the right operand (right to end) are found first, then the whole span is
            // replaced: "2∠(pi/6)" gives "((2)*sin((pi/6))*I+(2)*cos((pi/6)))".
            i = input.indexOf('∠', i);
            if (i < 0) {
                break;
            }

            int left = i - 1;
            char c = ' ';
            for (; left >= 0; left--) {
                c = input.charAt(left);
                if (c != ' ' && c != '\t') {
                    break;
                }
            }
            int begin;
            // The left operand is a bracketed group, a number made of digits, dots and degree
            // marks, or a single char or name.
            if (left >= 0 && ")]}".indexOf(c) >= 0) {
                begin = findOpeningBracket(input, left, c);
            } else {
                c = input.charAt(left);
                if (isDigit(c) || c == '.' || isDegreeMark(c)) {
                    boolean hasDot = c == '.';
                    boolean hasDegree = isDegreeMark(c);
                    begin = left;
                    // process decimal terms like 1234.56789
                    while (--begin >= 0) {
                        c = input.charAt(begin);
                        if (!isDigit(c) && c != '.' && !isDegreeMark(c)) {
                            break;
                        }
                        if (c == '.') {
                            hasDot = true;
                            continue;
                        }
                        if (isDegreeMark(c)) {
                            hasDegree = true;
                        }
                    }
                    if (begin >= 0) {
                        if (c != '_' && !isLetter(c)) {
                            // A sign before the number joins it only at the start of the text or
                            // after another sign. In "-2∠x" and "1+-2∠x" the operand is "-2",
                            // while in "1-2∠x" the '-' is a binary minus and the operand is "2".
                            if (c == '+' || c == '-') {
                                if (begin <= 0) {
                                    begin = 0;
                                } else {
                                    char previous = input.charAt(begin - 1);
                                    if (previous != '+' && previous != '-') {
                                        begin++;
                                    }
                                }
                            } else {
                                begin++;
                            }
                        } else if (!hasDot && !hasDegree) {
                            // Digits right after a letter, with no dot or degree mark, are the
                            // tail of a name like "ab2", so the operand starts where that name
                            // starts.
                            begin = findIdentifierStart(input, begin);
                        } else {
                            begin++;
                        }
                    } else {
                        // The number runs to the start of the text.
                        begin = 0;
                    }
                } else {
                    // A single char that cannot start a name is taken alone; a letter or
                    // underscore pulls in the rest of its name.
                    begin = c != '_' && !isLetter(c) ? left : findIdentifierStart(input, left);
                }
            }

            int right = i + 1;
            c = ' ';
            for (; right < input.length(); right++) {
                c = input.charAt(right);
                if (c != ' ' && c != '\t') {
                    break;
                }
            }
            int end;
            // The right operand is a bracketed group up to its match. Otherwise it is any run of
            // signs followed by either a number, read by parseDmsAngle with marks kept, or a name.
            if (right < input.length() && "([{".indexOf(c) >= 0) {
                end = findClosingBracket(input, right, c);
            } else {
                c = input.charAt(right);
                end = right;
                while (c == '+' || c == '-') {
                    end++;
                    if (end >= input.length()) {
                        break;
                    }
                    c = input.charAt(end);
                }
                if (end >= input.length()) {
                    end = input.length() - 1;
                } else {
                    if (isDigit(c) || c == '.') {
                        char[] fs = input.toCharArray();
                        AtomicInteger counter = new AtomicInteger(0);
                        // The counter receives the index after the number and its marks, so a
                        // value like 30°15' stays one operand.
                        parseDmsAngle(fs, end, true, counter);
                        end = counter.get();
                        // the counter points after the number
                        end = end - 1;
                    } else if (c == '_' || isLetter(c)) {
                        while (end < input.length() && isIdentPart(input.charAt(end))) {
                            end++;
                        }
                        end--;
                    }
                }
            }

            // Each operand keeps at least the char beside the '∠'.
            begin = Math.min(left, begin);
            end = Math.max(right, end);

            String a = input.substring(begin, left + 1);
            String b = input.substring(right, end + 1);
            String o =
                    new StringBuilder()
                            .append("((")
                            .append(a)
                            .append(")*sin(")
                            .append(b)
                            .append(")*I+(")
                            .append(a)
                            .append(")*cos(")
                            .append(b)
                            .append("))")
                            .toString();

            // The search resumes after the inserted text, so its own brackets are not scanned
            // again.
            input = input.substring(0, begin) + o + input.substring(end + 1);
            i = begin + o.length();
        }
        // appendExpression writes curly_left and curly_right for \vector when showHistory or
        // enabled is set. Turning them into braces only now keeps them out of the
        // brace-to-parenthesis step above.
        if (filters.showHistory || filters.enabled) {
            input = input.replaceAll("curly_left", "{").replaceAll("curly_right", "}");
        }


        // appendExpression wraps the CallExtra name in quota_mark. It becomes a double quote only
        // here, which keeps it out of the '∠' scan, where '"' counts as a seconds mark.
        input = input.replaceAll("quota_mark", "\"");

        // Any π or ε left inside copied groups gets its expression form here, and the LaTeX arc
        // names become asin, acos and atan.
        input = input.replaceAll("π", "(pi)");
        input = input.replaceAll("ε", "(exp(1))");
        input = input.replaceAll("arcsin", "asin");
        input = input.replaceAll("arccos", "acos");
        input = input.replaceAll("arctan", "atan");

        // Powers use "**"; normalizeExpression and toExpressionWith turn "**" back into "^" for
        // display.
        input = input.replace("^", "**");


        //括号后的数字的可乘性
        input = input.replaceAll("\\)\\(", ")*(");
        // Implicit products become explicit. A number not preceded by a letter, digit or dot gets
        // '*' before '(', so "2(x)" gives "2*(x)" while "log2(x)" is left alone. A number after
        // ')' gets one too, so ")2" gives ")*2".
        input = input.replaceAll("([^a-zA-Z0-9.]+[0-9.]+|^[0-9.]+)(\\()", "$1*$2");
        input = input.replaceAll("\\)([0-9]+|[0-9]+[.][0-9]*|[0-9]*[.][0-9]+)", ")*$1");
        input = input.replaceAll("([0-9.])%([0-9.])", "$1%*$2");
        input = input.replaceAll("([0-9.])π", "$1*π");
        input = input.replaceAll("π([0-9.])", "π*$1");
        input = input.replaceAll("([0-9.])ε", "$1*ε");

        input = input.replaceAll("ε([0-9.])", "ε*$1");
        input = input.replaceAll("(ε|π|%)(ε|π)", "$1*$2");

        // A number, ')' or dotted digit before x or y multiplies it: "2x" gives "2*x" and ")y"
        // gives ")*y". The \W alternative keeps the char before the number in $1.
        input = input.replaceAll("(\\)|^[0-9.]+|\\W[0-9.]+|\\.\\d?)(x|y)", "$1*$2");
        // x or y right before '(' multiplies the bracket: "x(2)" gives "x*(2)".
        input = input.replaceAll("(x|y)(\\()", "$1*$2");

        // A "mod" between operands becomes the '%' operator: "7mod3" gives "7%3".
        input = input.replaceAll("([^A-Za-z_]*)mod([^A-Za-z_]*)", "$1%$2");

        //数字与函数名字之间添加一个乘号
        input = input.replaceAll("([0-9.]|\\)|x|y)(sin|cos|tan|asin|acos|atan)", "$1*$2");

        return input;


    }

    /**
     * Converts a LaTeX string into an expression string, mapping the variables X and Y to x and y.
     *
     * @param input   the LaTeX input to convert
     * @param debugItem the conversion options
     * @return the expression with redundant brackets removed
     */
    public static String preprocess(String input, FilterOptions debugItem) {


        logger.log("zxr", "getStr===" + input);

        input = Helpers.replaceAllExcept(input, Arrays.asList("X", "Y", "z"), Arrays.asList("x", "y", "z"), getFunctionNames());


        StringBuilder sb = new StringBuilder();
        // The mapped text is converted once here. toExpressionWith and toExpressionSimple then
        // pass the result to normalizeEquation, which runs appendExpression on it again.
        appendExpression(sb, input, debugItem);

        //这里要删除的括号只要以下3种: (), [], {}
        // 不可以删除 [(n/(A+B))(ΣA)/(ΣB)]. 删除以后变成了4项
        String replaceAll = removeRedundantBrackets(sb.toString(), false).replace("×", "*").replace("÷", "/");
        // appendExpression copies groups without special marks verbatim, so a × or ÷ inside them
        // survives until the replacements here. Only doubled brackets are removed, in a single
        // pass.
        return replaceAll;

    }

    /**
     * appendLatexFormula uses this as its recursion test. Braces count here, while the degree
     * marks and quotes that hasSpecialMarks looks for do not.
     */
    public static boolean containsLatexCommand(String str) {
        return str.contains("\\") || str.contains("{") || str.contains("}");
    }

    /**
     * Returns the position of the bracket closing the one at begin, or -1.
     */
    public static int findClosingBracket(String expression, int begin, char c) {
        // begin is the index of the opening bracket c, and only brackets of the same kind are
        // counted: ("f(a(b))", 1, '(') returns 6. Returns -1 when the bracket never closes.
        char target = matchingCloseBracket(c);
        int open = 0;
        for (int end = begin + 1; end < expression.length(); end++) {
            char current = expression.charAt(end);
            if (current == c) {
                open++;
            } else if (current == target) {
                if (open == 0) {
                    return end;
                }
                open--;
            }
        }
        return -1;
    }

    public static boolean isConstant(char c) {
        // π and ε are the only constants; classifyChar and isSimpleTerm treat them apart from
        // digits.
        return "πε".indexOf(c) >= 0;
    }

    public static boolean isIdentPart(char c) {
        // Letters are ASCII only, so π, θ and ε are not name chars.
        return c == '_' || isDigit(c) || isLetter(c);
    }

    public static boolean isAllDigits(String text) {
        // An empty string counts as all digits, since the loop never finds a non-digit.
        for (int i = 0; i < text.length(); i++) {
            if (!isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOpenBracket(char c) {
        return "{[(".indexOf(c) >= 0;
    }

    public static boolean isCloseBracket(char c) {
        return "}])".indexOf(c) >= 0;
    }

    public static boolean isSpecialIdent(char c) {
        // isSimpleTerm accepts θ and ρ like name chars, and classifyChar gives them their own
        // CharType.
        return "θρ".indexOf(c) >= 0;
    }

    /**
     * The expression is a identifier if the following conditions are satisfied
     * 1) the char sequence must not be blank and
     * 2) the first char is a letter or underline and
     * 3) other chars are letter|underline|digit.
     */
    public static boolean isIdentifier(String expression) {
        return identifierPattern.matcher(expression).matches();
    }

    /**
     * Checks whether s is a simple term.
     */
    public static boolean isSimpleTerm(String s, CharState state, boolean ignoreAddSub) {
        if (s.length() < 1) {
            // empty term equals to constant 1
            return true;
        }

        // Scans from the right. Until a closing bracket starts a group, each char must be a name
        // char, '.', a degree mark, θ, ρ, π or ε, and anything else gives false. The first closing
        // bracket met with count 0 stores its kind in leftType and its opener in rightType, and
        // from there count tracks nesting of that kind.
        state.charTypes.clear();
        boolean hasVariables = false;
        // With ignoreAddSub, this is the index of the first '+' or '-' met with count 0 in the
        // right-to-left scan. Once it is set, any further non-bracket, non-sign char at count 0
        // gives false. removeRedundantBrackets passes false.
        int firstPlus = -1;
        // Becomes true once a char is scanned inside a bracket group.
        boolean bClosedEnough = false;
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (isLetter(c) || c == '_') {
                hasVariables = true;
            }
            state.charTypes.add(classifyChar(c));
            if (state.count == 0) {
                // just started
                if (isCloseBracket(c)) {
                    state.leftType = c;
                    state.rightType = matchingOpenBracket(c);
                    state.count = 1;
                } else if (ignoreAddSub && (c == '+' || c == '-')) {
                    firstPlus = firstPlus >= 0 ? firstPlus : Math.max(firstPlus, i);
                } else if (firstPlus >= 0 || !isIdentPart(c) && c != '.' && !isDegreeMark(c) &&
                        !isSpecialIdent(c) && !isConstant(c)) {
                    return false;
                }
            } else {
                if (c == state.leftType) {
                    state.count++;
                } else if (c == state.rightType) {
                    state.count--;
                }
                bClosedEnough = true;
            }
        }

        // With no group found, a whole name is simple ("x_1") and other text with letters is not
        // ("2x"). Letter-free text is simple unless it mixes π or ε with digits, dots or degree
        // marks: "2.5" and "π" are simple, "2π" is not.
        if (!bClosedEnough) {
            if (isIdentifier(s)) {
                return true;
            } else if (hasVariables) {
                return false;
            } else {
                return !state.charTypes.contains(CharType.Const) ||
                        !state.charTypes.contains(CharType.Digit) &&
                                !state.charTypes.contains(CharType.Dot) && !state.charTypes.contains(CharType.Degree);
            }
        }
        // With a group, the brackets must balance, the term must end with the closer, and the char
        // after the sign, or the first char, must be its opener. "(x+1)" and, with ignoreAddSub,
        // "-(a+b)" are simple; "2(x)" is not, and "(a)+(b)" fails earlier at the '+'.
        char c = s.charAt(s.length() - 1);
        char c1 = s.charAt(firstPlus + 1);
        return state.count == 0 && isCloseBracket(c) && c1 == matchingOpenBracket(c);
    }

    /**
     * Returns the position of the bracket opening the one at end, or -1.
     */
    public static int findOpeningBracket(String expression, int end, char c) {
        // Mirror of findClosingBracket: end is the index of the closing bracket c, and the scan
        // runs left counting only same-kind brackets. Returns -1 when nothing opens it.
        char target = matchingOpenBracket(c);
        int close = 0;
        for (int begin = end - 1; begin >= 0; begin--) {
            char current = expression.charAt(begin);
            if (current == c) {
                close++;
            } else if (current == target) {
                if (close == 0) {
                    return begin;
                }
                close--;
            }
        }
        return -1;
    }

    /**
     * Returns the start of the identifier ending before end, or end if there is none.
     */
    public static int findIdentifierStart(String expression, int end) {
        // Walks left over name chars and remembers the leftmost letter or underscore, so leading
        // digits are left out: in "12ab" with end 4 the start is 2. Returns end when only digits
        // precede it.
        int r = end;
        for (int i = end - 1; i >= 0; i--) {
            char c = expression.charAt(i);
            if (!isIdentPart(c)) {
                break;
            }
            if (c == '_' || isLetter(c)) {
                r = i;
            }
        }
        return r;
    }

    /**
     * Prints a tagged message to standard output.
     */
    public static int printMessage(String tag, String message) {
        // Has the shape of TagLogger<String, String>.log, so it can serve as the logger; it always
        // returns 0.
        System.out.println(tag + ": " + message);
        return 0;
    }

    /**
     * Converts display LaTeX back into the formula view's command form.
     */
    public static StringBuilder appendReplacedLatex(StringBuilder sb, String message) {
        logger.log("zxr", "replaceLatexString message==" + message);
        if (TextUtils.isEmpty(message)) {
            return sb;
        }
        // Display markup goes back to plain symbols first. \times, \div and \%, with one or two
        // backslashes, become '*', '/' and '%'; \left( and \right) become parentheses; \pi becomes
        // π; and asin, acos and atan become arc commands.
        message = message.replaceAll("\\\\{1,2}times", "*").replaceAll("\\\\{1,2}div", "/")
                .replaceAll("\\\\{1,2}%", "%").replaceAll("asin", "\\\\\\\\arcsin")
                .replaceAll("acos", "\\\\arccos").replaceAll("atan", "\\\\arctan")
                .replaceAll("\\\\{1,2}left\\(", "(")
                .replaceAll("\\\\{1,2}right\\)", ")").replaceAll("\\\\{1,2}pi", "π");
        ArrayList<LunarDate> stringLinkA = new ArrayList<>();
        char[] chars = message.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            LunarDate bean = new LunarDate();
            if (chars[i] == '\\') {
                bean.year = 1;
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append('\\');
                // Unlike the other tokenizers, a name here ends at any opening bracket, '('
                // included.
                for (i++; i < chars.length && !isOpenBracket(chars[i]); i++) {
                    stringBuffer.append(chars[i]);

                }
                bean.solarTerm = stringBuffer.toString();
                // A name that runs to the end is stored without groups and ends the scan.
                if (i >= chars.length) {
                    stringLinkA.add(bean);
                    break;
                }
                if (isOpenBracket(chars[i])) {
                    bean.year = 1;
                } else {
                    bean.year = 2;
                }
                i++;
                stringBuffer = new StringBuilder();
                int openBrackets = 1;
                // The first group's nesting counts all three bracket kinds, and the group ends at
                // a closing bracket of any kind.
                while (openBrackets != 0) {
                    if (isOpenBracket(chars[i])) {
                        stringBuffer.append(chars[i]);
                        openBrackets++;
                    } else if (isCloseBracket(chars[i])) {
                        openBrackets--;
                        if (openBrackets != 0) {
                            stringBuffer.append(chars[i]);
                        }
                    } else {
                        stringBuffer.append(chars[i]);
                    }
                    i++;
                }
                bean.monthName = stringBuffer.toString().replace("ε", "e");
                // A second group is read only when a brace follows the first one.
                if (bean.year == 1 && i < chars.length && chars[i] == '{') {
                    i++;
                    stringBuffer = new StringBuilder();
                    logger.log("zxr", StringHelpers.newBuilderFrom("chars.length===").append(chars.length).toString());
                    openBrackets = 1;
                    // If the second group is not closed before the end, the index error is caught,
                    // dayName keeps its earlier value, and i is already past the end.
                    try {
                        while (openBrackets != 0) {
                            logger.log("zxr", "chars[position]===" + chars[i]);
                            if (chars[i] == '{') {
                                stringBuffer.append('{');
                                openBrackets++;
                            } else if (chars[i] == '}') {
                                openBrackets--;
                                if (openBrackets != 0) {
                                    stringBuffer.append('}');
                                }
                            } else {
                                stringBuffer.append(chars[i]);
                            }
                            i++;
                        }
                        bean.dayName = stringBuffer.toString().replace("ε", "e");
                    } catch (Exception e) {
                    }
                }
                // Steps back so the for loop's i++ lands on the char right after the command.
                i--;

            } else {
                // Every other char is copied as it is; no year 3 tokens are made in this method.
                bean.year = 0;
                bean.stem = chars[i];
            }
            stringLinkA.add(bean);
        }
        for (int i = 0; i < stringLinkA.size(); i++) {
            LunarDate LunarDate = stringLinkA.get(i);
            if (LunarDate.year == 0) {
                sb.append(LunarDate.stem);
            } else if (LunarDate.year == 3) {
                sb.append(LunarDate.branch);
            } else {
                logger.log("zxr",
                        StringHelpers.newBuilderFrom("bean.firstPart==").append(LunarDate.monthName).toString());
                logger.log("zxr",
                        StringHelpers.newBuilderFrom("bean.secondPart==").append(LunarDate.dayName).toString());
                logger.log("zxr", StringHelpers.newBuilderFrom("bean.formulaView==")
                        .append(LunarDate.solarTerm).toString());

                // A name read with a doubled backslash, as written for asin by the replacements
                // above, collapses to one backslash so it matches the cases below.
                LunarDate.solarTerm = LunarDate.solarTerm.replace("\\\\", "\\");

                logger.log("zxr", StringHelpers.newBuilderFrom("bean.firstPart  111==")
                        .append(LunarDate.monthName).toString());
                logger.log("zxr", StringHelpers.newBuilderFrom("bean.secondPart  1111==")
                        .append(LunarDate.dayName).toString());
                switch (LunarDate.solarTerm) {
                    // These four commands write nothing in this direction.
                    case "\\integ":
                    case "\\sum":
                    case "\\prod":
                    case "\\lim":
                        break;
                    // The two groups are merged into monthName and dayName is cleared, so the body
                    // is written once and the second append below adds nothing.
                    case "\\operatorname": {
                        LunarDate.monthName = StringHelpers
                                .appendPair(
                                        new StringBuilder().append(LunarDate.monthName).append(
                                                "{"),
                                        LunarDate.dayName, "}")
                                .toString();
                        LunarDate.dayName = "";
                        if (LunarDate.monthName.contains("\\")) {
                            appendReplacedLatex(sb, LunarDate.monthName);
                        } else {
                            sb.append(LunarDate.monthName);
                        }
                        if (LunarDate.dayName.contains("\\")) {
                            appendReplacedLatex(sb, LunarDate.dayName);
                        } else
                            sb.append(LunarDate.dayName);
                        break;
                    }
                    // The cases fall through. \sqrt without a second group gets index "2" and its
                    // group moves to the radicand; \log without one gets base ε. Then every case
                    // down to \gcd writes "\name[first]{second}": "\sqrt{9}" becomes "\sqrt[2]{9}"
                    // and "\log{8}" becomes "\log[ε]{8}".
                    case "\\sqrt":
                        if ("\\sqrt".equals(LunarDate.solarTerm) && TextUtils.isEmpty(LunarDate.dayName)) {
                            LunarDate.dayName = LunarDate.monthName;
                            LunarDate.monthName = "2";
                        }
                    case "\\power":
                    case "\\frac":
                    case "\\log":
                        if ("\\log".equals(LunarDate.solarTerm) && TextUtils.isEmpty(LunarDate.dayName)) {
                            LunarDate.dayName = LunarDate.monthName;
                            LunarDate.monthName = "ε";
                        }
                    case "\\A":
                    case "\\C":
                    case "\\factorial":
                    case "\\factorial2":
                    case "\\abs":
                    case "\\lcm":
                    case "\\gcd":
                        sb.append(LunarDate.solarTerm);
                        sb.append("[");
                        if (LunarDate.monthName.contains("\\")) {
                            appendReplacedLatex(sb, LunarDate.monthName);
                        } else {
                            sb.append(LunarDate.monthName);
                        }
                        sb.append(']');

                        sb.append('{');
                        if (LunarDate.dayName.contains("\\")) {
                            appendReplacedLatex(sb, LunarDate.dayName);
                        } else
                            sb.append(LunarDate.dayName);
                        sb.append('}');
                        logger.log("zxr", "result bbbb===" + sb);
                        break;
                    // One-argument functions are written with a single brace group, as in
                    // "\sin{x}".
                    case "\\sin":
                    case "\\cos":
                    case "\\tan":
                    case "\\ln":
                    case "\\arcsin":
                    case "\\arccos":
                    case "\\arctan": {
                        sb.append(LunarDate.solarTerm);
                        sb.append("{");
                        if (LunarDate.monthName.contains("\\")) {
                            appendReplacedLatex(sb, LunarDate.monthName);
                        } else {
                            sb.append(LunarDate.monthName);
                        }
                        sb.append("}");
                        break;
                    }
                    default: {
                        final String fName = LunarDate.solarTerm.substring(1);
                        // A name among the user functions' bodies becomes
                        // "\CallExtra[name]{first,second}". Any other unknown command produces
                        // nothing.
                        if (Evaluator.instance.bodies.keySet().contains(fName)) {
                            StringHelpers.appendThreeToBuilder(sb, "\\CallExtra[",
                                                  fName, "]{");

                            // Each group is written only when it is non-empty, and the comma comes
                            // with the second group, so a call with an empty second group gets no
                            // trailing comma.
                            if (!StringUtils.isEmpty(LunarDate.monthName)) {
                                if (LunarDate.monthName.contains("\\")) {
                                    appendReplacedLatex(sb, LunarDate.monthName);
                                } else {
                                    sb.append(LunarDate.monthName);
                                }
                            }
                            if (!StringUtils.isEmpty(LunarDate.dayName)) {
                                if (LunarDate.dayName.contains("\\")) {
                                    sb.append(',');
                                    appendReplacedLatex(sb, LunarDate.dayName);
                                } else {
                                    sb.append(',');
                                    sb.append(LunarDate.dayName);
                                }
                            }
                            sb.append('}');
                        }
                    }
                }
            }
        }
        return sb;
    }

    /**
     * Replaces function names with their aliases and maps '%' and the cross product sign
     * to their display forms.
     */
    public static String normalizeExpression(String s) {

        // Rows of functionAliases are read three at a time; the size check ends the loop before a
        // partial row.
        for (int i = 0; i < functionAliases.length; ) {
            if (i + 3 > functionAliases.length) {
                break;
            }
            String name = functionAliases[i++];
            String alias = functionAliases[i++];
            String paraArgs = functionAliases[i++];
            s = replaceFunctionName(s, name, alias, paraArgs);
        }
        // User functions are renamed to themselves, so only their call brackets change. Their name
        // also goes in as paraArgs, where a name that is not a number yields no argument indexes.
        for (String name : Evaluator.instance.bodies.keySet()) {
            // normalize function cases
            s = replaceFunctionName(s, name, name, name);
        }
        s = Helpers.replaceExcept(s, "pi", "Pi", getFunctionNames());
        return s.replaceAll("\\*\\*", "^").replaceAll("%", "/|").replaceAll("\uf4a0", ".|");
    }



    /**
     * Replace function names by corresponding aliases.
     *
     * @param exprString original expression string
     * @param name the function name should be replaced
     * @param replace the replace value of name
     * @param paraArgs comma-separated indexes of arguments whose first parenthesized group gets braces
     * @return exprString with function names replaced by aliases
     */
    public static String replaceFunctionName(String exprString, String name, String replace, String paraArgs) {
        // Matches the name when it starts the text or follows chars that cannot be part of a name,
        // with optional spaces after it. Group 1 consumes the preceding chars, so the name's own
        // span is group 2.
        Pattern pattern = Pattern.compile("([^0-9a-zA-Z_]+|^)(" + name + ")(\\s*)");
        Matcher m = pattern.matcher(exprString);

        List<Integer> startPosList = new ArrayList<>();
        List<Integer> startEndList = new ArrayList<>();
        List<Integer> endEndList = new ArrayList<>();
        // With name "sin" and replacement "Sin", "2*sin(x)+sin (y)" becomes "2*Sin[x]+Sin [y]".
        // Each call's '(' and matching ')' become square brackets, and replaceSpans then swaps the
        // names.
        while (m.find()) {
            // function call must has '('
            int nextToFunction = m.end(3);
            // Only a '(' right after the name and its spaces makes a call; "sin" followed by
            // anything else is skipped.
            if (nextToFunction >= exprString.length() || exprString.charAt(nextToFunction) != '(') {
                continue;
            }
            startPosList.add(m.start(2));
            startPosList.add(m.end(2));
            startEndList.add(m.end(3));
            // This is -1 when the call never closes; such a call gets its '[' but no ']'.
            endEndList.add(findClosingBracket(exprString, m.end(3), '('));
        }

        // The three lists always grow together, so this is the case where no call was found.
        if (startPosList.isEmpty() && startEndList.isEmpty() && endEndList.isEmpty()) {
            return exprString;
        }
        char[] chars = exprString.toCharArray();
        for (int pos : startEndList) {
            chars[pos] = '[';
        }
        for (int pos : endEndList) {
            if (pos >= 0) {
                chars[pos] = ']';
            }
        }

        // paraArgs lists argument indexes, and entries that are not integers are ignored. In each
        // closed call, every listed argument has its first '(' and that bracket's matching ')'
        // turned into '{' and '}' when both lie inside the argument.
        if (!TextUtils.isEmpty(paraArgs)) {
            String[] split = paraArgs.split(",");

            List<Integer> argIdxList = new ArrayList<>();
            for (String argIdx : split) {
                try {
                    argIdxList.add(Integer.parseInt(argIdx));
                } catch (Exception e) {
                }
            }
            for (int i = 0; i < startEndList.size(); i++) {
                // Calls whose closing bracket was not found (-1) are skipped here.
                if (endEndList.get(i) < startEndList.get(i)) {
                    continue;
                }
                // process ( ) in the argument list
                int last = startEndList.get(i) + 1;
                // idxStart and idxEnd bound the current argument inside inner; ++idxEnd steps past
                // the separator so the next argument starts after it.
                int idxStart = 0;
                int idxEnd = 0;
                String inner = exprString.substring(last, endEndList.get(i));
                List<Integer> commaIdxList = Helpers.topLevelSeparators(inner, ',');
                for (int j = 0; j <= commaIdxList.size(); j++) {
                    idxEnd = j < commaIdxList.size() ? commaIdxList.get(j) : inner.length();
                    if (!argIdxList.contains(j)) {
                        idxStart = ++idxEnd;
                        continue;
                    }

                    int idxSubOpen = inner.indexOf('(', idxStart);
                    if (idxSubOpen >= 0 && idxSubOpen < idxEnd) {
                        // chars indexes the whole expression, so positions in inner are shifted by
                        // last, the index right after the call's '('.
                        chars[last + idxSubOpen] = '{';
                        // find the matching close bracket.
                        int idxSubClose = Helpers.matchingBracket(inner, idxSubOpen, true);
                        if (idxSubClose >= 0 && idxSubClose < idxEnd) {
                            chars[last + idxSubClose] = '}';
                        }
                    }
                    idxStart = ++idxEnd;
                }
            }
        }
        // With an empty replacement or the same name, the bracket edits alone are returned.
        if (TextUtils.isEmpty(replace) || name.equals(replace)) {
            return new String(chars);
        }
        return replaceSpans(chars, startPosList, replace);
    }


    /**
     * Every caller in this class passes a char already tested as a closing bracket, so the
     * exception path is taken only on other input.
     */
    public static char matchingOpenBracket(char round) {
        switch (round) {
            case '}':
                return '{';
            case ']':
                return '[';
            case ')':
                return '(';
        }
        throw new RuntimeException("Right brace not accepted:" + round);
    }

    /**
     * Every caller in this class passes '(' or a char already tested against "([{", so the
     * exception path is taken only on other input.
     */
    public static char matchingCloseBracket(char round) {
        switch (round) {
            case '{':
                return '}';
            case '[':
                return ']';
            case '(':
                return ')';
        }
        throw new RuntimeException("Left brace not accepted:" + round);
    }

    public static boolean isDegreeMark(char c) {
        // The double quote counts as a seconds mark here, in parseDmsAngle and in the '∠' scan of
        // normalizeEquation.
        return c == '°' || c == '\'' || c == '"';
    }

    public static boolean isDigit(char sometime) {
        return '0' <= sometime && sometime <= '9';
    }

    public static boolean isLetter(char firstStart) {
        // ASCII letters only; Greek letters such as π, θ and ε are not letters here.
        return 'a' <= firstStart && firstStart <= 'z' || 'A' <= firstStart && firstStart <= 'Z';
    }

    /**
     * Determines the character category.
     */
    public static CharType classifyChar(char c) {
        // The tested categories are disjoint, so each char gets exactly one type; isSimpleTerm
        // collects these types to tell plain numbers from products with constants.
        if (isLetter(c)) {
            return CharType.Letter;
        }
        if (isDigit(c)) {
            return CharType.Digit;
        }
        if (isDegreeMark(c)) {
            return CharType.Degree;
        }
        if (isConstant(c)) {
            return CharType.Const;
        }
        if (isSpecialIdent(c)) {
            return CharType.SpecId;
        }
        if ('_' == c) {
            return CharType.Underline;
        }
        if (isOpenBracket(c) || isCloseBracket(c)) {
            return CharType.Bracket;
        }
        if ('.' == c) {
            return CharType.Dot;
        }
        return CharType.Other;
    }

    /**
     * Formats the point (x, y) in polar form "r∠angle".
     */
    public static String formatPolar(double x, double y, int significantDigits, int angleUnit) {
        // x and y are formatted with CalculatorMethod and parsed back as doubles before use. When
        // both then read as zero, "0" is returned without an angle.
        DecimalFormat format = CalculatorMethod.createDecimalFormat(13);
        double xNew = new BigDecimal(CalculatorMethod.formatSafely(format, x)).doubleValue();
        double yNew = new BigDecimal(CalculatorMethod.formatSafely(format, y)).doubleValue();
        if (xNew == 0 && yNew == 0) {
            return "0";
        }
        // acos(x/r) lies in [0, π], and a negative y reflects it to 2π minus that, so the angle
        // runs from 0 up to 2π. (0, -1) gives r = 1 and an angle of 3π/2 radians, which formatDms
        // turns into degrees.
        double r = Math.sqrt(yNew * yNew + xNew * xNew);
        double angle = Math.acos(xNew / r);
        if (angle < 0) {
            angle = Math.PI + angle;
        }
        angle = yNew < 0 ? 2 * Math.PI - angle : angle;
        StringBuilder builder = new StringBuilder();
        builder.append(CalculatorMethod.formatDouble(r, significantDigits));
        builder.append("∠");
        builder.append(formatDms(angle, significantDigits, angleUnit));
        return builder.toString();
    }


    /**
     * Converts an angle in radians to degrees, or to degrees, minutes and seconds
     * unless angleUnit is 2.
     */
    public static String formatDms(double decimalDegree, int maxDigits, int angleUnit) {
        // Works on the absolute value, turned from radians into degrees, and writes a leading '-'
        // for negative input.
        boolean isNegative = decimalDegree < 0;
        decimalDegree = Arithmetic.divideSafe(Arithmetic.multiplySafe(Math.abs(decimalDegree), 180.0), Math.PI);
        // angleUnit 2 gives decimal degrees with maxDigits; any other value gives degrees, minutes
        // and seconds.
        if (2 == angleUnit) {
            return new StringBuilder()
                    .append(isNegative ? "-" : "")
                    .append(CalculatorMethod.formatDouble(decimalDegree, maxDigits))
                    .append('°').toString();
        }
        // round the last digit
        decimalDegree = Arithmetic.multiplySafe(decimalDegree, 3600.0);
        boolean negativeSeconds = decimalDegree < 0;
        BigDecimal bigAmount = new BigDecimal(Double.toString(Math.abs(decimalDegree)));
        String exp = String.format("%e", decimalDegree);
        int exp10 = Integer.parseInt(exp.substring(exp.indexOf('e') + 1));
        // The value is now in seconds. When its decimal text carries 15 or more digits after the
        // leading one, it is rounded to 14 of them. A value of 1799.9999999999998 seconds has
        // exponent 3 and scale 13, so it is rounded to 11 places and becomes 1800, printed as
        // 0°30'0".
        if (bigAmount.scale() + exp10 >= 15) {
            bigAmount = bigAmount.setScale(14 - exp10, RoundingMode.HALF_UP);
            if (negativeSeconds) {
                bigAmount = bigAmount.negate();
            }
            decimalDegree = bigAmount.doubleValue();
        }

        BigInteger amountInSecond = new BigInteger(Integer.toString(60 * 60));
        // Whole seconds are split into degrees (by 3600), minutes and seconds, and the fractional
        // seconds in dPart follow the seconds digits: 1845.5 seconds give 0°30'45.5".
        BigInteger amount = Arithmetic.floorToBigInteger(decimalDegree);
        BigInteger quotient = amount.divide(amountInSecond);
        long remainder = amount.mod(amountInSecond).longValue();
        double dPart = Arithmetic.subtract2(decimalDegree, amount).doubleValue();
        quotient = quotient.add(BigInteger.valueOf(remainder / 3600));
        remainder = remainder % 3600;
        long seconds = remainder % 60;
        long minutes = remainder / 60;
        String smPart = "";
        if (dPart != 0) {
            smPart = CalculatorMethod.trimTrailingZerosDot(
                    CalculatorMethod.formatWithGrouping(dPart, maxDigits));
            // Only the text from the '.' on is kept, so "0.5" adds ".5", and a fraction that
            // formats to "0" adds nothing.
            smPart = "0".equals(smPart) ? "" : smPart.substring(smPart.indexOf('.'));
        }

        StringBuilder builder = new StringBuilder();
        // Degrees get thousands separators; minutes and seconds are plain integers.
        builder.append(isNegative ? "-" : "")
                .append(CalculatorMethod.addThousandsSeparators(quotient.toString()))
                .append('°').append(minutes).append('\'').append(seconds)
                .append(smPart).append('"');
        return builder.toString();
    }

    /**
     * The TeX shown for a value or step of the solver server's answer (FunctionSolveActivity):
     * the server writes them in TeX already, so they are shown as they come.
     */
    public static String toLatex(String s) {
        return s;
    }

    /**
     * Converts a LaTeX expression to its display expression form.
     */
    public static String toExpression(String s) {
        // Runs without the degree-mode flag and without a set for collecting CallExtra names.
        return toExpressionWith(s, false, null);
    }

    /**
     * Converts a LaTeX expression to its display expression form, with custom options.
     */
    public static String toExpressionWith(String s, boolean isDmsMode,
                                           Set<String> blockWords) {
        // Equations are turned into "left-(right)" before any other step.
        s = convertEquationToExpression(s);
        FilterOptions itemOptions = new FilterOptions();
        itemOptions.debugMode = isDmsMode;
        itemOptions.vibrateOn = true;
        itemOptions.soundOn = false;
        itemOptions.autoSave = true;
        itemOptions.darkTheme = true;
        itemOptions.showHistory = true;
        itemOptions.enabled = false;
        itemOptions.hideAds = false;
        itemOptions.hiddenKeys = blockWords;

        // preprocess converts the LaTeX once, and normalizeEquation runs appendExpression again on
        // that result before its own text edits.
        s = preprocess(s, itemOptions);
        s = normalizeEquation(s, itemOptions);

        // Function names are then renamed by the functionNames table: "sin(x)" becomes "Sin[x]",
        // and "integrate(...)" gets square brackets with braces around its second argument.
        for (int i = 0; i < functionNames.length; ) {
            if (i + 3 > functionNames.length) {
                break;
            }
            String name = functionNames[i++];
            String alias = functionNames[i++];
            String paraArgs = functionNames[i++];
            s = replaceFunctionName(s, name, alias, paraArgs);
        }
        // User functions keep their names and only get square brackets on their calls.
        for (String name : Evaluator.instance.bodies.keySet()) {
            // normalize function cases
            s = replaceFunctionName(s, name, name, name);
        }
        s = Helpers.replaceExcept(s, "pi", "Pi", getFunctionNames());
        // normalizeEquation turned every earlier '%' into "/100", so a '%' here comes from its
        // "mod" step and is shown as full-width '％'. The ':' kept through vibrateOn becomes '：'.
        return s.replaceAll("\\*\\*", "^")
                .replaceAll("%", "％")
                .replaceAll(":", "：");
    }

    /**
     * Shorter path with hideAds set. '•' and '⨉' become ".dot" and ".cross", ∞ becomes "oo", and
     * vector components are joined with '+' and multiplied by C.i, C.j and C.k. With vibrateOn
     * off, ':' divides, and with autoSave off, \log writes its second group first. No function
     * renaming follows, so powers stay "**".
     */
    public static String toExpressionSimple(String s, boolean isDmsMode) {
        FilterOptions itemOptions = new FilterOptions();
        itemOptions.debugMode = isDmsMode;
        itemOptions.vibrateOn = false;
        itemOptions.soundOn = false;
        itemOptions.autoSave = false;
        itemOptions.hideAds = true;
        itemOptions.enabled = false;
        itemOptions.showHistory = false;

        s = preprocess(s, itemOptions);
        return normalizeEquation(s, itemOptions);
    }

    /**
     * Appends the expression form of a LaTeX string.
     */
    public static StringBuilder appendExpression(StringBuilder sb, String message, FilterOptions debugItem) {

        logger.log("zxr", "LatexUtils message==" + message);
        // Null or empty input appends nothing, which also ends the recursion on empty groups.
        if (TextUtils.isEmpty(message)) {
            return sb;
        }


        // Tokens come from parseLatexNodes, so numbers, degree marks and symbols are already in
        // expression form; this loop only joins them and expands commands.
        ArrayList<LunarDate> stringLinkA = parseLatexNodes(message, debugItem);

        for (int i = 0; i < stringLinkA.size(); i++) {
            LunarDate bean = stringLinkA.get(i);
            if (bean.year == 0) {
                sb.append(bean.stem);
            } else if (bean.year == 3) {
                // When the app instance reports isMixedFrac, a digits-only number right before
                // \frac forms a mixed fraction. "(n+" is written and a bit is set in the fraction
                // token's weekday, which makes its branch add the closing ')': "2\frac{1}{3}"
                // gives "(2+((1)/(3)))".
                MyApplication app = MyApplication.instance;
                if (app != null && app.isMixedFrac() && isAllDigits(bean.branch)
                        && i < stringLinkA.size() - 1
                        && "\\frac".equals(stringLinkA.get(i + 1).solarTerm)) {
                    // a whole number before a fraction forms a mixed fraction
                    stringLinkA.get(i + 1).weekday |= 0b10000000000;
                    sb.append('(').append(bean.branch).append('+');
                } else {
                    sb.append(bean.branch);
                }
            } else {

                // A '(' read into the command name is dropped before matching.
                bean.solarTerm = bean.solarTerm.replace("(", "");


                logger.log("zxr", StringHelpers.newBuilderFrom("bean.firstPart==").append(bean.monthName).toString());
                switch (bean.solarTerm) {
                    // Emits "integrate((body),(variable,(lower), (upper)))" from the same group
                    // layout that appendLatexFormula renders: "\integ[t,1,0]{t^2}" gives
                    // "integrate((t^2),(t,(0), (1)))". With only "upper,lower" in the group, the
                    // variable is x.
                    case "\\integ": {
                        sb.append("integrate((");
                        if (hasSpecialMarks(bean.dayName)) {
                            try {
                                appendExpression(sb, bean.dayName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.dayName);
                        sb.append("),(");
                        if (hasSpecialMarks(bean.monthName) && !bean.monthName.contains(",")) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else if (bean.monthName.contains(",")) {
                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            int k = 1;
                            int j = 0;
                            if (strings.size() == 2) {
                                sb.append("x").append(",(");
                            } else if (strings.size() >= 3) {
                                String s = strings.get(0);
                                sb.append(s).append(",(");
                                j = 1;
                                k = 2;
                            }
                            if (strings.size() >= 2) {

                                while (k >= j) {
                                    String s = strings.get(k);
                                    if (hasSpecialMarks(s)) {
                                        try {
                                            appendExpression(sb, s, debugItem);
                                        } catch (Throwable e) {
                                            throw e;
                                        }
                                    } else
                                        sb.append(s);
                                    if (j != k) {
                                        sb.append("), (");
                                    } else {
                                        sb.append(")");
                                    }
                                    k--;
                                }
                            }
                        }
                        sb.append("))");
                        logger.log("zxr", "result===" + sb);
                    }
                    break;
                    // Indefinite form "integrate((body), variable)". With one group the variable
                    // is "X"; otherwise the first group names it and the second is the body.
                    case "\\uinteg": {
                        sb.append("integrate");
                        sb.append("((");
                        String x = TextUtils.isEmpty(bean.dayName) ? bean.monthName : bean.dayName;
                        String letter = TextUtils.isEmpty(bean.dayName) ? "X" : bean.monthName;
                        if (hasSpecialMarks(x)) {
                            try {
                                appendExpression(sb, x, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(x);
                        StringHelpers.appendThreeToBuilder(sb, "), ", letter, ")");

                    }
                    break;
                    // With "f,x" in the first group this writes "diff((f), (x), n)". n is the
                    // number of chars in the second group, or 1 when that group is empty, so
                    // "\diff[f,x]{''}" gives "diff((f), (x), 2)".
                    case "\\diff": {
                        sb.append("diff");
                        sb.append("(");

                        if (hasSpecialMarks(bean.monthName) && !bean.monthName.contains(",")) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                            // Without a comma, the variable is taken from the first of X, Y or Z
                            // found in the group, with x as the default.
                            if (bean.monthName.contains("X")) {
                                sb.append("x,");
                            } else if (bean.monthName.contains("Y")) {
                                sb.append("y,");
                            } else if (bean.monthName.contains("Z")) {
                                sb.append("z,");
                            } else {
                                sb.append("x,");
                            }
                        } else if (bean.monthName.contains(",")) {
                            int j = 0;
                            sb.append("(");
                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            for (String s : strings) {
                                if (hasSpecialMarks(s)) {
                                    try {
                                        appendExpression(sb, s, debugItem);
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                } else
                                    sb.append(s);

                                if (j < 1) {
                                    sb.append("), (");
                                }
                                j++;
                            }
                            sb.append("), ");

                        }
                        if (TextUtils.isEmpty(bean.dayName)) {
                            sb.append("1)");
                        } else {
                            sb.append(bean.dayName.length()).append(")");
                        }
                    }
                    break;
                    // Writes "summation" or "product" with the body, then the comma items each in
                    // parentheses: "\sum[n,1,10]{n^2}" gives "summation((n^2),((n), (1), (10)))".
                    case "\\sum":
                    case "\\prod": {
                        sb.append("\\sum".equals(bean.solarTerm) ? "summation" : "product");
                        sb.append("((");
                        if (hasSpecialMarks(bean.dayName)) {
                            try {
                                appendExpression(sb, bean.dayName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.dayName);
                        sb.append("),(");
                        if (hasSpecialMarks(bean.monthName) && !bean.monthName.contains(",")) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else if (bean.monthName.contains(",")) {
                            sb.append("(");
                            int j = 0;

                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            for (String s : strings) {
                                if (hasSpecialMarks(s)) {
                                    try {
                                        appendExpression(sb, s, debugItem);
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                } else
                                    sb.append(s);

                                if (j < 2) {
                                    sb.append("), (");
                                }
                                j++;

                            }
                            sb.append(")");

                        }
                        sb.append("))");
                        logger.log("zxr", "result===" + sb);
                    }
                    break;
                    // The body comes first, then the variable and target: "\lim[x,0]{f}" gives
                    // "limit((f),(x), (0))".
                    case "\\lim": {
                        sb.append("limit");
                        sb.append("((");
                        if (hasSpecialMarks(bean.dayName)) {
                            try {
                                appendExpression(sb, bean.dayName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.dayName);
                        sb.append("),");
                        if (hasSpecialMarks(bean.monthName) && !bean.monthName.contains(",")) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else if (bean.monthName.contains(",")) {
                            sb.append("(");
                            int j = 0;

                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            for (String s : strings) {
                                if (hasSpecialMarks(s)) {
                                    try {
                                        appendExpression(sb, s, debugItem);
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                } else
                                    sb.append(s);

                                if (j < 1) {
                                    sb.append("), (");
                                }
                                j++;

                            }
                            sb.append(")");

                        }
                        sb.append(")");
                        logger.log("zxr", "result===" + sb);
                    }
                    break;
                    // The function name sits between quota_mark placeholders, which
                    // normalizeEquation turns into double quotes, and each argument gets its own
                    // parentheses: "\CallExtra[f]{1,2}" gives "CallExtra(quota_markfquota_mark,
                    // (1), (2))". When hiddenKeys is set, the written name is added to it.
                    case "\\CallExtra": {
                        sb.append("CallExtra");
                        sb.append('(');
                        sb.append("quota_mark");
                        if (hasSpecialMarks(bean.monthName)) {
                            int length = sb.length();
                            appendExpression(sb, bean.monthName, debugItem);
                            if (debugItem.hiddenKeys != null && length < sb.length()) {
                                debugItem.hiddenKeys.add(sb.substring(length));
                            }
                        } else {
                            sb.append(bean.monthName);
                            if (debugItem.hiddenKeys != null && !TextUtils.isEmpty(bean.monthName)) {
                                debugItem.hiddenKeys.add(bean.monthName);
                            }
                        }
                        sb.append("quota_mark");
                        if (!TextUtils.isEmpty(bean.dayName)) {
                            sb.append(", (");
                            if (hasSpecialMarks(bean.dayName) && !bean.dayName.contains(",")) {
                                appendExpression(sb, bean.dayName, debugItem);
                            } else if (!TextUtils.isEmpty(bean.dayName)) {
                                List<String> strings = Helpers.splitTopLevel(bean.dayName, ',');
                                int j = 0;
                                for (String s : strings) {
                                    if (hasSpecialMarks(s)) {
                                        appendExpression(sb, s, debugItem);
                                    } else
                                        sb.append(s);
                                    if (j < strings.size() - 1) {
                                        sb.append("), (");
                                    }
                                    j++;
                                }
                            }
                            sb.append(')');
                        }
                        sb.append(")");
                        logger.log("zxr", "result===" + sb);
                    }
                    break;

                    // With showHistory or enabled the vector is wrapped in curly_left and
                    // curly_right, which normalizeEquation turns into braces; otherwise it is
                    // wrapped in parentheses. Under hideAds, components are joined with '+' and
                    // the first three are multiplied by C.i, C.j and C.k, so "\vector[1,2]" gives
                    // "((1)*C.i+(2)*C.j)". Otherwise they are joined with commas.
                    case "\\vector": {
                        sb.append(debugItem.showHistory||debugItem.enabled ? "curly_left" : "(");

                        if (hasSpecialMarks(bean.monthName) && !bean.monthName.contains(",")) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else if (bean.monthName.contains(",")) {
                            int j = 0;
                            List<String> strings = Helpers.splitTopLevel(bean.monthName, ',');
                            for (String s : strings) {
                                if (j > 0) {
                                    sb.append(debugItem.hideAds ? "+" : ",");
                                }

                                sb.append("(");
                                if (hasSpecialMarks(s)) {
                                    try {
                                        appendExpression(sb, s, debugItem);
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                } else
                                    sb.append(s);
                                sb.append(")");
                                if (debugItem.hideAds) {
                                    final char[] units = {'i', 'j', 'k'};
                                    if (j < 3) {
                                        sb.append("*C.").append(units[j]);
                                    }
                                }
                                j++;

                            }
                        }
                        sb.append(debugItem.showHistory||debugItem.enabled ? "curly_right" : ")");
                        logger.log("zxr", "result===" + sb);
                    }
                    break;
                    // Writes "Statistic2(" and the items of both groups separated by commas. The
                    // first group's last item also gets a comma, so "\Statistic2[2,1]{1,2,5}"
                    // gives "Statistic2(2,1,1,2,5)". Only groups that contain a comma are written.
                    case "\\Statistic2": {
                        sb.append("Statistic2");
                        sb.append("(");

                        String[] sArr = new String[]{bean.monthName, bean.dayName};
                        int ii = 0;
                        for (int i1 = 0; i1 < sArr.length; i1++) {
                            String mm = sArr[i1];
                            if (hasSpecialMarks(mm) && mm.contains(",")) {
                                try {
                                    appendExpression(sb, mm, debugItem);
                                } catch (Throwable e) {
                                    throw e;
                                }
                            } else if (mm.contains(",")) {
                                List<String> strings = Helpers.splitTopLevel(mm, ',');
                                int j = 0;
                                for (String s : strings) {
                                    if (hasSpecialMarks(s)) {
                                        try {
                                            appendExpression(sb, s, debugItem);
                                        } catch (Throwable e) {
                                            throw e;
                                        }
                                    } else
                                        sb.append(s);

                                    if (j < strings.size() - 1 || ii < 1) {
                                        sb.append(",");
                                    }
                                    j++;
                                }
                            }
                            ii++;
                        }


                        sb.append(")");
                        break;
                    }
                    // Both parts are parenthesized; the extra ')' closes the "(n+" of a mixed
                    // fraction.
                    case "\\frac":
                        sb.append("((");
                        if (hasSpecialMarks(bean.monthName)) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else {
                            sb.append(bean.monthName);
                        }
                        sb.append(")/(");
                        if (hasSpecialMarks(bean.dayName)) {
                            try {
                                appendExpression(sb, bean.dayName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.dayName);
                        sb.append("))");
                        if ((bean.weekday & 0b10000000000) != 0)
                            sb.append(')');
                        break;
                    // autoSave decides the order: "\log[2]{8}" gives "log((2),(8))" with it and
                    // "log((8),(2))" without it.
                    case "\\log": {
                        sb.append(bean.solarTerm.substring(1));
                        sb.append("((");

                        String first = debugItem.autoSave ? bean.monthName : bean.dayName;
                        String second = debugItem.autoSave ? bean.dayName : bean.monthName;

                        if (hasSpecialMarks(first)) {
                            try {
                                appendExpression(sb, first, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(first);
                        sb.append("),(");
                        if (hasSpecialMarks(second)) {
                            try {
                                appendExpression(sb, second, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(second);
                        sb.append("))");
                    }
                    break;

                    // Base and exponent are each parenthesized: "\power{a}{b}" gives "(a)**(b)".
                    case "\\power":
                        sb.append("(");
                        if (hasSpecialMarks(bean.monthName)) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else {
                            sb.append(bean.monthName);
                        }
                        sb.append(")**(");
                        if (hasSpecialMarks(bean.dayName)) {
                            try {
                                appendExpression(sb, bean.dayName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.dayName);
                        sb.append(")");
                        break;
                    // Roots become powers, with the radicand from the second group and the index
                    // from the first, or 2 when the index is blank: "\sqrt[3]{8}" gives
                    // "((8)**(1/(3)))" and "\sqrt[]{9}" gives "((9)**(1/(2)))".
                    case "\\sqrt":
                        sb.append("((");
                        if (hasSpecialMarks(bean.dayName)) {
                            try {
                                appendExpression(sb, bean.dayName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.dayName);
                        sb.append(")**(1/(");
                        if (hasSpecialMarks(bean.monthName)) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else {
                            if (TextUtils.isEmpty(bean.monthName) || TextUtils.isEmpty(bean.monthName.trim())) {
                                sb.append(2);
                            } else
                                sb.append(bean.monthName);
                        }
                        sb.append(")))");
                        break;
                    // latexToFunctionName maps the name, so "\arcsin{x}" gives "asin(x)" and
                    // "\ln{x}" gives "log(x)".
                    case "\\sin":
                    case "\\cos":
                    case "\\tan":
                    case "\\ln":
                    case "\\arcsin":
                    case "\\arccos":
                    case "\\arctan": {
                        sb.append(latexToFunctionName(bean.solarTerm));
                        sb.append("(");
                        if (hasSpecialMarks(bean.monthName)) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else {
                            sb.append(bean.monthName);
                        }
                        sb.append(")");
                        break;
                    }
                    // With darkTheme, \A expands into a factorial quotient with n from the second
                    // group and k from the first: "\A[2]{5}" gives "((5)!/((5)-(2))!)". Otherwise
                    // \A becomes "ff((5), (2))" and \C becomes "binomial((5), (2))".
                    case "\\A":
                    case "\\C":
                        if ("\\A".equals(bean.solarTerm) && debugItem.darkTheme) {
                            sb.append("((");
                            if (hasSpecialMarks(bean.dayName)) {
                                try {
                                    appendExpression(sb, bean.dayName, debugItem);
                                } catch (Throwable e) {
                                    throw e;
                                }
                            } else
                                sb.append(bean.dayName);
                            sb.append(")!/((");
                            if (hasSpecialMarks(bean.dayName)) {
                                try {
                                    appendExpression(sb, bean.dayName, debugItem);
                                } catch (Throwable e) {
                                    throw e;
                                }
                            } else
                                sb.append(bean.dayName);
                            sb.append(")-(");
                            if (hasSpecialMarks(bean.monthName)) {
                                try {
                                    appendExpression(sb, bean.monthName, debugItem);
                                } catch (Throwable e) {
                                    throw e;
                                }
                            } else
                                sb.append(bean.monthName);
                            sb.append("))!");
                            sb.append(")");
                        } else {
                            sb.append(latexToFunctionName(bean.solarTerm));
                            sb.append("((");
                            if (hasSpecialMarks(bean.dayName)) {
                                try {
                                    appendExpression(sb, bean.dayName, debugItem);
                                } catch (Throwable e) {
                                    throw e;
                                }
                            } else
                                sb.append(bean.dayName);
                            sb.append("), (");
                            if (hasSpecialMarks(bean.monthName)) {
                                try {
                                    appendExpression(sb, bean.monthName, debugItem);
                                } catch (Throwable e) {
                                    throw e;
                                }
                            } else
                                sb.append(bean.monthName);
                            sb.append("))");
                        }
                        break;

                    // The name loses its backslash and both groups become arguments: "\gcd[4]{6}"
                    // gives "gcd((4),(6))".
                    case "\\lcm":
                    case "\\gcd":
                        sb.append(bean.solarTerm.substring(1));
                        sb.append("((");
                        if (hasSpecialMarks(bean.monthName)) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.monthName);
                        sb.append("),(");
                        if (hasSpecialMarks(bean.dayName)) {
                            try {
                                appendExpression(sb, bean.dayName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.dayName);
                        sb.append("))");
                        break;
                    // The name loses its backslash: "\factorial{5}" gives "factorial(5)".
                    case "\\factorial":
                    case "\\factorial2":
                        sb.append(bean.solarTerm.substring(1));
                        sb.append("(");
                        if (hasSpecialMarks(bean.monthName)) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.monthName);
                        sb.append(")");
                        break;

                    // Absolute value is written as Abs, the same name listed in the function
                    // tables.
                    case "\\abs":
                        sb.append("Abs(");
                        if (hasSpecialMarks(bean.monthName)) {
                            try {
                                appendExpression(sb, bean.monthName, debugItem);
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else
                            sb.append(bean.monthName);
                        sb.append(")");
                        break;
                    // Commands with no case here, such as \operatorname, add nothing.
                    default:
                        break;
                }
            }

        }
        return sb;
    }

    /**
     * Returns all known function names.
     */
    public static Set<String> getFunctionNames() {
        TreeSet<String> names = new TreeSet<>();
        // The first item of each functionNames row, plus the user functions. TreeSet sorts the
        // names and drops duplicates.
        for (int i = 0; i < functionNames.length; i += 3) {
            names.add(functionNames[i]);
        }
        names.addAll(Evaluator.instance.bodies.keySet());
        return names;
    }

    /**
     * Maps a LaTeX function command to its expression function name.
     */
    public static String latexToFunctionName(String token) {
        // \ln maps to log, \A to ff and \C to binomial. The arc functions swap "\arc" for "a", and
        // plain trig names lose the backslash. Any other token comes back unchanged, backslash
        // included.
        switch (token) {
            case "\\ln":
                return "log";
            case "\\A":
                return "ff";
            case "\\C":
                return "binomial";
            case "\\arcsin":
            case "\\arccos":
            case "\\arctan":
                return token.replace("\\arc", "a");
            case "\\sin":
            case "\\cos":
            case "\\tan":
                return token.substring(1);
        }
        return token;
    }
}
