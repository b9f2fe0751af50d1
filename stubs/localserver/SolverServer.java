package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.expression.S;
import org.matheclipse.core.form.tex.TeXFormFactory;
import org.matheclipse.core.interfaces.IAST;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.core.parser.ExprParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's solver server (app.util3.EncryptedPostTask posts to it from
 * FunctionSolveActivity and from ScienceFragment's draw action). It reads the request as the app
 * encrypts it (form fields "key", the AES key RSA-encrypted with the app's public key, and
 * "paramd", the form parameters AES-encrypted with it), does the work with Symja, and answers
 * {"ret", "key", "data"} as the app's Helpers.decryptSolverKey/Helpers.decryptWithAes decrypt it: "key" RSA-encrypted with the servers'
 * private key (ServerKeys) opens to {"value": AES key}, which opens "data", the JSON answer
 * {"code", "message", "data", "steps", "evalf"} ("code" "0" when solved).
 * <p>
 * /auth/api/solveEquation: "equations" (";" between them, "=" or an inequality sign in each),
 * "variables" (";" between them), "flag": bit 1 adds decimal values (":evalf"), bit 2 keeps real
 * solutions only, bit 1024 (the plot) solves each equation alone for the first of y, x, ρ, θ it
 * holds and tags each answer with the equation's "idx". "data" is a list with one object per
 * solution (variable -> TeX value, variable + ":origin" -> the value in the app's expression text).
 * /auth/api/handleExpr: "expression" and "method" factor, expand or evalf (evaluate: integrals,
 * derivatives, limits); "data" is the TeX result, "evalf" its decimal value.
 */
public class SolverServer implements HttpHandler {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, String> RELATIONS = new HashMap<>();

    static {
        RELATIONS.put("Less", "<");
        RELATIONS.put("Greater", ">");
        RELATIONS.put("LessEqual", "\\leq ");
        RELATIONS.put("GreaterEqual", "\\geq ");
    }

    private ExprEvaluator evaluator;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // "key" and "paramd" are URL-safe Base64, which URL-decoding leaves as it is.
            Map<String, String> form = UpdateServer.form(exchange);
            String key = ServerKeys.decrypt(form.get("key"));
            Map<String, String> params = UpdateServer.form(aes(Cipher.DECRYPT_MODE, key, form.get("paramd")));
            JSONObject answer;
            try {
                evaluator = new ExprEvaluator();
                answer = exchange.getRequestURI().getPath().endsWith("/solveEquation")
                        ? solveEquation(params) : handleExpr(params);
            } catch (RuntimeException e) {
                // Input that can't be read, or that Symja can't solve: the app shows its failure message.
                answer = new JSONObject().put("code", "1").put("message", String.valueOf(e.getMessage())).put("data", "");
            }
            String answerKey = randomKey();
            JSONObject reply = new JSONObject().put("ret", 0)
                    .put("key", ServerKeys.encrypt(new JSONObject().put("value", answerKey).toString()))
                    .put("data", aes(Cipher.ENCRYPT_MODE, answerKey, answer.toString()));
            ConfigServer.send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ConfigServer.send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject solveEquation(Map<String, String> params) throws Exception {
        int flag = Integer.parseInt(params.getOrDefault("flag", "0"));
        AppSyntax syntax = new AppSyntax(userFunctions(params.get("extra")));
        List<IExpr> equations = new ArrayList<>();
        for (String equation : params.getOrDefault("equations", "").split(";")) {
            if (!equation.trim().isEmpty()) {
                equations.add(eval(syntax.toSymja(equation)));
            }
        }
        List<String> variables = new ArrayList<>();
        for (String variable : params.getOrDefault("variables", "").split(";")) {
            if (!variable.trim().isEmpty()) {
                variables.add(AppSyntax.symbolName(variable.trim()));
            }
        }
        boolean reals = (flag & 2) != 0;
        boolean decimals = (flag & 1) != 0;
        if ((flag & 1024) != 0) {
            return answer(plot(equations, reals), null, null);
        }
        for (int i = 0; i < equations.size(); i++) {
            if (isInequality(equations.get(i))) {
                return inequalities(equations, variables);
            }
            if (equations.get(i).isFalse()) {
                // A contradiction such as x^2+1=x^2: no solutions.
                return answer(new JSONArray(), null, null);
            }
            if (equations.get(i).isTrue() && equations.size() == 1) {
                // An identity such as x+1=x+1 holds for every real value of its variables.
                JSONObject every = new JSONObject();
                for (String variable : variables) {
                    every.put(AppSyntax.appName(variable), "\\mathbb{R}");
                }
                return answer(new JSONArray().put(every), null, null);
            }
            if (!equations.get(i).isAST(S.Equal, 3)) {
                // An expression without "=" is taken as equal to 0.
                equations.set(i, eval("(" + equations.get(i) + ")==0"));
            }
        }
        return equations(equations, variables, reals, decimals);
    }

    /** Solve for the variables: one object per solution, and the steps that lead there. */
    private JSONObject equations(List<IExpr> equations, List<String> variables, boolean reals, boolean decimals) throws Exception {
        if (variables.isEmpty()) {
            for (IExpr v : (IAST) eval("Variables({" + join(equations) + "})")) {
                variables.add(v.toString());
            }
        }
        IExpr solutions = eval("Solve({" + join(equations) + "},{" + String.join(",", variables) + "})");
        if (!solutions.isList()) {
            throw new IllegalArgumentException("Symja can't solve " + equations);
        }
        JSONArray data = new JSONArray();
        JSONArray results = new JSONArray();
        for (IExpr solution : (IAST) solutions) {
            if (reals && !isReal(solution)) {
                continue;
            }
            JSONObject item = new JSONObject();
            List<String> parts = new ArrayList<>();
            for (IExpr rule : (IAST) solution) {
                String name = AppSyntax.appName(rule.first().toString());
                put(item, name, rule.second(), decimals);
                parts.add(tex(rule.first()) + "=" + tex(rule.second()));
            }
            data.put(item);
            results.put(String.join(",\\ ", parts));
        }
        JSONArray steps = new JSONArray();
        JSONArray moved = new JSONArray();
        List<IExpr> sides = new ArrayList<>();
        for (IExpr equation : equations) {
            IExpr side = eval("Together((" + equation.first() + ")-(" + equation.second() + "))");
            sides.add(side);
            moved.put(tex(side) + "=0");
        }
        steps.put(step("Move every term to one side", moved, "group"));
        if (sides.size() == 1 && variables.size() == 1) {
            IExpr factored = eval("Factor(" + sides.get(0) + ")");
            if (!factored.equals(sides.get(0))) {
                steps.put(step("Factor", tex(factored) + "=0", ""));
            }
        }
        if (results.length() > 0) {
            steps.put(step("Solutions", results, "or"));
        }
        return answer(data, steps, null);
    }

    /**
     * Inequalities in one variable: the real points where a side changes sign (the roots of its
     * numerator and denominator) cut the line into pieces; each piece and point is tested, and the
     * runs that hold become ranges, one object per range.
     */
    private JSONObject inequalities(List<IExpr> inequalities, List<String> variables) throws Exception {
        if (variables.size() != 1) {
            throw new IllegalArgumentException("Inequalities are solved in one variable");
        }
        String x = variables.get(0);
        List<IExpr> sides = new ArrayList<>();
        List<String> relations = new ArrayList<>();
        JSONArray moved = new JSONArray();
        List<IExpr> points = new ArrayList<>();
        for (IExpr inequality : inequalities) {
            IExpr side = eval("Together((" + inequality.first() + ")-(" + inequality.second() + "))");
            String relation = ((IAST) inequality).head().toString();
            sides.add(side);
            relations.add(relation);
            moved.put(tex(side) + RELATIONS.get(relation) + "0");
            for (String part : new String[]{"Numerator", "Denominator"}) {
                IExpr roots = eval("Solve(" + part + "(" + side + ")==0," + x + ",Reals)");
                if (!roots.isList()) {
                    throw new IllegalArgumentException("Symja can't find the roots of " + side);
                }
                for (IExpr root : (IAST) roots) {
                    IExpr value = ((IAST) root).arg1().second();
                    if (points.stream().noneMatch(p -> p.equals(value))) {
                        points.add(value);
                    }
                }
            }
        }
        points.sort((a, b) -> Double.compare(a.evalf(), b.evalf()));
        // Pieces in order: the open interval before points[0], points[0], the next interval, ...
        int pieceCount = 2 * points.size() + 1;
        boolean[] holds = new boolean[pieceCount];
        for (int i = 0; i < pieceCount; i++) {
            IExpr at;
            if (i % 2 == 1) {
                at = points.get(i / 2);
            } else if (points.isEmpty()) {
                at = eval("0");
            } else if (i == 0) {
                at = eval(points.get(0) + "-1");
            } else if (i == pieceCount - 1) {
                at = eval(points.get(points.size() - 1) + "+1");
            } else {
                at = eval("(" + points.get(i / 2 - 1) + "+" + points.get(i / 2) + ")/2");
            }
            holds[i] = true;
            for (int k = 0; k < sides.size(); k++) {
                IExpr value = eval("ReplaceAll(" + relations.get(k) + "(" + sides.get(k) + ",0)," + x + "->(" + at + "))");
                holds[i] &= value.isTrue();
            }
        }
        JSONArray data = new JSONArray();
        JSONArray ranges = new JSONArray();
        String name = tex(eval(x));
        for (int i = 0; i < pieceCount; i++) {
            if (!holds[i]) {
                continue;
            }
            int end = i;
            while (end + 1 < pieceCount && holds[end + 1]) {
                end++;
            }
            // A run starts after the point before piece i (taken in when i is that point) and ends
            // before the point after piece end (taken in when end is that point).
            String lower = i == 0 ? null : tex(points.get((i - 1) / 2));
            String upper = end == pieceCount - 1 ? null : tex(points.get(end / 2));
            String range;
            if (i == end && i % 2 == 1) {
                range = name + "=" + lower;
            } else if (lower != null && upper != null) {
                range = lower + (i % 2 == 1 ? "\\leq " : "<") + name + (end % 2 == 1 ? "\\leq " : "<") + upper;
            } else if (lower != null) {
                range = name + (i % 2 == 1 ? "\\geq " : ">") + lower;
            } else if (upper != null) {
                range = name + (end % 2 == 1 ? "\\leq " : "<") + upper;
            } else {
                range = name + "\\in\\mathbb{R}";
            }
            data.put(new JSONObject().put(AppSyntax.appName(x), range));
            ranges.put(range);
            i = end;
        }
        JSONArray steps = new JSONArray();
        steps.put(step("Move every term to one side", moved, "and"));
        if (!points.isEmpty()) {
            JSONArray critical = new JSONArray();
            for (IExpr point : points) {
                critical.put(name + "=" + tex(point));
            }
            steps.put(step("Points where a side is zero or undefined", critical, "or"));
        }
        if (ranges.length() > 0) {
            steps.put(step("Solution", ranges, "or"));
        }
        return answer(data, steps, null);
    }

    /** For the plot: each equation solved for the first of y, x, ρ, θ it holds; an expression is y itself. */
    private JSONArray plot(List<IExpr> equations, boolean reals) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < equations.size(); i++) {
            IExpr equation = equations.get(i);
            if (!equation.isAST(S.Equal, 3)) {
                data.put(put(new JSONObject().put("idx", i), "y", equation, false));
                continue;
            }
            for (String v : new String[]{"y", "x", "rho", "theta"}) {
                if (equation.isFree(eval(v))) {
                    continue;
                }
                IExpr solutions = eval("Solve(" + equation + "," + v + ")");
                if (solutions.isList()) {
                    for (IExpr solution : (IAST) solutions) {
                        if (reals && !isReal(solution)) {
                            continue;
                        }
                        data.put(put(new JSONObject().put("idx", i), AppSyntax.appName(v), ((IAST) solution).arg1().second(), false));
                    }
                }
                break;
            }
        }
        return data;
    }

    private JSONObject handleExpr(Map<String, String> params) throws Exception {
        String expression = new AppSyntax(userFunctions(params.get("extra"))).toSymja(params.getOrDefault("expression", ""));
        String method = params.getOrDefault("method", "evalf");
        IExpr result = eval(method.equals("factor") ? "Factor(Together(" + expression + "))"
                : method.equals("expand") ? "Expand(" + expression + ")" : expression);
        for (String head : new String[]{"Integrate", "D", "Limit", "Sum", "Product", "Solve"}) {
            if (!result.isFree(eval(head))) {
                throw new IllegalArgumentException("Symja can't evaluate " + result);
            }
        }
        String evalf = result.isNumericFunction() && !result.isInteger() ? tex(eval("N(" + result + ")")) : null;
        return answer(tex(result), null, evalf);
    }

    private static JSONObject answer(Object data, JSONArray steps, String evalf) throws Exception {
        JSONObject answer = new JSONObject().put("code", "0").put("message", "").put("data", data);
        if (steps != null) {
            answer.put("steps", steps);
        }
        if (evalf != null) {
            answer.put("evalf", evalf);
        }
        return answer;
    }

    private static JSONObject step(String label, Object exp, String dtype) throws Exception {
        return new JSONObject().put("label", label).put("exp", exp).put("dtype", dtype);
    }

    /** name -> TeX value, name:origin -> the value in the app's text, name:evalf -> its decimal value. */
    private JSONObject put(JSONObject item, String name, IExpr value, boolean decimals) throws Exception {
        item.put(name, tex(value));
        try {
            item.put(name + ":origin", AppSyntax.toApp(value));
        } catch (IllegalArgumentException e) {
            // A value with a function the app's text has no name for goes without ":origin".
        }
        if (decimals && value.isNumericFunction() && !value.isInteger()) {
            item.put(name + ":evalf", tex(eval("N(" + value + ")")));
        }
        return item;
    }

    /**
     * False when a value holds a complex number ("Solve(..., Reals)" would also drop the values
     * that hold other variables, which the plot needs).
     */
    private static boolean isReal(IExpr solution) {
        return solution.isFree(e -> e.isComplex() || e.isComplexNumeric(), true);
    }

    private static boolean isInequality(IExpr e) {
        return e.isAST(S.Less, 3) || e.isAST(S.Greater, 3) || e.isAST(S.LessEqual, 3) || e.isAST(S.GreaterEqual, 3);
    }

    private IExpr eval(String symja) {
        return evaluator.eval(new ExprParser(evaluator.getEvalEngine(), true).parse(symja));
    }

    private static String tex(IExpr e) {
        StringBuilder sb = new StringBuilder();
        new TeXFormFactory().convert(sb, e, 0);
        return sb.toString().trim();
    }

    private static String join(List<IExpr> list) {
        List<String> parts = new ArrayList<>();
        for (IExpr e : list) {
            parts.add(e.toString());
        }
        return String.join(",", parts);
    }

    /** The user functions of "extra": {"func":[{"name":"f","p":"a,b","e":"a**2+b"}, ...]}. */
    private static Map<String, AppSyntax.UserFunction> userFunctions(String extra) throws Exception {
        Map<String, AppSyntax.UserFunction> functions = new HashMap<>();
        if (extra != null && extra.startsWith("{")) {
            JSONArray list = new JSONObject(extra).optJSONArray("func");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject f = list.getJSONObject(i);
                functions.put(f.getString("name"), new AppSyntax.UserFunction(f.getString("p").split(","), f.getString("e")));
            }
        }
        return functions;
    }

    /** AES (ECB, PKCS#5 padding) with a 16-character key, the data as URL-safe Base64, as the app's Helpers.encryptWithAes/Helpers.decryptWithAes. */
    private static String aes(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getUrlEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
