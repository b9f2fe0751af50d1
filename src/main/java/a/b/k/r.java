package a.b.k;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;

import app.calc.engine.CardItem;
import app.calc.engine.FunctionData;
import app.calendar.model.Formula;
import app.latex.view.AbsoluteValueView;
import app.latex.view.BaseEquationView;
import app.latex.view.DiffBlock;
import app.latex.view.EquationFunctionView;
import app.latex.view.Factorial2FunctionView;
import app.latex.view.FactorialFunctionView;
import app.latex.view.FunctionBlock;
import app.latex.view.IndefiniteIntegralView;
import app.latex.view.LatexFractionView;
import app.latex.view.LatexFunctionEightView;
import app.latex.view.LatexFunctionElevenView;
import app.latex.view.LatexFunctionFourView;
import app.latex.view.LatexFunctionOneView;
import app.latex.view.LatexFunctionSevenView;
import app.latex.view.LatexFunctionThirteenView;
import app.latex.view.LatexFunctionThree;
import app.latex.view.LatexFunctionTwelve;
import app.latex.view.LatexFunctionTwoView;
import app.latex.view.LatexIntegral;
import app.latex.view.LatexPermutationCombinationView;
import app.latex.view.LcmGcdFormulaView;
import app.latex.view.LimitFormulaView;
import app.latex.view.LnLayout;
import app.latex.view.LogEquationLayout;
import app.latex.view.LogLayout;
import app.latex.view.NineFunctionView;
import app.latex.view.PowerBlock;
import app.latex.view.ProductBlock;
import app.latex.view.SqrtFunctionView;
import app.latex.view.StatisticView;
import app.latex.view.SumView;
import app.latex.view.TenFunctionView;
import app.latex.view.UserFunctionView;
import app.latex.view.VectorFormulaView;
import app.util3.FormulaEditor;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.util.MathFormula;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's merged bag of static helpers (members in alphabetical order of their names). A member
 * that is a library call hands on to that library.
 */
public class r {

    /** The default keypad: page 0 the digits and operators, pages 1 and 2 the functions and templates. */
    private static final String[][] DEFAULT_KEYS = {
            {"log", "^", "sqrt", "frac", "x", "7", "8", "9", "y", "4", "5", "6", "z", "1", "2", "3",
                    "percent", "0", ".", "=", "+", "-", "*", "/", "(", ")", "{", "}", "[", "]"},
            {"ln", "sin", "cos", "tan", "abs", "arcsin", "arccos", "arctan", "!", "!!", "log2", "log10",
                    "A", "C", "mod", "lcm", "gcd", "π", "e", "i", "°", "′", "″", "∞", "greater", "ge",
                    "less", "le", ":", "ans"},
            {"integ", "uinteg", "diff", "sum", "prod", "lim", "vector", "•", "⨉", "∠", "statistic",
                    "a", "b", "c", "k", "m", "n", "ρ", "θ"}
    };

    /** parseInt with a default for text that is not a number. */
    public static int a4(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The bitmap recoloured: every opaque pixel takes the colour, transparency kept. */
    public static Bitmap B(Bitmap bitmap, int color) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** The default keypad cards, one per key of DEFAULT_KEYS. */
    public static List<CardItem> b1(Context context) {
        List<CardItem> items = new ArrayList<>();
        for (int page = 0; page < DEFAULT_KEYS.length; page++) {
            for (String key : DEFAULT_KEYS[page]) {
                FunctionData data = new FunctionData();
                data.functionId = key;
                data.page = page;
                CardItem item = new CardItem();
                item.algorithmData = data;
                item.type = 227;
                items.add(item);
            }
        }
        return items;
    }

    /** Replaces the variable name from by to where it stands as a name of its own. */
    public static String b3(String body, String from, String to) {
        return body.replaceAll("(?<![A-Za-z\\\\])" + Pattern.quote(from) + "(?![A-Za-z])", Matcher.quoteReplacement(to));
    }

    /** The descendants of root (root included) that are instances of type, in layout order. */
    public static List<View> c1(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(c1(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** Tells a visitor that the action needs the full mode. */
    public static void C3(Context context) {
        new AlertDialog.Builder(context).setMessage(R.string.visitor_mode_tip).setPositiveButton(android.R.string.ok, null).show();
    }

    /** True for null or "". */
    public static boolean c2(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Types a formula in the editor's text form at the cursor: characters one by one, and each
     * "\name[..]{..}" as its template with the groups typed into its slots in turn.
     */
    public static void e4(Context context, String text) {
        FormulaEditor editor = FormulaEditor.getInstance();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\') {
                int end = i + 1;
                while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
                    end++;
                }
                MathFormula formula = formulaOf(text.substring(i + 1, end));
                if (formula == null) {
                    editor.insertText(context, text.substring(i, end));
                    i = end;
                    continue;
                }
                BaseEquationView view = editor.insertFormula(context, formula, null, false);
                if (view != null) {
                    view.requestEditFocus();
                }
                i = end;
                while (i < text.length() && (text.charAt(i) == '[' || text.charAt(i) == '{')) {
                    int close = closingBracket(text, i);
                    // Each comma-separated part of a group fills one slot; moving the cursor
                    // right then goes on to the next slot, or out after the last one.
                    int start = i + 1;
                    for (int j = start; j <= close; j++) {
                        if (j == close || text.charAt(j) == ',') {
                            e4(context, text.substring(start, j));
                            editor.deleteCurrent();
                            start = j + 1;
                        } else if ("[{(".indexOf(text.charAt(j)) >= 0) {
                            j = closingBracket(text, j);
                        }
                    }
                    i = close + 1;
                }
            } else {
                editor.insertText(context, String.valueOf(c));
                i++;
            }
        }
    }

    /** The index of the bracket closing the one at open. */
    public static int closingBracket(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[' || c == '{' || c == '(') {
                depth++;
            } else if (c == ']' || c == '}' || c == ')') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return text.length() - 1;
    }

    /** The template of a text-form command name, or null for a plain word. */
    public static MathFormula formulaOf(String name) {
        switch (name) {
            case "frac": return MathFormula.Fraction;
            case "sqrt": return MathFormula.Sqrt;
            case "abs": return MathFormula.AbsoluteValue;
            case "power": return MathFormula.Power;
            case "log": return MathFormula.Log;
            case "ln": return MathFormula.Ln;
            case "sin": return MathFormula.Sin;
            case "cos": return MathFormula.Cos;
            case "tan": return MathFormula.Tan;
            case "arcsin": return MathFormula.Arcsin;
            case "arccos": return MathFormula.Arccos;
            case "arctan": return MathFormula.Arctan;
            case "lcm": return MathFormula.Lcm;
            case "gcd": return MathFormula.Gcd;
            case "vector": return MathFormula.Vector;
            case "factorial": return MathFormula.Factorial;
            case "factorial2": return MathFormula.Factorial2;
            case "A": return MathFormula.Permutation;
            case "C": return MathFormula.Combination;
            default: return null;
        }
    }

    /** Loads a formula in the editor's text form into the empty editor. */
    public static void f4(Context context, String text) {
        e4(context, text);
    }

    /** Builds the template view of a formula at a nesting level; a user function takes its bean or name. */
    public static BaseEquationView F2(Context context, MathFormula formula, Object bean, int level) {
        switch (formula) {
            case Fraction: return new LatexFractionView(context, level);
            case Sqrt: return new SqrtFunctionView(context, level);
            case AbsoluteValue: return new AbsoluteValueView(context, level);
            case Power: return new PowerBlock(context, level);
            case Log: return new LogLayout(context, level, null);
            case Log2: return new LogLayout(context, level, "2");
            case Log10: return new LogLayout(context, level, "10");
            case Ln: return new LnLayout(context, level);
            case Factorial: return new FactorialFunctionView(context, level);
            case Factorial2: return new Factorial2FunctionView(context, level);
            case Sin: return new FunctionBlock(context, level, "sin");
            case Cos: return new FunctionBlock(context, level, "cos");
            case Tan: return new FunctionBlock(context, level, "tan");
            case Arcsin: return new FunctionBlock(context, level, "arcsin");
            case Arccos: return new FunctionBlock(context, level, "arccos");
            case Arctan: return new FunctionBlock(context, level, "arctan");
            case Permutation: return new LatexPermutationCombinationView(context, level, "A");
            case Combination: return new LatexPermutationCombinationView(context, level, "C");
            case Lcm: return new LcmGcdFormulaView(context, level, "lcm");
            case Gcd: return new LcmGcdFormulaView(context, level, "gcd");
            case Integ: return new LatexIntegral(context, Math.min(level, 2));
            case Uinteg: return new IndefiniteIntegralView(context, level);
            case Diff: return new DiffBlock(context, level);
            case Sum: return new SumView(context, level);
            case Prod: return new ProductBlock(context, level);
            case Vector: return new VectorFormulaView(context, level);
            case Statistic: return new StatisticView(context, level);
            case Lim: return new LimitFormulaView(context, level);
            case UserFunc:
                Formula function = bean instanceof Formula ? (Formula) bean : MyApplication.instance.queryUserFunction((String) bean);
                return new UserFunctionView(context, level, function);
            case Equation1: return new LatexFunctionOneView(context, level);
            case Equation2: return new LatexFunctionTwoView(context, level);
            case Equation3: return new LatexFunctionThree(context, level);
            case Equation4: return new LatexFunctionFourView(context, level);
            case Equation5: return new EquationFunctionView(context, level);
            case Equation6: return new LogEquationLayout(context, level);
            case Equation7: return new LatexFunctionSevenView(context, level);
            case Equation8: return new LatexFunctionEightView(context, level);
            case Equation9: return new NineFunctionView(context, level);
            case Equation10: return new TenFunctionView(context, level);
            case Equation11: return new LatexFunctionElevenView(context, level);
            case Equation12: return new LatexFunctionTwelve(context, level);
            default: return new LatexFunctionThirteenView(context, level);
        }
    }

    /** True for null or "". */
    public static boolean n2(String s) {
        return s == null || s.length() == 0;
    }

    /** The keypad cards offered before any saved order: the defaults (user functions join through v2). */
    public static List<CardItem> s0(Context context, List<CardItem> defaults) {
        return defaults;
    }

    /** Whether s uses the variable var, command names (backslash and letters) left aside. */
    public static boolean S1(String s, String var) {
        return s != null && s.replaceAll("\\\\[A-Za-z]+", " ").contains(var);
    }

    /** Typing an opening bracket also types its closing one, the cursor left between them. */
    public static boolean z3() {
        return true;
    }
}
