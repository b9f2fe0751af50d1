package localserver;

import org.matheclipse.core.interfaces.IAST;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.core.interfaces.IFraction;
import org.matheclipse.core.interfaces.IInteger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the solver server's stand-in (SolverServer): reads the expression text the app sends
 * (app.util3.LatexUtils.normalizeEquation: Python-style operators such as "**", names
 * such as sin, asin, log, integrate((f),(x,(a),(b))), diff, limit, summation, CallExtra("f", ...)
 * for a user function sent in "extra") and writes it as Symja input; and writes a Symja result
 * back in that text, the form of an answer's ":origin" values.
 */
public class AppSyntax {

    /** App function name -> Symja head, for the functions that keep their arguments. */
    private static final Map<String, String> FUNCTIONS = new HashMap<>();

    static {
        String[] pairs = {"sin", "Sin", "cos", "Cos", "tan", "Tan", "cot", "Cot", "sec", "Sec",
                "csc", "Csc", "asin", "ArcSin", "acos", "ArcCos", "atan", "ArcTan", "acot", "ArcCot",
                "sinh", "Sinh", "cosh", "Cosh", "tanh", "Tanh", "asinh", "ArcSinh", "acosh", "ArcCosh",
                "atanh", "ArcTanh", "exp", "Exp", "sqrt", "Sqrt", "Abs", "Abs", "abs", "Abs",
                "factorial", "Factorial", "factorial2", "Factorial2", "gcd", "GCD", "lcm", "LCM",
                "binomial", "Binomial", "ff", "FactorialPower", "floor", "Floor", "ceiling", "Ceiling",
                "round", "Round", "sign", "Sign", "re", "Re", "im", "Im", "arg", "Arg",
                "conjugate", "Conjugate", "Max", "Max", "Min", "Min"};
        for (int i = 0; i < pairs.length; i += 2) {
            FUNCTIONS.put(pairs[i], pairs[i + 1]);
        }
    }

    /** A user function from the request's "extra": parameter names and body. */
    public static class UserFunction {
        final String[] params;
        final String body;

        public UserFunction(String[] params, String body) {
            this.params = params;
            this.body = body;
        }
    }

    private final Map<String, UserFunction> userFunctions;
    private Map<String, String> bound = new HashMap<>();
    private List<String> tokens;
    private int pos;

    public AppSyntax(Map<String, UserFunction> userFunctions) {
        this.userFunctions = userFunctions;
    }

    /** The app's expression text as Symja input; throws IllegalArgumentException if it can't be read. */
    public String toSymja(String text) {
        List<String> savedTokens = tokens;
        int savedPos = pos;
        tokens = tokenize(text);
        pos = 0;
        String result = relation();
        if (pos != tokens.size()) {
            throw new IllegalArgumentException("Unexpected '" + tokens.get(pos) + "' in " + text);
        }
        tokens = savedTokens;
        pos = savedPos;
        return result;
    }

    /** A Symja name for an app variable: Greek letters by their names (Symja writes them back as TeX letters). */
    public static String symbolName(String name) {
        return name.replace("ρ", "rho").replace("θ", "theta");
    }

    /** The app's name for a Symja symbol name. */
    public static String appName(String name) {
        return name.equals("rho") ? "ρ" : name.equals("theta") ? "θ" : name;
    }

    private static List<String> tokenize(String s) {
        List<String> list = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                    i++;
                }
            } else if (Character.isLetter(c) || c == '_') {
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
                    i++;
                }
            } else if (c == '"') {
                i = s.indexOf('"', i + 1) + 1;
                if (i == 0) {
                    throw new IllegalArgumentException("Unclosed string in " + s);
                }
            } else if (i + 1 < s.length() && (s.startsWith("**", i) || s.startsWith("==", i)
                    || s.startsWith("<=", i) || s.startsWith(">=", i) || s.startsWith("!=", i))) {
                i += 2;
            } else {
                i++;
            }
            list.add(s.substring(start, i));
        }
        return list;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private void expect(String token) {
        if (!peek().equals(token)) {
            throw new IllegalArgumentException("Expected '" + token + "' but found '" + peek() + "'");
        }
        pos++;
    }

    /** a = b, a < b, and chains such as 1 < x < 5. */
    private String relation() {
        String left = sum();
        List<String> parts = new ArrayList<>();
        while (true) {
            String op = peek();
            String symja = op.equals("=") || op.equals("==") ? "==" : op.equals("!=") ? "!="
                    : op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">=") ? op
                    : op.equals("≤") ? "<=" : op.equals("≥") ? ">=" : null;
            if (symja == null) {
                break;
            }
            pos++;
            String right = sum();
            parts.add("(" + left + ")" + symja + "(" + right + ")");
            left = right;
        }
        return parts.isEmpty() ? left : parts.size() == 1 ? parts.get(0) : String.join("&&", parts);
    }

    private String sum() {
        StringBuilder sb = new StringBuilder(term());
        while (peek().equals("+") || peek().equals("-")) {
            sb.append(tokens.get(pos++)).append(term());
        }
        return sb.toString();
    }

    private String term() {
        String left = unary();
        while (true) {
            String op = peek();
            if (op.equals("*") || op.equals("/")) {
                pos++;
                left = "(" + left + ")" + op + "(" + unary() + ")";
            } else if (op.equals("%")) {
                pos++;
                left = "Mod(" + left + "," + unary() + ")";
            } else if (startsOperand(op)) {
                // Juxtaposition multiplies, as in "2a" or "a(x+1)".
                left = "(" + left + ")*(" + unary() + ")";
            } else {
                return left;
            }
        }
    }

    private static boolean startsOperand(String token) {
        return !token.isEmpty() && (Character.isLetterOrDigit(token.charAt(0)) || token.charAt(0) == '.'
                || token.equals("(") || token.charAt(0) == '_');
    }

    private String unary() {
        if (peek().equals("-")) {
            pos++;
            return "-(" + unary() + ")";
        }
        if (peek().equals("+")) {
            pos++;
            return unary();
        }
        return power();
    }

    private String power() {
        String base = postfix();
        if (peek().equals("**") || peek().equals("^")) {
            pos++;
            return "(" + base + ")^(" + unary() + ")";
        }
        return base;
    }

    private String postfix() {
        String operand = atom();
        while (peek().equals("!")) {
            pos++;
            operand = "Factorial(" + operand + ")";
        }
        return operand;
    }

    private String atom() {
        String token = peek();
        if (token.isEmpty()) {
            throw new IllegalArgumentException("Unexpected end of input");
        }
        pos++;
        char c = token.charAt(0);
        if (Character.isDigit(c) || c == '.') {
            return number(token);
        }
        if (token.equals("(")) {
            List<String> items = list(")");
            return items.size() == 1 ? "(" + items.get(0) + ")" : "{" + String.join(",", items) + "}";
        }
        if (Character.isLetter(c) || c == '_') {
            if (peek().equals("(") && (FUNCTIONS.containsKey(token) || isSpecial(token))) {
                pos++;
                return call(token, list(")"));
            }
            return name(token);
        }
        throw new IllegalArgumentException("Unexpected '" + token + "'");
    }

    private List<String> list(String close) {
        List<String> items = new ArrayList<>();
        if (!peek().equals(close)) {
            items.add(argument());
            while (peek().equals(",")) {
                pos++;
                items.add(argument());
            }
        }
        expect(close);
        return items;
    }

    /** An argument: an expression, or the quoted name CallExtra takes. */
    private String argument() {
        if (peek().startsWith("\"")) {
            return tokens.get(pos++);
        }
        return relation();
    }

    private static boolean isSpecial(String name) {
        return name.equals("integrate") || name.equals("diff") || name.equals("limit") || name.equals("summation")
                || name.equals("product") || name.equals("log") || name.equals("ln") || name.equals("CallExtra");
    }

    private String call(String name, List<String> args) {
        switch (name) {
            case "integrate":
                return "Integrate(" + String.join(",", args) + ")";
            case "diff":
                // diff(f, x) or diff(f, x, n): the n-th derivative.
                return args.size() > 2 ? "D(" + args.get(0) + ",{" + args.get(1) + "," + args.get(2) + "})"
                        : "D(" + String.join(",", args) + ")";
            case "limit":
                return "Limit(" + args.get(0) + "," + args.get(1) + "->" + args.get(2) + ")";
            case "summation":
                return "Sum(" + String.join(",", args) + ")";
            case "product":
                return "Product(" + String.join(",", args) + ")";
            case "log":
            case "ln":
                // log(x, b) is the logarithm of x to base b.
                return args.size() > 1 ? "Log(" + args.get(1) + "," + args.get(0) + ")" : "Log(" + args.get(0) + ")";
            case "CallExtra":
                return callUserFunction(args);
            default:
                return FUNCTIONS.get(name) + "(" + String.join(",", args) + ")";
        }
    }

    /** CallExtra("f", a, b): the body of the user function f with its parameters bound to a and b. */
    private String callUserFunction(List<String> args) {
        String name = args.get(0).replace("\"", "");
        UserFunction function = userFunctions.get(name);
        if (function == null || function.params.length != args.size() - 1) {
            throw new IllegalArgumentException("Unknown function " + name);
        }
        Map<String, String> saved = bound;
        bound = new HashMap<>();
        for (int i = 0; i < function.params.length; i++) {
            bound.put(function.params[i].trim(), args.get(i + 1));
        }
        try {
            return "(" + toSymja(function.body) + ")";
        } finally {
            bound = saved;
        }
    }

    private String name(String token) {
        if (bound.containsKey(token)) {
            return "(" + bound.get(token) + ")";
        }
        switch (token) {
            case "pi":
                return "Pi";
            case "E":
                return "E";
            case "I":
                return "I";
            case "oo":
                return "Infinity";
            default:
                return symbolName(token);
        }
    }

    /** A decimal literal becomes an exact fraction: "0.25" gives "(25/100)". */
    private static String number(String token) {
        int dot = token.indexOf('.');
        if (dot < 0) {
            return token;
        }
        String digits = token.substring(0, dot) + token.substring(dot + 1);
        int decimals = token.length() - dot - 1;
        if (digits.isEmpty() || token.indexOf('.', dot + 1) >= 0) {
            throw new IllegalArgumentException("Bad number " + token);
        }
        return "(" + new BigInteger(digits) + "/" + BigInteger.TEN.pow(decimals) + ")";
    }

    /** A Symja expression in the app's expression text, e.g. "sqrt(1 - x**2)" as "sqrt((1)+(-1)*((x)**(2)))". */
    public static String toApp(IExpr e) {
        if (e.isInteger()) {
            IInteger n = (IInteger) e;
            return n.isNegative() ? "(" + n + ")" : n.toString();
        }
        if (e.isFraction()) {
            IFraction f = (IFraction) e;
            return "(" + f.numerator() + "/" + f.denominator() + ")";
        }
        if (e.isReal()) {
            return "(" + e.evalf() + ")";
        }
        if (e.isComplex() || e.isComplexNumeric()) {
            return "(" + toApp(e.re()) + "+" + toApp(e.im()) + "*I)";
        }
        if (e.isSymbol()) {
            String name = e.toString();
            return name.equals("Pi") ? "pi" : name.equals("Infinity") ? "oo" : appName(name);
        }
        IAST ast = (IAST) e;
        if (ast.isPlus() || ast.isTimes()) {
            List<String> parts = new ArrayList<>();
            for (IExpr arg : ast) {
                parts.add("(" + toApp(arg) + ")");
            }
            return String.join(ast.isPlus() ? "+" : "*", parts);
        }
        if (ast.isPower()) {
            if (ast.base().toString().equals("E")) {
                return "exp(" + toApp(ast.exponent()) + ")";
            }
            if (ast.exponent().toString().equals("1/2")) {
                return "sqrt(" + toApp(ast.base()) + ")";
            }
            return "(" + toApp(ast.base()) + ")**(" + toApp(ast.exponent()) + ")";
        }
        String head = ast.head().toString();
        String name = head.equals("Log") ? "log" : null;
        for (Map.Entry<String, String> entry : FUNCTIONS.entrySet()) {
            if (name == null && entry.getValue().equals(head) && Character.isLowerCase(entry.getKey().charAt(0))) {
                name = entry.getKey();
            }
        }
        if (name == null) {
            throw new IllegalArgumentException("No app name for " + head);
        }
        List<String> args = new ArrayList<>();
        for (IExpr arg : ast) {
            args.add(toApp(arg));
        }
        return name + "(" + String.join(",", args) + ")";
    }
}
