/*
 * Evaluates calculator input in three ways and turns the results into display text. The shared
 * Symja engine serves testExprSymja and calculateWithSymja, which pass their results to
 * convertResult. The precedence-stack evaluator evaluateWithVars works with applyOperator and
 * markFlags, and calculate wraps it. The postfix double evaluator calculateSimple reads what
 * normalizeInput and toPostfix produce, and parseNumber reads its numbers. User functions are
 * registered by store7F in three engines, removed by removeFunction, and exported by
 * buildFunctionsJson after buildDependencyTree has rejected self calls and mutual calls. Timeout,
 * decimal places, angle setting and stored functions come from MyApplication.instance at call
 * time, and the static engine and showTips flag are shared by all callers.
 */
package com.zalridor.practice.supercalculatorjava.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import app.calc.engine.FilterOptions;
import app.calc.engine.Holder;
import app.calendar.model.CharCell;
import app.calendar.model.Formula;
import app.common.FormulaUtils;
import app.util.Helpers;
import app.util.StringHelpers;
import app.util3.Arithmetic;
import app.util3.LatexUtils;
import app.util3.StringPairHandler;

import com.xmovlot.studentcomputers1.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import mathcore.builtin.UserFunctionEvaluator;
import mathcore.symbols.SymbolTable;
import mathlib.eval.Evaluator;
import mathlib.eval.numeric.NumericEngine;

import org.hipparchus.fraction.BigFraction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.matheclipse.core.convert.VariablesSet;
import org.matheclipse.core.eval.EvalControlledCallable;
import org.matheclipse.core.eval.EvalEngine;
import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.expression.AST0;
import org.matheclipse.core.expression.AbstractFractionSym;
import org.matheclipse.core.expression.AbstractIntegerSym;
import org.matheclipse.core.expression.BuiltInSymbol;
import org.matheclipse.core.expression.F;
import org.matheclipse.core.expression.IntegerSym;
import org.matheclipse.core.expression.Num;
import org.matheclipse.core.interfaces.IAST;
import org.matheclipse.core.interfaces.IComplex;
import org.matheclipse.core.interfaces.IComplexNum;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.core.interfaces.IRational;
import org.matheclipse.parser.client.ast.ASTNode;

/**
 * Every member is static and the class's own code never creates an instance; the shared state
 * lives in the static fields below.
 */
public class CalculatorMethod {

    /**
     * Receives every diagnostic message of this class as a tag and a text: "lzhw" on the Symja
     * path and "zxr" in the hand-written evaluators. It is public and not final, so another
     * TagLogger can be put in its place.
     */
    public static LatexUtils.TagLogger<String, String> logger = StringPairHandler.INSTANCE;
    /**
     * Written by evaluateWithVars on entry and again before its checks, and read only by showTip.
     * It therefore decides whether the error tips of the latest evaluateWithVars call appear as
     * Toasts, and nested calls for sums and products pass the same value along.
     */
    public static boolean showTips;

    /**
     * One evaluator shared by testExprSymja, calculateWithSymja, convertResult and store7F.
     * Functions defined through store7F live in its EvalEngine, so later evaluations on this
     * engine can call them.
     */
    public static final ExprEvaluator engine = new ExprEvaluator(true, (short) 0);

    // decimal numbers inside an expression
    public static final Pattern DECIMAL_PATTERN = Pattern.compile("(\\d*\\.\\d+)");

    /**
     * Reports whether strExpr, after LaTeX conversion, evaluates to a non-null result. On success
     * it replaces the content of outStrResult with the variables Symja finds in that result. Any
     * exception is logged and gives false, and outStrResult then keeps what it held before,
     * because it is cleared only after evaluation succeeded.
     */
    static public boolean testExprSymja(String strExpr, List<String> outStrResult) {
        // Read on every call, so a changed timeout setting applies to the next evaluation; the
        // value is taken as seconds.
        int DEFAULT_TIMEOUT = MyApplication.instance.getTimeout();
        IExpr resultExpr = null;
        IAST output;
        try {
            strExpr = LatexUtils.toExpression(strExpr);
            // A fresh callback is built for each call around the shared engine's EvalEngine and
            // handed to evaluateWithTimeout.
            EvalControlledCallable callback = new EvalControlledCallable(engine.getEvalEngine());
            resultExpr = engine.evaluateWithTimeout(strExpr, DEFAULT_TIMEOUT, TimeUnit.SECONDS, true, callback);
            output = VariablesSet.getVariables(resultExpr);
            logger.log("lzhw", output.toString());
            if (null != outStrResult) {
                outStrResult.clear();
                // Starts at 1 because element 0 of a Symja IAST is its head, not one of the
                // variables.
                for (int i = 1; i < output.size(); i++) {
                    outStrResult.add(output.get(i).toString());
                }
            }
            return null != resultExpr;
        } catch (Exception e) {
            logger.log("lzhw", "testExprSymja ex:" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Evaluates strExpr with evaluateWithVars (no variables) and formats the value; null means
     * that evaluation failed, after a tip if ifTip is set. Integers print in full and other values
     * go through formatDouble with the decimal length from the settings. NaN and infinite doubles
     * print as Double.toString gives them, for example "NaN" or "Infinity". An integer longer than
     * FRAC_MAX_SIZE bits raises ArithmeticException with the localized maximum-value message.
     */
    public static String calculate(String strExpr, boolean ifTip, List<String> lstLatex) {
        Pair<Integer, Number> result = CalculatorMethod.evaluateWithVars(strExpr, ifTip, Collections.<String, Number>emptyMap());
        if (result != null) {
            Number num = result.second;
            int reminder = result.first;

            Context context = MyApplication.instance;
            // A BigFraction with denominator 1 becomes its BigInteger numerator so that it prints
            // as an integer, e.g. 4/1 gives "4". Any other fraction, such as 1/3, is turned into a
            // double before formatting.
            if (num instanceof BigFraction) {
                BigFraction fraction = (BigFraction) num;
                if (BigInteger.ONE.equals(fraction.getDenominator())) {
                    num = fraction.getNumerator();
                } else {
                    num = num.doubleValue();
                }
            }
            if (num instanceof Double) {
                // handle NaN and infinity
                if (Double.isNaN((Double) num) || Double.isInfinite((Double) num)) {
                    return Double.toString((Double) num);
                }
            }
            int length = MyApplication.instance.getDecimalLength();
            int angleType = MyApplication.instance.getAngleResult();
            logger.log("zxr", "retNum===" + num);
            String strResult;
            // Arithmetic.isInteger picks this branch. Only BigInteger values pass the bit-length
            // check; other integer types are converted by toBigInteger2 and printed directly.
            if (Arithmetic.isInteger(num)) {
                if ((num instanceof BigInteger) && isTooLarge((BigInteger) num)) {
                    throw new ArithmeticException(context.getString(R.string.cal_err_max));
                }
                // 显示大整数结果
                strResult = Arithmetic.toBigInteger2(num).toString();
            } else if (num instanceof BigFraction) {
                // Fraction is exact and no rounding.
                strResult = num.toString();
            } else {
                // Example: 2.5 with a decimal length of 4 reaches formatDouble and, under the
                // default double_format setting, prints as "2.5".
                strResult = formatDouble(num.doubleValue(), length);
            }
            reminder = reminder & 1;
            logger.log("zxr", "result===" + strResult);
            return strResult;
        }

        return null;
    }


    /**
     * Evaluates strExpr with the shared Symja engine and returns the display string built by
     * convertResult; lstLatex receives the alternative LaTeX renderings. FLAG bit 2 asks
     * convertResult for 15 decimal places. Unlike testExprSymja, exceptions from evaluation or
     * parsing reach the caller. A null result becomes an ArithmeticException with the localized
     * expression-error text.
     */
    static public String calculateWithSymja(String strExpr, int FLAG, int DEFAULT_TIMEOUT, List<String> lstLatex) {
        // bit 1: the input is LaTeX and has to be converted first
        if ((FLAG & 1) != 0) {
            strExpr = LatexUtils.toExpression(strExpr);
        }

        logger.log("lzhw", "calculatorWithSymjaAct: " + strExpr);
        // Start time for the logged evaluation duration. curTime is taken again before conversion,
        // so the two phases are timed separately.
        long curTime = System.currentTimeMillis();
        IExpr result = null;
        EvalControlledCallable callback = new EvalControlledCallable(engine.getEvalEngine());
        result = engine.evaluateWithTimeout(strExpr, DEFAULT_TIMEOUT, TimeUnit.SECONDS, true, callback);
        logger.log("lzhw", "calculatorWithSymjaAct cal time:" + (System.currentTimeMillis() - curTime));
        Context context = MyApplication.instance;
        if (result == null) {
            throw new ArithmeticException(context.getString(R.string.cal_err_err_expr));
        }
        curTime = System.currentTimeMillis();
        // parse the input once more to inspect its form
        IExpr input = null;
        if (strExpr != null) {
            // The input is parsed once more, after EvalEngine.setReset on the shared engine. This
            // lets convertResult inspect the form that was typed as well as the evaluated value;
            // when strExpr is null, input stays null.
            EvalEngine.setReset(engine.getEvalEngine());
            input = engine.getEvalEngine().parse(strExpr);
        }
        // The parsed input goes into convertResult's third parameter and the evaluated value into
        // its fourth. convertResult tests the first with FormulaUtils.isNumericExpr and formats
        // the second.
        String strResult = convertResult(engine, FLAG, input, result, lstLatex);
        logger.log("lzhw", "calculatorWithSymjaAct convert result time:" + (System.currentTimeMillis() - curTime));
        return strResult;
    }

    // re-use object on every call
    public static final Double ZERO = 0.0;
    /**
     * Largest bit length an integer result may have in calculate. isTooLarge compares
     * BigInteger.bitLength against it, so 2^500000, with 500001 bits, is rejected.
     */
    private final static int FRAC_MAX_SIZE = 500000;
    /**
     * Capacity of the operand, flag and operator arrays in evaluateWithVars; an expression is
     * expected to need no more than 500 entries in any of them.
     */
    private final static int SIZE= 500;

    /**
     *  reset decimal format string, return the format string
     */
    public static DecimalFormat createDecimalFormat(int length) {
        // Builds the pattern "#." followed by length '#' signs and "E00". Length 3 gives
        // "#.###E00": at most three fraction digits, trailing zeros dropped, and an exponent of at
        // least two digits. formatDouble uses it through formatSafely whenever it chooses
        // scientific form.
        StringBuilder decimalFormat = new StringBuilder("#.");
        for (int i = 0; i < length; i++)
            decimalFormat.append("#");
        decimalFormat.append("E00");
        return new DecimalFormat(decimalFormat.toString());
    }

    /**
     * thrown when user functions call themselves
     */
    public static class UserFuncCallException extends ArithmeticException {
        /**
         * Unchecked, because it extends ArithmeticException. buildDependencyTree throws it with a
         * localized message when a user function calls itself directly or calls any function above
         * it in the tree.
         */
        public UserFuncCallException(String message) {
            super(message);
        }
    }

    /**
     * dependency tree node
     */
    public static class DependencyNode {
        /**
         * One user function in the call tree of buildDependencyTree. The root has an empty name
         * and depth 0, and each child is one level deeper. Parent links lead back to the root so
         * that a node's ancestors can be checked for cycles; children are appended after
         * construction.
         */
        public int depth;
        public String name;
        public List<DependencyNode> children = new ArrayList<>();
        public DependencyNode parent;

        public DependencyNode(int depth, String name, Set<String> tokens, DependencyNode parent) {
            this.depth = depth;
            this.name = name;
            this.parent = parent;
        }
    }

    /**
     * function name with its dependency depth, ordered by depth and then name
     */
    public static class NameCount implements Comparable {
        /**
         * Sort key for buildFunctionsJson, compared by count first and then by name, with a null
         * name first. Example: ("b",1) sorts before ("a",2) because the count decides, and ("a",1)
         * sorts before ("b",1).
         */
        public String name;
        public int count;

        public NameCount(String name, int count) {
            this.name = name;
            this.count = count;
        }

        @Override
        public int compareTo(Object o) {
            // The raw Comparable forces a cast, so comparing with anything other than a NameCount
            // throws ClassCastException.
            NameCount other = (NameCount) o;
            int compare;
            if (count != other.count) {
                compare = Integer.compare(count, other.count);
            } else if (Objects.equals(name, other.name)) {
                compare = 0;
            } else if (name == null) {
                compare = -1;
            } else {
                compare = other.name == null ? 1 : name.compareTo(other.name);
            }
            return compare;
        }
    }

    /**
     * builds a JSON description of all user functions the equation depends on
     */
    public static String buildFunctionsJson(String equation, boolean useRad) throws JSONException {
        // Produces {"func":[...]} for every user function the equation reaches directly or
        // indirectly, each as name, comma-joined parameters "p" and toExpressionSimple expression
        // "e". The root node stands for the equation itself, and its empty name keeps
        // collectDependencies from recording it. Each function keeps its deepest depth, and the
        // list is written from the deepest down, so a callee precedes its callers. Example: if the
        // equation calls f and f calls g, g has depth 2 and f depth 1, giving g then f.
        DependencyNode root = buildDependencyTree("", equation, 0, useRad, null);
        HashMap<String, Integer> functions = new HashMap<>();
        collectDependencies(root, functions);
        ArrayList<NameCount> sorted = new ArrayList<>();
        for (HashMap.Entry<String, Integer> climb : functions.entrySet()) {
            sorted.add(new NameCount(climb.getKey(), climb.getValue()));
        }
        Collections.sort(sorted);
        JSONArray a = new JSONArray();
        Formula f;
        // Walks the ascending list backwards: from the highest depth to the lowest, and within
        // equal depths in reverse name order.
        for (int i = sorted.size() - 1; i >= 0; i--) {
            NameCount nc = sorted.get(i);
            // Each name here came from a non-null queryUserFunction result in buildDependencyTree,
            // so the lookup is expected to find the function again.
            f = MyApplication.instance.queryUserFunction(nc.name);
            ArrayList<String> lstParams = new ArrayList<>();
            String equ = f.bindParameters(lstParams);
            String[] parameters = lstParams.toArray(new String[0]);
            equ = LatexUtils.toExpressionSimple(equ, useRad);
            JSONObject item = new JSONObject().put("name", f.title);
            // The first parameter starts the joined list, so each listed function must have at
            // least one parameter; with none, parameters[0] throws ArrayIndexOutOfBoundsException.
            StringBuffer params = new StringBuffer(parameters[0]);
            int length = parameters.length;
            for (int j = 1; j < length; j++) {
                params.append(",");
                params.append(parameters[j]);
            }
            a.put(item.put("p", params.toString()).put("e", equ));
        }
        JSONObject b = new JSONObject();
        b.put("func", a);
        return b.toString().replaceAll("\n", "");
    }


    /**
     * collect depend of function, the highest order value is finally chosen
     */
    public static void collectDependencies(DependencyNode n, Map<String, Integer> results) {
        // Depth-first walk that records each non-empty node name with the largest depth seen for
        // it. A function reached at depth 1 and again at depth 3 ends with 3, and duplicates at
        // lower depths never overwrite a higher one.
        if (!TextUtils.isEmpty(n.name)){
            if (!results.containsKey(n.name) || results.get(n.name) < n.depth) {
                results.put(n.name, n.depth);
            }
        }
        for (DependencyNode child : n.children) {
            collectDependencies(child, results);
        }
    }

    /**
     * build function dependency tree
     * @param name, function name
     * @param equ, equation of this function
     * @param depth, depth of this node in the tree
     * @param useRad, use rad or angle
     * @param parent, dependency tree parent node
     */
    public static DependencyNode buildDependencyTree(String name, String equ, int depth,  boolean useRad,  DependencyNode parent) {
        // Collects the functions that equ calls through LatexUtils.toExpressionWith and rejects a
        // call of the node's own name or of any ancestor's name. It then recurses for every token
        // that queryUserFunction knows, using that function's notes as the equation and radians
        // off. Tokens with no stored user function get no node. A cycle is rejected before
        // recursing into it: if f calls g and g calls f, building g's node sees f among its
        // ancestors and throws.
        Set< String> tokens = new TreeSet<>();
        // tokens collects all functions called by the equation
        LatexUtils.toExpressionWith(equ, useRad, tokens);

        // The node is created before the ancestor loop below, because that loop moves the parent
        // parameter up to null; created afterwards, the node would lose its link.
        DependencyNode node = new DependencyNode(depth, name, tokens, parent);

        if (!tokens.isEmpty()) {
            if (!TextUtils.isEmpty(name) && tokens.contains(name))
                throw new UserFuncCallException("\u51fd\u6570" + name + "\u8c03\u7528\u81ea\u8eab");
            // Visits every ancestor up to the root; the root's empty name is skipped by the
            // isEmpty test.
            while (null != parent) {
                if (!TextUtils.isEmpty(parent.name) && tokens.contains(parent.name))
                    throw new UserFuncCallException("\u51fd\u6570\u5d4c\u5957\u8c03\u7528");
                parent = parent.parent;
            }
            for (String token : tokens) {
                Formula f = MyApplication.instance.queryUserFunction(token);
                if (null == f) continue;
                // Children are built with this node as parent, so their own ancestor check covers
                // this function and everything above it.
                DependencyNode child = buildDependencyTree(token, f.notes, depth + 1, false, node);
                node.children.add(child);
            }
        }
        return node;
    }

    /**
     * converts LaTeX-like commands and constants of the user expression into the internal operator symbols
     * and inserts the implicit multiplications
     */
    @SneakyThrows
    public static String normalizeInput(String equation) {
        // Rewrites typed input into the form toPostfix reads. It removes spaces, turns LaTeX-style
        // commands into one-character operators and makes implicit products explicit. It replaces
        // the two constant characters with the digits of Math.PI and Math.E and maps four
        // alternative operator characters to + - * and /. Products with a constant are made
        // explicit while the constant is still one character; afterwards a "2" before it would
        // merge into one number such as 23.14159.... The constant-pair rule runs twice because
        // replaceAll skips overlapping matches: three constants in a row get both '*' only on the
        // second pass.
        equation = equation.replaceAll(" ", "")
                .replaceAll("\\\\integ", "\u222b").replaceAll("\\\\sum", "\u2211").replaceAll("\\\\sqrt", "\u221a").replaceAll("\\\\frac", "\u25ac").replaceAll("\\\\equa1", "")
                .replaceAll("\\\\abs", "\u2016").replaceAll("\\\\power", "\u207f").replaceAll("\\\\log", "\u33d2").replaceAll("\\\\ln", "\u33d1").replaceAll("\\\\factorial", "!")
                .replaceAll("\\\\arcsin", "\u0160").replaceAll("\\\\arccos", "\u00c7").replaceAll("\\\\arctan", "\u03a4").replaceAll("\\\\sin", "\u0161").replaceAll("\\\\cos", "\u00e7").replaceAll("\\\\tan", "\u03a5")
                .replaceAll("\\\\lcm", "\u041c").replaceAll("\\\\gcd", "\u3141").replaceAll("mod", "\u2223").replaceAll("\\\\C", "\u0421").replaceAll("\\\\A", "\u0410")
                .replaceAll("([0-9.])\u03c0", "$1*\u03c0").replaceAll("\u03c0([0-9.])", "\u03c0*$1").replaceAll("([0-9.])\u03b5", "$1*\u03b5").replaceAll("\u03b5([0-9.])", "\u03b5*$1").replaceAll("(\u03b5|\u03c0|%)(\u03b5|\u03c0)", "$1*$2").replaceAll("(\u03b5|\u03c0|%)(\u03b5|\u03c0)", "$1*$2")
                .replaceAll("\u03c0", String.valueOf(Math.PI)).replaceAll("\u03b5", String.valueOf(Math.E))
                .replaceAll("([0-9.])%([0-9.])", "$1%*$2")
                .replaceAll("([0-9.]|\\}|\\))([\u221a\u25ac\u2016\u207f\u33d2\u33d1!\u0161\u00e7\u03a5\u0160\u00c7\u03a4\u041c\u3141\u0421\u0410])", "$1*$2")
                .replaceAll("([%\u221a\u25ac\u222b\u2211\u2016\u207f\u33d2\u33d1!\u0161\u00e7\u03a5\u0160\u00c7\u03a4\u041c\u3141\u0421\u0410])([\u221a\u25ac\u2016\u207f\u33d2\u33d1!\u0161\u00e7\u03a5\u222b\u2211\u0160\u00c7\u03a4\u041c\u3141\u0421\u0410%])", "$1*$2")
                .replaceAll("\\}([0-9.\\(])", "}*$1")
                .replaceAll("([0-9.]|\\))(x|y|X|Y)", "$1*$2").replaceAll("(X|Y|x|y)([0-9.]|\\()", "$1*$2").replaceAll("\uff0b", "+").replaceAll("\uff0d", "-").replaceAll("\u00d7", "*").replaceAll("\u00f7", "/");
        // 判断分隔符是否连续出现，连续出现报错
        String regx = "(.*([+*/\u2223][+*/\u2223])+.*|.*([\\-][\\-+*/\u2223])+.*)";
        if (Pattern.matches(regx, equation)) {
            throw new Exception("\u8fd0\u7b97\u7b26\u5806\u79ef\u65e0\u6cd5\u8bc6\u522b");
        }
        // 判断角度单位前是否是数字
        regx = ".*([-+*/\u2223][\u00b0\\'\\\"])+.*";
        // Example: "3+°" fails this test. The next test rejects a unit directly after an opening
        // bracket, as in "(°".
        if (Pattern.matches(regx, equation)) {
            throw new Exception("\u65e0\u6cd5\u8ba1\u7b97\u64cd\u4f5c\u7b26\u540e\u9762\u7684\u5355\u4f4d");
        }
        regx = ".*([{(\\[][\u00b0\\'\\\"]).*";
        if (Pattern.matches(regx, equation)) {
            throw new Exception("\u5355\u4f4d\u524d\u9762\u8bf7\u8f93\u5165\u53ef\u8ba1\u7b97\u7684\u6570\u503c");
        }

        // Implicit products around parentheses are made explicit: ")(" gives ")*(", "2(" gives
        // "2*(" and ")3" gives ")*3".
        equation = equation.replaceAll("\\)\\(", ")*(").replaceAll("([0-9.])(\\()", "$1*$2").replaceAll("\\)([0-9.])", ")*$1");

        // Without an X in the text, a leading "-(" or a "(-(" gets a 0 so that the minus becomes
        // binary: "-(2)" turns into "0-(2)". The replacement runs twice because replaceAll skips
        // overlapping matches. "(-(-(1)))" becomes "(0-(-(1)))" on the first pass and
        // "(0-(0-(1)))" on the second.
        if (!equation.contains("X")) {
            if (equation.startsWith("-("))
                equation = "0" + equation;
            equation = equation.replaceAll("\\(-\\(", "\\(0-\\(").replaceAll("\\(-\\(", "\\(0-\\(");
        }

        // Gives adjacent angle units, as in 30°15', a joining operator. opStack tracks brackets,
        // operators and units, and each unit inspects the top of the stack. When the previous unit
        // is still on top, that unit's cell gets a mark and is recorded in the list named postfix.
        // The marks are inserted into the text afterwards.
        if (!TextUtils.isEmpty(equation) && (equation.contains("\u00b0") || equation.contains("'") || equation.contains("\""))) {
            char[] E = equation.toCharArray();
            ArrayList<CharCell> postfix = new ArrayList<>();
            Stack<CharCell> opStack = new Stack<>();
            // operator stack used to find the operator joining consecutive angle units
            for (int i = 0; i < E.length; i++) {

                if (isAngleUnit(E[i])) {
                    // Only a unit directly on top of the stack is linked. With an operator in
                    // between, as in "30°+15'", the top is the operator cell, none of the cases
                    // below match, and no mark is set for it.
                    if (!opStack.isEmpty()) {
                        CharCell lastEl = opStack.peek();
                        // After a seconds unit the mark is always '*'. After minutes or degrees, a
                        // smaller following unit gets the joining character, which calculateSimple
                        // adds with rank 3, above '*' and '/'; the same or a larger unit gets '*'.
                        // Example: "30°15'" becomes 30° joined to 15', so the two parts add before
                        // any surrounding product.
                        switch (lastEl.symbol) {
                            case '\"':
                                lastEl.mark = '*';
                                break;
                            case '\'':
                                switch (E[i]) {
                                    case '\"': lastEl.mark = '\u534d'; break;
                                    case '\'': lastEl.mark = '*'; break;
                                    case '\u00b0': lastEl.mark = '*'; break;
                                }
                                break;
                            case '\u00b0':
                                switch (E[i]) {
                                    case '\"': lastEl.mark = '\u534d'; break;
                                    case '\'': lastEl.mark = '\u534d'; break;
                                    case '\u00b0': lastEl.mark = '*'; break;
                                }
                                break;
                        }
                        if (lastEl.mark != null) {
                            postfix.add(lastEl);
                        }
                    }
                    // The unit is pushed together with its position in the text, which the
                    // insertion step below uses.
                    opStack.push(new CharCell(E[i], i));
                }
                else {
                    // Nothing is tracked until the first unit has been seen. A closing bracket
                    // pops back to its opening partner or empties the stack, so a unit inside a
                    // group is not linked to one after it. In "(30°)15'" the degree cell is gone
                    // by the time the minutes unit arrives.
                    if (!opStack.isEmpty()) {
                        if (E[i] == ')') {
                            while (!opStack.isEmpty() && opStack.pop().symbol != '(');
                        }
                        else if (E[i] == ']') {
                            while (!opStack.isEmpty() && opStack.pop().symbol != '[');
                        }
                        else if (E[i] == '}') {
                            while (!opStack.isEmpty() && opStack.pop().symbol != '{');
                        }
                        else if ( E[i] == '(' || E[i] == '[' || E[i] == '{') {
                            opStack.push(new CharCell(E[i]));
                        }
                        else {
                            switch (E[i]) {
                                case '!':
                                case '%':
                                case '*':
                                case '+':
                                case '-':
                                case '/':
                                case ':':
                                case '^':
                                case '\u00c7':
                                case '\u00e7':
                                case '\u0160':
                                case '\u0161':
                                case '\u03a4':
                                case '\u03a5':
                                case '\u0410':
                                case '\u041c':
                                case '\u0421':
                                case '\u2016':
                                case '\u207f':
                                case '\u221a':
                                case '\u2223':
                                case '\u25ac':
                                case '\u3141':
                                case '\u33d1':
                                case '\u33d2':
                                case '\u534d':
                                    // Operators are pushed so they separate one unit from the
                                    // next. Digits reach no case and leave the stack unchanged.
                                    opStack.push(new CharCell(E[i]));
                                    break;
                            }
                        }
                    }
                }
            }
            opStack.clear();
            StringBuilder strBuilder = new StringBuilder(equation);
            // Marks are inserted from the last recorded unit to the first, so each insertion
            // leaves the earlier positions unshifted. A unit directly followed by another unit, as
            // in 30°', gets no character inserted.
            for (int i = postfix.size() - 1; i >= 0; i--) {
                CharCell node = postfix.get(i);
                if (!isAngleUnit(equation.charAt(node.repeat + 1)))
                    strBuilder.insert(node.repeat + 1, node.mark);
            }
            // Then '*' goes between a unit and a following bracket or digit run, so "30°15" with
            // no second unit becomes "30°*15".
            equation = strBuilder.toString()
                    .replaceAll("([\u00b0|\\'|\\\"])([\\{|\\[|\\(])", "$1*$2")
                    .replaceAll("([\u00b0|\\'|\\\"])([0-9]+)", "$1*$2");
        }
        logger.log("zxr", "return equality===" + equation);
        return equation;
    }

    /**
     * True only for the three unit characters that calculateSimple converts to radians: the degree
     * sign multiplied by π/180, and the single and double quotes divided by 60 and 3600 first.
     */
    public static boolean isAngleUnit(char c) {
        return c == '\"' || c == '\'' || c == '\u00b0';
    }

    // convert user expression to a postfix expression, for example: 1+2-4x3.2
    // will convert to : 1 2 + 4 3.2 x -
    // can contain: 1+(2-4)x3.2
    @SneakyThrows
    public static LinkedList<Character> toPostfix(char[] E) {
        //将字符串转换成后缀表达式保存到postfix中
        //postfix存储的是后缀表达式的每一项
        Stack<Character> opStack = new Stack<>();
        //opStack为操作站，存储运算符
        LinkedList<Character> postfix = new LinkedList<>();
        //输入字符串可能出现错误
        for (int i = 0; i < E.length; i++) {
            // Shunting-yard over the output of normalizeInput. Digits and '.' go to the output one
            // character at a time, and a space goes out before each operator and each '{' so that
            // number runs stay separate. Angle units go out at once as postfix operators. A
            // closing bracket pops up to its partner, so unbalanced brackets end in
            // EmptyStackException from peek. Any character not listed throws a checked Exception
            // naming it.
            if ('0' <= E[i] && E[i] <= '9' || E[i]=='.') {
                //处理数字
                postfix.add(E[i]);
            }
            else if (E[i] == 'X') {
                postfix.add('X');
            }
            else if (E[i] == '(' || E[i] == '[' ) {
                opStack.push(E[i]);
            }
            else if (E[i] == '{') {
                // '{' both opens a group and ends the preceding number run. After normalizeInput,
                // "\A{3}{5}" becomes space, space, 3, space, 5, then the operator.
                postfix.add(' ');
                opStack.push(E[i]);
            }
            else if (E[i] == ')') {
                //遍历并移除栈中'('左边内容，放入postfix中
                //直到遇到运算符'('停止操作并移除'('
                while (opStack.peek() != '(') {
                    postfix.add(opStack.pop());
                }
                opStack.pop();
            }
            else if (E[i] == ']') {
                while (opStack.peek() != '[') {
                    postfix.add(opStack.pop());
                }
                opStack.pop();
            }
            else if (E[i] == '}') {
                while (opStack.peek() != '{') {
                    postfix.add(opStack.pop());
                }
                opStack.pop();
            }
            else if (isAngleUnit(E[i])) {
                postfix.add(' ');
                // No rank exceeds 4, the units' own rank, so only a pending '!' is flushed. The
                // unit then goes straight out because it applies to the number just read.
                while (!opStack.isEmpty() && (operatorPrecedence(opStack.peek()) > operatorPrecedence(E[i]) || opStack.peek() == '!')) {
                    postfix.add(opStack.pop());
                }
                postfix.add(E[i]);
            }
            else {
                boolean isKnown = false;
                switch (E[i]) {
                    case '!':
                    case '%':
                    case '*':
                    case '+':
                    case '-':
                    case '/':
                    case ':':
                    case '^':
                    case '\u00c7':
                    case '\u00e7':
                    case '\u0160':
                    case '\u0161':
                    case '\u03a4':
                    case '\u03a5':
                    case '\u0410':
                    case '\u041c':
                    case '\u0421':
                    case '\u2016':
                    case '\u207f':
                    case '\u221a':
                    case '\u2223':
                    case '\u25ac':
                    case '\u3141':
                    case '\u33d1':
                    case '\u33d2':
                    case '\u534d':
                        isKnown = true;
                        break;
                }
                if (!isKnown) {
                    throw new Exception("\u53d1\u73b0\u4e0d\u660e\u5b57\u7b26\uff1a" + E[i]);
                }
                // a minus at the start or after an opening bracket or operator is a sign,
                // it is stored as the negative marker of the following number
                if (E[i] == '-') {
                    // Example: "-(2+3)" produces the marker, 1, a space, 2, a space, 3, '+' and
                    // the pushed multiplication, which calculateSimple evaluates as -1 × 5 = -5.
                    boolean ifUnary = false;
                    if (i==0) {
                        addUnaryMinus(E, i, postfix, opStack);
                        continue;
                    }
                    switch (E[i - 1]) {
                        case '(':
                        case '[':
                        case '{':
                        case '/':
                        case '\u00d7':
                        case '\u2223':
                        case ':':
                        case '*':
                        case '+':
                            ifUnary = true;
                            break;
                    }
                    if (ifUnary) {
                        addUnaryMinus(E, i, postfix, opStack);
                        continue;
                    }
                }
                //处理运算符&
                postfix.add(' ');
                // Pops while the top ranks at least as high as the new operator, so equal ranks
                // associate to the left: "10/5/2" becomes 10 5 / 2 / and gives 1. Opening brackets
                // rank 0 and every accepted operator ranks at least 1, so an operator never pops
                // past a bracket.
                while (!opStack.isEmpty() && operatorPrecedence(opStack.peek()) >= operatorPrecedence(E[i]) ) {
                    //当前运算符的优先级小于栈顶运算符的优先级，则将操作站中的
                    //运算符转储到后缀表达式中并移除
                    postfix.add(opStack.pop());
                }
                opStack.add(E[i]);
                //将读取的运算符保存在操作栈顶
            }
        }
        //转储并移除操作站中所有运算符
        while (!opStack.isEmpty()) {
            postfix.add(opStack.pop());
        }
        //返回运算符的逆波兰表示（后缀表达式）
        return postfix;
    }

    // a sign before a bracket or function becomes -1 times what follows
    private static void addUnaryMinus(char[] E, int i, LinkedList<Character> postfix, Stack<Character> opStack) {
        // Emits the marker that parseNumber reads as a minus in front of the next digits. If the
        // next character is not a digit or '.', it also emits 1 and a space and pushes the
        // multiplication operator without popping, so the sign multiplies the following operand or
        // group. A '-' at the very end emits only the marker.
        postfix.add('\u3161');
        if (i + 1 < E.length && !('0' <= E[i + 1] && E[i + 1] <= '9' || E[i + 1] == '.')) {
            postfix.add('1');
            postfix.add(' ');
            opStack.push('\u00d7');
        }
    }

    // reads one number from the head of the postfix list
    public static double parseNumber(LinkedList<Character> postfix) throws Exception {
        // Takes one number from the front of postfix and leaves the first character that is not
        // part of it, such as a space or an operator. Markers among the integer digits make the
        // result negative. Fraction digits are accumulated as whole digits and then divided by 10
        // once per digit: "12.34" builds 1234, then 12.34. ".5" gives 0.5, and a second '.' right
        // after the fraction, as in "1.2.3", throws.
        int fractionDigits = 0;
        double value = 0.0;
        boolean negative = false;
        while (!postfix.isEmpty() && (postfix.peek() == '\u3161'
                || postfix.peek() >= '0' && postfix.peek() <= '9')) {
            if (postfix.peek() == '\u3161') {
                postfix.pop();
                negative = true;
                continue;
            }
            value = value * 10.0 + (postfix.pop() - '0');
        }
        if (!postfix.isEmpty() && postfix.peek() == '.') {
            postfix.pop();
            while (!postfix.isEmpty() && postfix.peek() >= '0' && postfix.peek() <= '9') {
                value = value * 10.0 + (postfix.pop() - '0');
                fractionDigits++;
            }
        }
        if (!postfix.isEmpty() && postfix.peek() == '.') {
            throw new Exception("\u5c0f\u6570\u70b9\u9519\u8bef");
        }
        for (; fractionDigits != 0; fractionDigits--) {
            value /= 10.0;
        }
        logger.log("zxr", "resul====" + value);
        return negative ? -value : value;
    }

    // evaluates a postfix expression with plain double arithmetic
    @SneakyThrows
    public static String calculateSimple(String equation) {
        // Evaluates with doubles: normalizeInput, toPostfix, then one pass over the postfix list
        // with a value stack. Numbers are pushed through parseNumber and spaces are skipped. Every
        // other character pops its operands and pushes the result. Prefix operators with two brace
        // groups take the first group as the left operand: "\A{3}{5}" gives 60, "\C{2}{5}" gives
        // 10 and "\frac{6}{3}" gives 2. Validation failures throw checked Exceptions through
        // @SneakyThrows.
        LinkedList<Character> postfix = toPostfix(normalizeInput(equation).toCharArray());
        Stack<Double> opStack = new Stack<>();
        logger.log("zxr", "postSuffix.size=" + postfix.size());
        while (!postfix.isEmpty()) {
            logger.log("zxr", "postSuffix==" + postfix.peek());
            if (postfix.peek() != '\u3161' && postfix.peek() != '.'
                    && (postfix.peek() < '0' || postfix.peek() > '9')) {
                if (postfix.peek() == ' ') {
                    postfix.pop();
                    logger.log("zxr", "postSuffix.\u79fb\u9664=");
                    continue;
                }
                // Only checks that one value is there; a two-operand operator with a single value
                // throws EmptyStackException from pop instead.
                if (opStack.isEmpty()) {
                    throw new Exception("\u7f3a\u5c11\u8ba1\u7b97\u53c2\u6570");
                }
                logger.log("zxr", "\u8ba1\u7b97");
                Character tempChar = postfix.pop();
                logger.log("zxr", "simpleCalculator");
                logger.log("zxr", "tempChar==" + tempChar);
                for (int i = 0; i < opStack.size(); i++) {
                    logger.log("zxr", "opStack " + i + "  ===" + opStack.get(i));
                }
                switch (tempChar) {
                    case '!': {
                        double x = opStack.pop();
                        // The negated test also rejects NaN. 170 is the largest n whose factorial
                        // is finite as a double; 171! would be Infinity.
                        if (!(x >= 0.0) || x != (long) x) {
                            throw new Exception("\u6c42\u9636\u4e58\u7684\u503c\u9700\u4e3a\u81ea\u7136\u6570");
                        }
                        if (x > 170.0) {
                            throw new Exception("\u6c42\u9636\u4e58\u7684\u503c\u592a\u5927");
                        }
                        opStack.push(factorial((int) x));
                        break;
                    }
                    // Converts seconds to radians: divide by 3600 to get degrees, then multiply by
                    // π/180, so 3600 gives π/180 ≈ 0.01745.
                    case '\"':
                        opStack.push(Arithmetic.divideSafe(Arithmetic.multiplySafe(Arithmetic.divideSafe(opStack.pop(), 3600.0),
                                Math.PI), 180.0));
                        break;
                    // Postfix percent: 50 becomes 0.5.
                    case '%':
                        opStack.push(Arithmetic.divideSafe(opStack.pop(), 100.0));
                        break;
                    // Converts minutes to radians, dividing by 60 first: 30 gives π/360 ≈
                    // 0.008727.
                    case '\'':
                        opStack.push(Arithmetic.divideSafe(Arithmetic.multiplySafe(Arithmetic.divideSafe(opStack.pop(), 60.0),
                                Math.PI), 180.0));
                        break;
                    case '*':
                    case '\u00d7': {
                        // The right operand is popped first, so x2 is the second operand and
                        // operand order is kept.
                        double x2 = opStack.pop();
                        opStack.push(Arithmetic.multiplySafe(opStack.pop(), x2));
                        break;
                    }
                    case '+':
                    // The joining character that normalizeInput inserts between angle units is
                    // plain addition here. Its rank 3 makes "2*30°15'" double the whole angle
                    // instead of only 30°.
                    case '\u534d': {
                        double x2 = opStack.pop();
                        opStack.push(Arithmetic.addSafe(opStack.pop(), x2));
                        break;
                    }
                    case '-':
                    case '\u222b': {
                        double x2 = opStack.pop();
                        opStack.push(Arithmetic.subtractSafe(opStack.pop(), x2));
                        break;
                    }
                    case '/':
                    case ':':
                    case '\u25ac': {
                        logger.log("zxr", "opStack.size1===" + opStack.size());
                        double x2 = opStack.pop();
                        double x1 = opStack.pop();
                        // Both operands are popped before the zero test, and ':' and the \frac
                        // operator divide the same way as '/'; 6/0 throws the division error.
                        if (x2 == 0.0) {
                            throw new Exception("\u9664\u6570\u4e0d\u80fd\u4e3a0");
                        }
                        logger.log("zxr", "x2==" + x2);
                        logger.log("zxr", "x1" + x1);
                        logger.log("zxr", "opStack.size2===" + opStack.size());
                        double quotient = Arithmetic.divideSafe(x1, x2);
                        logger.log("zxr", "re   dd===" + quotient);
                        opStack.push(quotient);
                        break;
                    }
                    // Degrees to radians: 90 gives π/2 ≈ 1.5708.
                    case '\u00b0':
                        opStack.push(Arithmetic.divideSafe(Arithmetic.multiplySafe(opStack.pop(), Math.PI), 180.0));
                        break;
                    case '\u00c7': {
                        double x = opStack.pop();
                        // Written with negations so that NaN also fails; only values within [-1,
                        // 1] reach Math.acos. The arcsine case below uses the same test.
                        if (!(x >= -1.0) || !(x <= 1.0)) {
                            throw new Exception("\u53cd\u4f59\u5f26\u51fd\u6570\u7684\u503c\u4e0d\u5728\u5b9a\u4e49\u57df\u5185");
                        }
                        opStack.push(Math.acos(x));
                        break;
                    }
                    case '\u00e7':
                        opStack.push(Math.cos(opStack.pop()));
                        break;
                    case '\u0160': {
                        double x = opStack.pop();
                        if (!(x >= -1.0) || !(x <= 1.0)) {
                            throw new Exception("\u53cd\u6b63\u5f26\u51fd\u6570\u7684\u503c\u4e0d\u5728\u5b9a\u4e49\u57df\u5185");
                        }
                        opStack.push(Math.asin(x));
                        break;
                    }
                    case '\u0161':
                        opStack.push(Math.sin(opStack.pop()));
                        break;
                    case '\u03a4':
                        opStack.push(Math.atan(opStack.pop()));
                        break;
                    case '\u03a5': {
                        double x = opStack.pop();
                        // Tangent is refused when cos(x) prints as "0" under the current decimal
                        // places. For x = Math.PI/2, cos gives about 6.1e-17, which formats as 0.
                        if ("0".equals(formatNumber(Math.cos(x)))) {
                            throw new Exception("\u6b63\u5207\u503c\u4e0d\u5728\u5b9a\u4e49\u57df\u5185");
                        }
                        opStack.push(Math.tan(x));
                        break;
                    }
                    // The first operand is the count chosen and the second the total. The loop
                    // multiplies the x1 factors from x2-x1+1 up to x2, so \A{3}{5} is 3·4·5 = 60
                    // and \A{0}{5} is 1.
                    case '\u0410': {
                        double x2 = opStack.pop();
                        double x1 = opStack.pop();
                        if (x1 < 0.0 || x2 < 0.0) {
                            throw new Exception("\u6392\u5217\u5143\u7d20\u9700\u4e3a\u81ea\u7136\u6570");
                        }
                        if (x1 != (long) x1 || x2 != (long) x2) {
                            throw new Exception("\u6392\u5217\u5143\u7d20\u9700\u4e3a\u81ea\u7136\u6570");
                        }
                        if (x1 > x2) {
                            throw new Exception("\u6392\u5217\u5143\u7d20\u7684\u603b\u6570\u9700\u5927\u4e8e\u6216\u7b49\u4e8e\u6240\u53d6\u6570");
                        }
                        double product = 1.0;
                        for (double k = x2 - x1 + 1.0; k <= x2; k += 1.0) {
                            product *= k;
                        }
                        opStack.push(product);
                        break;
                    }
                    // Both values must be whole and at least 1 before the long casts and lcm.
                    case '\u041c': {
                        double x2 = opStack.pop();
                        double x1 = opStack.pop();
                        if (x1 < 1.0 || x2 < 1.0) {
                            throw new Exception("\u6700\u5c0f\u516c\u500d\u6570\u9700\u4e3a\u6b63\u6574\u6570");
                        }
                        if (x1 != (long) x1 || x2 != (long) x2) {
                            throw new Exception("\u6700\u5c0f\u516c\u500d\u6570\u9700\u4e3a\u6574\u6570");
                        }
                        opStack.push((double) lcm((long) x1, (long) x2));
                        break;
                    }
                    // Takes the same product as the permutation case and divides it by x1!; the
                    // 170 limit keeps that factorial finite. \C{2}{5} gives 20 / 2 = 10.
                    case '\u0421': {
                        double x2 = opStack.pop();
                        double x1 = opStack.pop();
                        if (x1 < 0.0 || x2 < 0.0) {
                            throw new Exception("\u7ec4\u5408\u5143\u7d20\u9700\u4e3a\u81ea\u7136\u6570");
                        }
                        if (x1 != (long) x1 || x2 != (long) x2) {
                            throw new Exception("\u7ec4\u5408\u5143\u7d20\u9700\u4e3a\u81ea\u7136\u6570");
                        }
                        if (x1 > x2) {
                            throw new Exception("\u7ec4\u5408\u5143\u7d20\u7684\u603b\u6570\u9700\u5927\u4e8e\u6216\u7b49\u4e8e\u6240\u53d6\u6570");
                        }
                        if (x1 > 170.0) {
                            throw new Exception("\u7ec4\u5408\u5143\u7d20\u7684\u9009\u53d6\u6570\u503c\u592a\u5927");
                        }
                        double product = 1.0;
                        for (double k = x2 - x1 + 1.0; k <= x2; k += 1.0) {
                            product *= k;
                        }
                        opStack.push(Arithmetic.divideSafe(product, factorial((int) x1)));
                        break;
                    }
                    case '\u2016':
                        opStack.push(Math.abs(opStack.pop()));
                        break;
                    // Only a negative base with a non-integral exponent is refused; everything
                    // else goes to Math.pow, so a negative base with exponent 3 stays negative.
                    case '\u207f': {
                        double x2 = opStack.pop();
                        double x1 = opStack.pop();
                        if (x2 != (long) x2 && x1 < 0.0) {
                            throw new Exception("\u65e0\u6cd5\u8ba1\u7b97\u8d1f\u6570\u7684\u975e\u6574\u6570\u6b21\u5e42");
                        }
                        opStack.push(Math.pow(x1, x2));
                        break;
                    }
                    // The first operand is the root index and the second the radicand, so
                    // \sqrt{2}{9} gives 9^(1/2) = 3. A negative radicand is refused only when
                    // 1/index is not whole, so an index of 1 or -1 accepts it.
                    case '\u221a': {
                        double radicand = opStack.pop();
                        double exponent = 1.0 / opStack.pop();
                        if (exponent != (long) exponent && radicand < 0.0) {
                            throw new Exception("\u65e0\u6cd5\u8ba1\u7b97\u8d1f\u6570\u7684\u7b97\u672f\u6839");
                        }
                        opStack.push(Math.pow(radicand, exponent));
                        break;
                    }
                    // Java's % on doubles keeps the sign of the dividend: -7 mod 3 gives -1 and
                    // 7.5 mod 2 gives 1.5.
                    case '\u2223': {
                        double x2 = opStack.pop();
                        double x1 = opStack.pop();
                        if (x2 == 0.0) {
                            throw new Exception("\u9664\u6570\u4e0d\u80fd\u4e3a0");
                        }
                        opStack.push(x1 % x2);
                        break;
                    }
                    case '\u3141': {
                        double x2 = opStack.pop();
                        double x1 = opStack.pop();
                        // As in the lcm case, values must be whole and at least 1; this also keeps
                        // gcd from dividing by zero.
                        if (x1 < 1.0 || x2 < 1.0) {
                            throw new Exception("\u6700\u5927\u516c\u7ea6\u6570\u9700\u4e3a\u6b63\u6574\u6570");
                        }
                        if (x1 != (long) x1 || x2 != (long) x2) {
                            throw new Exception("\u6700\u5927\u516c\u7ea6\u6570\u9700\u4e3a\u6574\u6570");
                        }
                        opStack.push((double) gcd((long) x1, (long) x2));
                        break;
                    }
                    case '\u33d1': {
                        double x = opStack.pop();
                        // The argument must be strictly positive; ln 1 gives 0.
                        if (x <= 0.0) {
                            throw new Exception("\u81ea\u7136\u5bf9\u6570\u7684\u771f\u6570\u9700\u5927\u4e8e0");
                        }
                        opStack.push(Math.log(x));
                        break;
                    }
                    // The first operand is the base and the second the argument, giving
                    // ln(x2)/ln(x1). \log{2}{8} gives about 3, which formatNumber prints as 3. A
                    // base of 1 is refused because ln 1 = 0 would be the divisor.
                    case '\u33d2': {
                        double x2 = opStack.pop();
                        double x1 = opStack.pop();
                        if (x2 <= 0.0) {
                            throw new Exception("\u5bf9\u6570\u7684\u771f\u6570\u9700\u5927\u4e8e0");
                        }
                        if (x1 <= 0.0) {
                            throw new Exception("\u5bf9\u6570\u7684\u5e95\u6570\u9700\u5927\u4e8e0");
                        }
                        if (x1 == 1.0) {
                            throw new Exception("\u5bf9\u6570\u7684\u5e95\u6570\u4e0d\u80fd\u4e3a1");
                        }
                        opStack.push(Arithmetic.divideSafe(Math.log(x2), Math.log(x1)));
                        break;
                    }
                    default:
                        break;
                }
                if (opStack.get(0) == -0.0 && opStack.get(0) != 0.0) {
                    opStack.set(0, -opStack.get(0));
                }
                continue;
            }
            double number = parseNumber(postfix);
            logger.log("zxr", "opStack.push=" + number);
            opStack.push(number);
        }
        logger.log("zxr", "opStack.size=" + opStack.size());
        // Exactly one value must remain: "{3}{5}" with no operator leaves two and throws.
        if (opStack.size() != 1) {
            throw new Exception("\u5806\u6808\u7ed3\u679c\u4e0d\u552f\u4e00");
        }
        // formatNumber rounds to the decimal places from the settings and drops trailing zeros.
        return formatNumber(opStack.pop());
    }

    // applies the operator E[i - 1] to the operands at the end of num; ifAngleUnit is set to 1 for unary operators
    public static boolean applyOperator(Context context, char[] E, int i, Number[] num, int pos, Holder<Integer> ifAngleUnit) {
        // evaluateWithVars passes its array of pending operators and their count, so E[i - 1] is
        // the top operator; num holds pos live operands. Two-operand operators write into num[pos
        // - 2] and leave ifAngleUnit at 0. The caller adds ifAngleUnit to pos, so the operand
        // count drops by one or stays the same. Returns false after a tip for invalid input, or
        // silently for a zero divisor. Exceptions inside the try blocks are printed, the operand
        // stays unchanged and true is still returned.
        ifAngleUnit.value = 0;
        switch (E[i - 1]) { // cal expression
            case '\u3141': {
                try {
                    // Operands must be at least 1 and whole; wholeness is tested by comparing
                    // doubleValue with longValue.
                    if ( num[pos - 2].doubleValue() < 1 || num[pos - 1].doubleValue() < 1 ) { showTip(context, context.getString(R.string.cal_err_gcd_pos_int)); return false; }
                    if ((num[pos - 2].doubleValue() != num[pos - 2].longValue() || num[pos - 1].doubleValue() != num[pos - 1].longValue()) ) { showTip(context, context.getString(R.string.cal_err_gcd_int)); return false; }
                    num[pos - 2] = Arithmetic.gcd2(num[pos - 2], num[pos - 1]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case '\u0421':{
                try {
                    if ( num[pos - 2].doubleValue() < 0 || num[pos - 1].doubleValue() < 0 ) { showTip(context, context.getString(R.string.cal_err_count_natural)); return false; }
                    if ((num[pos - 2].doubleValue() != num[pos - 2].longValue() || num[pos - 1].doubleValue() != num[pos - 1].longValue()) ) {showTip(context, context.getString(R.string.cal_err_count_natural)); return false;}
                    if ((num[pos - 2].doubleValue() > num[pos - 1].doubleValue())) {showTip(context, context.getString(R.string.cal_err_count_total_lt));  return false; }
                    if ((num[pos - 2].doubleValue() > 170)) {showTip(context, context.getString(R.string.cal_err_count_sel_large));  return false; }
                    // As in calculateSimple, the first operand is the count chosen and the second
                    // the total: permutation(total, chosen) divided by chosen!.
                    num[pos - 2] = Arithmetic.divideExact(Arithmetic.permutation(num[pos - 1].intValue(), num[pos - 2].intValue()), Arithmetic.factorial(num[pos - 2].intValue()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case '\u0410':{
                try {
                    if ( num[pos - 2].doubleValue() < 0 || num[pos - 1].doubleValue() < 0 ) {showTip(context, context.getString(R.string.cal_err_perm_natural));  return false; }
                    if ((num[pos - 2].doubleValue() != num[pos - 2].longValue() || num[pos - 1].doubleValue() != num[pos -1].longValue()) ) {showTip(context, context.getString(R.string.cal_err_perm_natural));  return false; }
                    if ((num[pos - 2].doubleValue() > num[pos - 1].doubleValue())) {showTip(context, context.getString(R.string.cal_err_perm_total_lt));  return false;}
                    num[pos - 2] = Arithmetic.permutation(num[pos - 1].intValue(), num[pos - 2].intValue());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case '\u041c':{
                try {
                    if ( num[pos - 2].doubleValue() < 1 || num[pos - 1].doubleValue() < 1 ) {showTip(context, context.getString(R.string.cal_err_lcm_pos_int)); return false; }
                    if ((num[pos - 2].doubleValue() != num[pos - 2].longValue() || num[pos - 1].doubleValue() != num[pos - 1].longValue()) ) {showTip(context, context.getString(R.string.cal_err_lcm_int));  return false; }
                    num[pos - 2] = Arithmetic.lcm(num[pos - 2], num[pos - 1]);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // Letters such as 's' come from the name replacements in evaluateWithVars (asin to x,
            // acos to y, atan to z, lg to g, ln to l, mod to m). The one-character operators from
            // normalizeInput share the same cases.
            case 's':
            case '\u0161':
                num[pos - 1] = Arithmetic.normalize(Math.sin(num[pos - 1].doubleValue()));
                ifAngleUnit.value = 1;
                break;
            // No break here: after the cosine test it falls through to the 't' case and its test
            // for π/2 multiples.
            case '\u03a5':
                if ("0".equals(formatNumber(Math.cos(num[pos - 1].doubleValue())))) {
                    showTip(context, context.getString(R.string.cal_err_tan_err_input));
                    return false;
                }
            case 't':
                // Refuses values whose magnitude divided by π/2 leaves 1 modulo 2: Math.PI/2 gives
                // a ratio of 1.0, and 1 % 2 is 1.
                if (Math.abs(num[pos - 1].doubleValue()) / (Math.PI / 2.0) % 2.0 == 1) {
                    showTip(context, context.getString(R.string.cal_err_tan_err_input));
                    return false;
                }
                num[pos - 1] = Arithmetic.normalize(Math.tan(num[pos - 1].doubleValue()));
                ifAngleUnit.value = 1;
                break;
            case '\u0160':
            case 'x':
                if (num[pos - 1].doubleValue() < -1 || num[pos - 1].doubleValue() > 1) {
                    showTip(context, context.getString(R.string.cal_err_asin_err_input));
                    return false;
                }
                num[pos - 1] = Math.asin(num[pos - 1].doubleValue());
                ifAngleUnit.value = 1;
                break;
            case 'y':
                if (num[pos - 1].doubleValue() < -1 || num[pos - 1].doubleValue() > 1) {
                    showTip(context, context.getString(R.string.cal_err_acos_err_input));
                    return false;
                }
                num[pos - 1] = Math.acos(num[pos - 1].doubleValue());
                ifAngleUnit.value = 1;
                break;
            case '\u03a4':
            case 'z':
                num[pos - 1] = Math.atan(num[pos - 1].doubleValue());
                ifAngleUnit.value = 1;
                break;
            case 'c':
            case '\u00e7':
                num[pos - 1] = Arithmetic.normalize(Math.cos(num[pos - 1].doubleValue()));
                ifAngleUnit.value = 1;
                break;
            case '\u00c7': {
                if (Math.abs(num[pos - 1].doubleValue()) <= 1) {
                    num[pos - 1] = Math.acos(num[pos - 1].doubleValue());
                    ifAngleUnit.value = 1;
                }
                else {
                    try {
                        showTip(context, context.getString(R.string.cal_err_acos_err_input));
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Two-operand log: num[pos - 2] is the base and num[pos - 1] the argument. Base 2 and
            // argument 8 give ln 8 / ln 2 ≈ 3 before normalize.
            case '\u33d2':
                try {
                    if (num[pos - 1].doubleValue() <= 0) {
                        showTip(context, context.getString(R.string.cal_err_log_true_gt0));
                        return false;
                    }
                    if (num[pos - 2].doubleValue() <= 0) {
                        showTip(context, context.getString(R.string.cal_err_log_base_gt0));
                        return false;
                    }
                    if (num[pos - 2].doubleValue() == 1) {
                        showTip(context, context.getString(R.string.cal_err_log_base_not1));
                        return false;
                    }

                    num[pos - 2] = Arithmetic.normalize(Arithmetic.divideSafe(Math.log(num[pos - 1].doubleValue()), Math.log(num[pos - 2].doubleValue())));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 'g':
                if (num[pos - 1].doubleValue() <= 0) {
                    showTip(context, context.getString(R.string.cal_err_log_true_gt0));
                    return false;
                }
                num[pos - 1] = Arithmetic.normalize(Math.log10(num[pos - 1].doubleValue()));
                ifAngleUnit.value = 1;
                break;
            case 'l':
            case '\u33d1':
                if (num[pos - 1].doubleValue() <= 0) {
                    showTip(context, context.getString(R.string.cal_err_loge_true_gt0));
                    return false;
                }
                num[pos - 1] = Math.log(num[pos - 1].doubleValue());
                ifAngleUnit.value = 1;
                break;
            case '\u2016':
                num[pos - 1] = Arithmetic.abs2(num[pos - 1]);
                ifAngleUnit.value = 1;
                break;
            // Refuses a negative base with a non-integral exponent; the power replaces the base's
            // slot.
            case '^':
            case '\u207f':
                if (num[pos - 1].doubleValue() != num[pos - 1].longValue() && num[pos - 2].doubleValue() < 0) {
                    showTip(context, context.getString(R.string.cal_err_neg_float_power));
                    return false;
                }
                // a^b where b is expression position for pow, a is other number;
                num[pos - 2] = Arithmetic.pow2( num[pos - 2], num[pos - 1]);
                break;
            case '\'':
                try {
                    num[pos - 1] = Arithmetic.divideExact(Arithmetic.multiply2(Arithmetic.divideExact(num[pos - 1], 60), Math.PI),  180);
                    ifAngleUnit.value = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case '\"':
                try {
                    num[pos - 1] = Arithmetic.divideExact(Arithmetic.multiply2(Arithmetic.divideExact(num[pos - 1], 3600), Math.PI),  180);
                    ifAngleUnit.value = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The second case character is the one evaluateWithVars puts in place of a root sign
            // that follows a digit run. Negative radicands are refused for every index; index 3
            // and radicand 8 give 2.
            case '\u221a':
            case '\u2714':
                if (num[pos - 1].doubleValue() < 0) {
                    showTip(context, context.getString(R.string.cal_err_neg_sqrt));
                    return false;
                }
                // a√b where b is expression position for pow, a is other number;
                // a√b=x,so x=b^(1/a)
                num[pos - 2] = Arithmetic.pow2(num[pos - 1],  Arithmetic.divideExact(1, num[pos - 2]));
                break;
            case '\u00b0':
                try {
                    num[pos - 1] = Arithmetic.divideExact(Arithmetic.multiply2(num[pos - 1], Math.PI),  180);
                    ifAngleUnit.value = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case '!':
                if (num[pos - 1].doubleValue() > 170) {
                    showTip(context, context.getString(R.string.cal_err_max));
                    return false;
                }
                if (num[pos - 1].doubleValue() < 0) {
                    showTip(context, context.getString(R.string.cal_err_fact_natural));
                    return false;
                }
                num[pos - 1] = Arithmetic.factorial(num[pos - 1]);
                ifAngleUnit.value = 1;
                break;
            case '*':
            case '\u00d7':
                num[pos - 2] = Arithmetic.multiply2(num[pos - 2], num[pos - 1]);
                break;
            case '+':
            case '\u534d':
                // With only one operand, pos - 2 is negative and the value is left as it is.
                if (pos - 2 >= 0)
                    num[pos - 2] = Arithmetic.add2(num[pos - 2], num[pos - 1]);
                break;
            case '-':
            case '\u222b':
                if (pos - 2 >= 0)
                    num[pos - 2] = Arithmetic.subtract2(num[pos - 2], num[pos - 1]);
                break;
            // Postfix percent with exact division: 50 becomes 0.5.
            case '%':
                num[pos - 1] = Arithmetic.divideExact(num[pos - 1], 100);
                ifAngleUnit.value = 1;
                break;
            case '/':
            case '\u00f7':
            case ':':
            case '\u25ac':
                // A zero divisor returns false without a tip. ':' uses divide2 and the other
                // division characters use divideExact, and markFlags later gives ':' results bit
                // 2.
                if (num[pos - 1].doubleValue() == 0) {
                    return false;
                }
                if (pos - 2 >= 0) {
                    try {
                        if (E[i - 1] == ':') {
                            num[pos - 2] = Arithmetic.divide2(num[pos - 2], num[pos - 1]);
                        }
                        else {
                            num[pos - 2] = Arithmetic.divideExact(num[pos - 2], num[pos - 1]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 'm':
            case '\u2223':
                if (num[pos - 1].doubleValue() == 0) {
                    return false;
                }
                if (pos - 2 >= 0)
                    num[pos - 2] = Arithmetic.mod2(num[pos - 2], num[pos - 1]);
                break;
        }
        return true;
    }

    // evaluates an expression with the given variable values, returns the angle flags and the value
    public static Pair<Integer, Number> evaluateWithVars(String strExpr, boolean ifTip, Map<String, Number> variables) {
        // Works in three stages. First the first \sum and the first \prod, written as
        // [var,lower,upper]\sum{body}, are expanded into values by evaluating the body once per
        // step. Then the text is rewritten through normalizeInput and a second replacement chain.
        // Finally a single scan keeps operands with flag bytes on one stack and pending operators
        // with their ranks on another. Any failure returns null after a tip.
        Context context = MyApplication.instance;
        showTips = ifTip;
        String[] operators = {"\\sum", "\\prod"};
        // Seeds each Holder passed to applyOperator; applyOperator sets it to 0 or 1 before the
        // caller reads it.
        Integer reminder = 0;
        String expr = strExpr;
        // 处理\prod和\sum
        for (int opIndex = 0; opIndex < operators.length; opIndex++) {
            // The result symbol for operators[opIndex]: the first one accumulates with add2 and
            // the second with multiply2.
            char sign = "\u2211\u220f".charAt(opIndex);
            int index = expr.indexOf(operators[opIndex]);
            if (index >= 0) {
                String op = operators[opIndex];
                Context ctx = MyApplication.instance;
                if (index < 0 || index >= expr.length() || !op.equals(expr.substring(index, index + op.length()))) {
                    showTip(ctx, ctx.getString(R.string.cal_err_err_expr)); return null;
                }
                // The operator must be preceded by ']' and followed by '{'; any other layout is
                // reported as an expression error.
                if (index < 1 || expr.charAt(index - 1) != ']') { showTip(ctx, ctx.getString(R.string.cal_err_err_expr)); return null; }
                if (index >= expr.length() - op.length() || expr.charAt(index + op.length()) != '{') {
                    showTip(ctx, ctx.getString(R.string.cal_err_err_expr)); return null;
                }
                // begin and end come from Helpers.matchingBracket for the ']' before and the '{'
                // after the operator, and the whole span between them is later replaced by the
                // value. In "[k,1,4]\sum{k}", preverb is "k,1,4" and content is "k".
                int begin = Helpers.matchingBracket(expr, index - 1, false);
                int end = Helpers.matchingBracket(expr, index + op.length(), true);
                if (begin < 0 || end < 0) { showTip(ctx, ctx.getString(R.string.cal_err_err_expr)); return null; }
                String preverb = expr.substring(begin + 1, index-1);
                String content= expr.substring(index + 1 + op.length(), end);
                // Exactly three parts are required: variable, lower bound and upper bound.
                List<String> splitted = (ArrayList<String>) Helpers.splitTopLevel(preverb, ',');
                if (3 != splitted.size()) {
                    showTip(ctx, ctx.getString(R.string.cal_err_err_expr));
                    return null;
                }
                int[] levels = new int[3]; // ()[]{}
                // Counts the brackets in the variable part by kind: an even index in "()[]{}"
                // opens kind p / 2 and an odd one closes it. "(k]" leaves two counters non-zero
                // and is refused.
                for (int i = 0; i < splitted.get(0).length(); i++) {
                    char c = splitted.get(0).charAt(i);
                    int p = "()[]{}".indexOf(c);
                    if (p >= 0) {
                        if ((p & 1) == 0) levels[p / 2]++;
                        else levels[p / 2]--;
                    }
                }

                if (levels[0] != 0 || levels[1] != 0 || levels[2] != 0) {
                    showTip(ctx, ctx.getString(R.string.cal_err_err_expr)); return null;
                }
                StringBuilder varName = new StringBuilder();
                char[] tmp_arr = new char[splitted.get(0).length()];
                int k = 0;
                // Brackets are then dropped from the name and spaces trimmed, so "(k)" gives the
                // name k.
                for (int i = 0; i < splitted.get(0).length(); i++) {
                    char ch = splitted.get(0).charAt(i);
                    if ("()[]{}".indexOf(ch) < 0) {
                        tmp_arr[k] = ch;
                        k++;
                    }
                }
                varName.append(new String(tmp_arr, 0, k));
                varName = new StringBuilder(varName.toString().trim());
                if (!LatexUtils.isIdentifier(varName.toString())) {
                    showTip(ctx, ctx.getString(R.string.cal_err_err_var));
                    return null;
                }

                // Bounds are evaluated recursively without variables, so they may be expressions
                // such as 2*3 but cannot use the summation variable.
                Pair<Integer, Number> lower = evaluateWithVars(splitted.get(1), ifTip, Collections.<String, Number>emptyMap());
                Pair<Integer, Number> upper = evaluateWithVars(splitted.get(2), ifTip, Collections.<String, Number>emptyMap());

                if (null != lower && null != upper) {
                    // The accumulator starts at 1 for a product and 0 for a sum; that is also the
                    // result when no step runs.
                    Number result = ('\u220f' == sign) ? 1 : 0;
                    if (Arithmetic.isInteger(lower.second) && Arithmetic.isInteger(upper.second)) {
                        BigInteger lowerInt = Arithmetic.toBigInteger2(lower.second);
                        BigInteger upperInt = Arithmetic.toBigInteger2(upper.second);
                        // Integer bounds that fit in a long step with a long counter, and larger
                        // ones with BigInteger. In "[k,1,4]\sum{k}" the body runs for k = 1 to 4,
                        // and the span becomes 10.
                        if (Arithmetic.fitsLong(lowerInt) && Arithmetic.fitsLong(upperInt)) {
                            for (long j = lowerInt.longValue(); j <= upperInt.longValue(); ++j) {
                                Pair<Integer, Number> var = evaluateWithVars(content, ifTip, Collections.<String, Number>singletonMap(varName.toString(), Long.valueOf(j)));
                                if (null == var) {
                                    showTip(ctx, ctx.getString(R.string.cal_err_err_var));
                                    return null;
                                } else {
                                    Number num = var.second;
                                    if ('\u2211' == sign) result = Arithmetic.add2(result, num);
                                    else if ('\u220f' == sign) result = Arithmetic.multiply2(result, num);
                                }
                            }
                        } else {
                            for (BigInteger k2 = lowerInt; k2.compareTo(upperInt) <= 0; k2 = k2.add(BigInteger.ONE)) {
                                Pair<Integer, Number> var = evaluateWithVars(content, ifTip, Collections.<String, Number>singletonMap(varName.toString(), k2));
                                if (null == var) {
                                    showTip(ctx, ctx.getString(R.string.cal_err_err_var));
                                    return null;
                                } else {
                                    Number num = var.second;
                                    if ('\u2211' == sign) result = Arithmetic.add2(result, num);
                                    else if ('\u220f' == sign) result = Arithmetic.multiply2(result, num);
                                }
                            }
                        }
                    } else if (Arithmetic.isRational(lower.second) && Arithmetic.isRational(upper.second)) {
                        BigFraction a = Arithmetic.toFraction(lower.second);
                        BigFraction b = Arithmetic.toFraction(upper.second);
                        if (a.compareTo(b) == 0) {
                            Pair<Integer, Number> var = evaluateWithVars(content, ifTip, Collections.<String, Number>singletonMap(varName.toString(), a));
                            if (null == var) {
                                showTip(ctx, ctx.getString(R.string.cal_err_err_var));
                                return null;
                            } else {
                                Number num = var.second;
                                if ('\u2211' == sign) result = Arithmetic.add2(result, num);
                                else if ('\u220f' == sign) result = Arithmetic.multiply2(result, num);
                            }
                        } else if (a.compareTo(b) < 0) {
                            for (BigFraction f = a; f.compareTo(b) <= 0; f = f.add(BigFraction.ONE)) {
                                Pair<Integer, Number> var = evaluateWithVars(content, ifTip, Collections.<String, Number>singletonMap(varName.toString(), f));
                                if (null == var) {
                                    showTip(ctx, ctx.getString(R.string.cal_err_err_var));
                                    return null;
                                } else {
                                    Number num = var.second;
                                    if ('\u2211' == sign) result = Arithmetic.add2(result, num);
                                    else if ('\u220f' == sign) result = Arithmetic.multiply2(result, num);
                                }
                            }
                        }
                    } else {
                        // Any other bounds step as doubles by 1: 0.5 to 2.5 gives 0.5, 1.5 and
                        // 2.5.
                        double a = lower.second.doubleValue(),
                                b = upper.second.doubleValue();
                        for (double d = a; d <= b; d = d + 1) {
                            Pair<Integer, Number> var = evaluateWithVars(content, ifTip, Collections.<String, Number>singletonMap(varName.toString(), d));
                            if (null == var) {
                                showTip(ctx, ctx.getString(R.string.cal_err_err_var));
                                return null;
                            } else {
                                Number num = var.second;
                                if ('\u2211' == sign) result = Arithmetic.add2(result, num);
                                else if ('\u220f' == sign) result = Arithmetic.multiply2(result, num);
                            }
                        }
                    }
                    // The value goes back into the text as an integer, as a parenthesized fraction
                    // so that it stays one operand, or as the BigDecimal text of its double.
                    String rep = (Arithmetic.isInteger(result)) ? Arithmetic.toBigInteger2(result).toString() :
                            ((result instanceof BigFraction) ?
                                    "(" + ((BigFraction) result).toString() + ")" : BigDecimal.valueOf(result.doubleValue()).toString());
                    expr = expr.substring(0, begin) + rep + expr.substring(end + 1);
                } else {
                    showTip(ctx, ctx.getString(R.string.cal_err_err_expr));
                    return null;
                }
            }
        }
        // Exceptions from normalizeInput pass through @SneakyThrows to the caller rather than
        // becoming a tip. The chain that follows turns brackets into parentheses and function
        // names into single letters, with asin, acos and atan replaced before sin, cos and tan so
        // that their tails are not taken. It also writes the two constants with twelve decimals
        // and inserts '×' for implicit products.
        strExpr = normalizeInput(expr);
        //转换简单的语法错误
        expr = strExpr.replaceAll("\\$", "")
                .replaceAll("\\[", "(").replaceAll("\\{", "(").replaceAll("\\}", ")").replaceAll("\\]", ")")
                .replaceAll("\\\\", "").replaceAll("asin", "x").replaceAll("acos", "y").replaceAll("atan", "z")
                .replaceAll("sin", "s").replaceAll("cos", "c").replaceAll("tan", "t")
                .replaceAll("lg", "g").replaceAll("ln", "l")
                .replaceAll("mod", "m")
                .replaceAll("(([0-9])+)(\u03c0)", "$1\u00d7$3").replaceAll("(\u03c0)(([0-9]))", "$1\u00d7$3")
                .replaceAll("(([0-9])+)(e)", "$1\u00d7$3").replaceAll("(e)(([0-9]))", "$1\u00d7$3")
                .replaceAll("(%|!)(e|\u03c0)", "$1\u00d7$2")
                .replaceAll("\u03c0","3.141592653589")
                .replaceAll("e","2.718281828459")
                .replaceAll("\\.\\.", ".")
                .replaceAll("\u00d7-", "\u00d7(-1)\u00d7")
                .replaceAll("\u00f7-", "\u00f7(-1)\u00d7)")
                .replaceAll("(([0-9])+)(\u221a)", "$1\u2714")
                .replaceAll("(([0-9])+)(x|y|z|s|c|t|l|g|\u221a)", "$1\u00d7$3")
                .replaceAll("(([0-9])+)(\\()", "$1\u00d7$3")
                .replaceAll("\\)\\(", ")\u00d7(")
                .replaceAll("%(\\(|x|y|z|s|c|t|l|g)", "%\u00d7$1")
                .replaceAll("!([xyzsctlg])", "!\u00d7$1")
                .replaceAll("(([0-9])+)%(([0-9])+)", "$1%\u00d7$3")
                .replaceAll("(([0-9])+)!(([0-9])+)", "$1!\u00d7$3")
                .replaceAll("\\)([0-9]+)", ")\u00d7$1")
                .replaceAll("\\)(x|y|z|s|c|t|l|g)", ")\u00d7$1")
        ;
        //先预处理一次
        //移除表达式开头的'+×÷'，避免异常
        String initial = String.valueOf(expr.charAt(0));
        // A leading '+', '×' or '÷' is dropped, a trailing '-' is cut and a lone "-" becomes 0.
        // Every other '-' becomes "-1×", so "5-3" is handled as 5 - 1×3 = 2 and a leading "-2" as
        // the signed number -1 times 2. charAt(0) throws on empty text.
        if (initial.equals("+") || initial.equals("\u00d7") || initial.equals("\u00f7")) {
            expr = expr.substring(1);
        }
        if (expr.length() > 1 && expr.substring(expr.length() - 1).equals("-")) {
            expr = StringHelpers.substringTrimEnd(expr, 1, 0);
        }
        if (expr.length() == 1 && expr.equals("-")) {
            expr = expr.replace("-", "0");
        } else {
            expr = expr.replaceAll("-", "-1\u00d7");
        }
        // When the text ends in exactly one of the two eight-character forms shown, that tail is
        // replaced by ×1; any other tail is put back unchanged.
        if (expr.length() > 8){
            String temp = expr.substring(expr.length() - 8);
            if (temp.equals("\u00d7(-1\u00d71\u00d7)") || temp.equals("\u00f7(-1\u00d71\u00d7)")) temp = "\u00d71";
            expr = expr.substring(0, expr.length() - 8) + temp;
        }
        showTips = ifTip;
        //如果公式中包含特殊字符X，无法计算
        if (expr.contains("X")) {
            showTip(context, context.getString(R.string.cal_err_func_err));
            return null;
        }

        // an expression ending with a root sign is incomplete
        if ((expr.endsWith("\u2714") || expr.endsWith("\u221a"))) {
            showTip(context, context.getString(R.string.cal_err_err_expr));
            return null;
        }

        // length holds the rank of each pending operator, oper the operator itself, and y counts
        // them. num and pos hold the operands and their flag bytes, and len counts those; num
        // starts filled with the shared ZERO object.
        int[] length = new int[500];
        int len = 0;
        Number[] num = new Number[SIZE];
        byte[] pos = new byte[SIZE];  // flags of each operand
        char[] oper = new char[SIZE];

        //置空表达式，防止错误计算
        Arrays.fill(pos, (byte) 0);
        //数字默认为0
        Arrays.fill(num, ZERO);
        int y = 0;
        // level rises by 5 at each open parenthesis, so any operator inside a group outranks any
        // operator outside it.
        int level = 0;

        logger.log("zxr", "expression=" + expr);
        // Splits at every operator, parenthesis and comma and at the operator letters, so each
        // token is one number or one variable name. The loop moves i past each token it takes,
        // which keeps the character index and the tokenizer in step.
        StringTokenizer mytest = new StringTokenizer(expr, ",+-\u00d7\u00f7:()sctgl!\u221a^xyzm\u2714%\u25ac/*\u534d\u2223\u33d2\u2016\u207f\u33d1\\'\u0161\u00e7\u03a5\u0160\u00c7\u03a4\u00b0\\\"\u041c\u3141\u0421\u0410\u222b\u2211");
        int sign = 1;
        for (int i = 0; i < expr.length(); i++) {
            char Oper = expr.charAt(i);
            // A '-' at the start or right after '(' is a sign, not an operator. sign becomes -1
            // for the next number or variable, and the operator test below skips this '-' because
            // sign is no longer 1.
            if (i == 0) {
                if ('-' == Oper) sign = -1;
            }
            else {
                if (expr.charAt(i - 1) == '(') { if ('-' == Oper) sign = -1; }
            }
            // A token without '.' or 'E' becomes a signed BigInteger, and any other token a
            // double. A double exactly equal to Math.PI, as normalizeInput writes it, gets flag 1
            // in pos.
            if ((Oper <= '9' && Oper >= '0') || Oper == '.' || Oper == 'E') {
                String temp = mytest.nextToken();
                // skip number length
                i = temp.length() +i - 1;
                // A lone "." counts as the number 0.
                if (temp.compareTo(".") == 0) {
                    //遇到小数点
                    num[len] = 0;
                    len++;
                } else {
                    if ( (temp.indexOf('.') < 0) && (temp.indexOf('E') < 0) ) {
                        //非小数时
                        num[len] = new BigInteger(temp).multiply(BigInteger.valueOf(sign));
                        len++;
                    } else {
                        double tempNum = Double.parseDouble(temp);
                        if (tempNum == Math.PI) {
                            pos[len] = 1;
                        }
                        //是小数
                        num[len] = tempNum * sign;
                        len++;
                    }
                    logger.log("zxr", "number"+"[" + len + "++]=" + temp);
                    sign = 1;
                }
            }
            // Any other letter starts a variable name. It is looked up in variables and multiplied
            // by sign, and an unknown name ends the evaluation with the variable tip.
            if (((Oper <= 'z' && Oper >= 'a') || (Oper <= 'Z' && Oper >= 'A')) && "sctglxyzm".indexOf(Oper) < 0) {
                String temp = mytest.nextToken();
                i = temp.length() + i - 1;
                if (variables.containsKey(temp)) {
                    num[len] = Arithmetic.multiply2(variables.get(temp), sign);
                    sign = 1;
                    len++;
                }
                else {
                    showTip(context, context.getString(R.string.cal_err_err_var));
                    return null;
                }
            }
            if (Oper == '(') {
                level += 5;
            }
            if (Oper == ')') {
                level -= 5;
            }
            // '-' counts as an operator only while sign is still 1, that is, when it did not just
            // become a sign.
            if ((Oper == '-' && sign == 1) || Oper == '+' || Oper == '\u00d7' || Oper == '\u00f7' || Oper == ':'  || Oper == 's' || Oper == 'c' || Oper == 't' || Oper == 'g' || Oper == 'l'
                    || Oper == '!' || Oper == '\u221a' || Oper == '^' || Oper == 'x' || Oper == 'y' || Oper == 'z' || Oper == 'm' || Oper == '\u2714'
                    || Oper == '%' || Oper == '\u25ac' || Oper == '\u534d' || Oper == '/' || Oper == '*' || Oper == '\u2223' || Oper == '\u2016' || Oper == '\u33d2' || Oper == '\u207f' || Oper == '\u33d1' || Oper == '\''
                    || Oper == '\u0161' || Oper == '\u00e7' || Oper == '\u03a5' || Oper == '\u0160' || Oper == '\u00c7' || Oper == '\u03a4' || Oper == '\u00b0' || Oper == '\"' || Oper == '\u041c' || Oper == '\u3141' || Oper == '\u0421'
                    || Oper == '\u0410' || Oper == '\u222b' || Oper == '\u2211') {
                int depth;
                // Base ranks are 1 for '+' and '-', 2 for products, divisions and mod, 3 for the
                // angle-joining addition, and 4 for functions, roots, powers and postfix
                // operators; level is added to each. In "2*(3+4)" the '*' ranks 2 and the '+'
                // ranks 6, so the sum is applied first and the result is 14.
                switch (Oper) {
                    case '+':
                    case '-': depth = 1 + level; break;
                    case '*':
                    case '/':
                    case ':':
                    case '\u00d7':
                    case '\u00f7':
                    case '\u2223':
                    case 'm': depth = 2 + level; break;
                    case '\u534d': depth = 3 + level; break;
                    case '!':
                    case '\"':
                    case '%':
                    case '\'':
                    case '^':
                    case 'c':
                    case 'g':
                    case 'l':
                    case 's':
                    case 't':
                    case 'x':
                    case 'y':
                    case 'z':
                    case '\u00b0':
                    case '\u00c7':
                    case '\u00e7':
                    case '\u0160':
                    case '\u0161':
                    case '\u03a4':
                    case '\u03a5':
                    case '\u0410':
                    case '\u041c':
                    case '\u0421':
                    case '\u2016':
                    case '\u207f':
                    case '\u2211':
                    case '\u221a':
                    case '\u222b':
                    case '\u25ac':
                    case '\u3141':
                    case '\u33d1':
                    case '\u33d2': depth = 4 + level; break;
                    default: depth = 5 + level; break;
                }
                // An operator is only queued while it outranks the top, or is an angle unit of
                // equal rank and the top is no factorial. Otherwise every queued operator of equal or higher rank is applied
                // first, so equal ranks work left to right: 8-3-2 gives 3, not 7.
                if (y == 0 || length[y - 1] < depth || (isAngleUnit(Oper) && length[y - 1] == depth && oper[y - 1] != '!')) {
                    length[y] = depth;
                    oper[y] = Oper;
                    y++;
                } else {
                    // Each reduction applies the top operator, merges the flags with markFlags and
                    // sets len to the new operand count. Example "3!+1": '!' waits on the stack,
                    // the lower-ranked '+' applies it so 3 becomes 6, and the final loop adds 1
                    // for 7.
                    while (y > 0) {
                        int top = y - 1;
                        if (length[top] < depth) {
                            break;
                        }
                        Holder<Integer> angleType = new Holder<>(reminder);
                        if (!applyOperator(context, oper, y, num, len, angleType))
                            return null;
                        int newLen = angleType.value + len;
                        markFlags(oper[top], pos, newLen);
                        len = newLen - 1;
                        y = top;
                    }
                    length[y] = depth;
                    oper[y] = Oper;
                    y++;
                }
            }
        }
        // Applies the operators still pending, from the top down; num[0] then holds the result and
        // pos[0] its flags.
        while (y > 0) {
            Holder<Integer> angleType = new Holder<>(reminder);
            if (!applyOperator(context, oper, y, num, len, angleType))
                return null;
            int newLen = angleType.value + len;
            y--;
            markFlags(oper[y], pos, newLen);
            len = newLen - 1;
        }
        return new Pair<Integer, Number>((int) pos[0], num[0]);
    }

    /**
     * Always logs the current flag, and shows a Toast only when the latest evaluateWithVars call
     * asked for tips. Toast.makeText needs a thread with a Looper, so tips are meant for calls
     * made on such a thread.
     */
    public static void showTip(Context context, String tip) {
        logger.log("zxr", "ifTip==" + showTips);
        if (showTips) Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ranks used by toPostfix. Opening brackets rank 0 so no operator pops past them. Units and
     * prefix and postfix operators rank 4. Any character not listed, including digits and closing
     * brackets, ranks -1.
     */
    public static int operatorPrecedence(char op) {
        switch (op) {
            case '!':
            case '\"':
            case '%':
            case '\'':
            case '^':
            case '\u00b0':
            case '\u00c7':
            case '\u00e7':
            case '\u0160':
            case '\u0161':
            case '\u03a4':
            case '\u03a5':
            case '\u0410':
            case '\u041c':
            case '\u0421':
            case '\u2016':
            case '\u207f':
            case '\u2211':
            case '\u221a':
            case '\u222b':
            case '\u25ac':
            case '\u3141':
            case '\u33d1':
            case '\u33d2':
                return 4;
            case '+':
            case '-':
                return 1;
            case '\u534d':
                return 3;
            case '*':
            case '\u00d7':
            case '/':
            case ':':
            case '\u2223':
                return 2;
            case '(':
            case '{':
            case '[':
                return 0;
            default: return -1;
        }
    }

    /**
     * Euclid's algorithm by recursion: the smaller value becomes a, and larger % a is the next
     * remainder. gcd(12, 18): 18 % 12 = 6, then 12 % 6 = 0, giving 6. Callers ensure both values
     * are at least 1; a zero would make % throw ArithmeticException.
     */
    public static long gcd(long a, long b) {
        long larger = a > b ? a : b;
        if (a >= b) {
            a = b;
        }
        long remainder = larger % a;
        return remainder != 0L ? gcd(a, remainder) : a;
    }

    /**
     * Multiplies before dividing, so a product above Long.MAX_VALUE wraps before the division;
     * lcm(4, 6) is 24 / 2 = 12.
     */
    public static long lcm(long a,long b) {
        return a * b / gcd(a,b);
    }

    /**
     * Multiplies 1 to n in double arithmetic; n of 0 or below returns 1. 5 gives 120, and 170 is
     * the largest n with a finite result.
     */
    public static double factorial(int n) {
        double factor = 1;
        if (n == 0) return 1;
        for (int m = 1; m <= n; m++)
            factor = factor * (double) m;

        return factor;
    }

    // scale factor that brings the value into [1, 10)
    public static double magnitudeScale(double value) {
        // 345 has log10 ≈ 2.54, floor 2 and factor 0.01, giving 3.45. Zero yields Infinity and
        // negative values NaN, because log10 is -Infinity or NaN there.
        return Math.pow(10.0, -Math.floor(Math.log10(value)));
    }


    /**
     * Below 10^9 in magnitude, formats with getDecimalPlaces() fraction digits, using
     * DecimalFormat's default HALF_EVEN rounding. It then drops trailing zeros and a bare point
     * and turns "-0" into "0": with 4 places, 2.5 gives "2.5", 3.0 gives "3" and -0.00001 gives
     * "0". Larger values use a scientific pattern with up to getDecimalLength() optional digits,
     * read from MyApplication.instance without a null check.
     */
    public static String formatNumber(double number) {
        StringBuilder format = new StringBuilder();
        if (Math.abs(number) < 1000000000) { //Normal range
            format.append("########0.");
            for (int i = 0; i < getDecimalPlaces(); i++)
                format.append("0");
            DecimalFormat decimalFormat = new DecimalFormat(format.toString());
            String floatResult = decimalFormat.format(number);
            if (floatResult.indexOf(".") != -1) {
                if (floatResult.indexOf(".") == floatResult.length() - 1)
                    return floatResult.substring(0, floatResult.length() - 1);
                else {
                    String front = floatResult.substring(0, floatResult.indexOf("."));
                    String bask = floatResult.substring(floatResult.indexOf(".") + 1);
                    char[] temparray = bask.toCharArray();
                    int lastChar = temparray.length - 1;
                    while (lastChar >= 0 && temparray[lastChar] == '0') {
                        lastChar--;
                    }
                    if (lastChar < 0) {
                        floatResult = front;
                    } else {
                        floatResult = front + "." + bask.substring(0, lastChar + 1);
                    }
                }
            }
            if ("-0".equals(floatResult)) {
                floatResult = "0";
            }
            return floatResult;
        }
        else {
            format.append("#.");
            for (int i = 0; i < MyApplication.instance.getDecimalLength(); i++)
                format.append("#");
            format.append("E0");
            DecimalFormat decimalFormat = new DecimalFormat( format.toString());
            return decimalFormat.format(number);
        }
    }
    /**
     * Returns a new list with commas stripped from every entry except those containing '{'.
     * "1,234" becomes "1234", while a list text such as "{1,2}" keeps its separators.
     */
    public static List<String> removeCommas(final List<String> lstStr) {
        ArrayList<String> clean = new ArrayList<>(lstStr.size());
        for (String str: lstStr) {
            if (str.contains("{")) clean.add(str);
            else clean.add(str.replaceAll(",", ""));
        }
        return clean;
    }
    /**
     * Checks with a stack that (), [] and {} nest correctly, ignoring all other characters. A
     * checked Exception is thrown for a closer with nothing open, a closer of the wrong kind such
     * as the ')' in "([)]", or an opener still open at the end.
     */
    public static void checkBrackets(String E) throws Exception {
        //验证括号是否完整
        char[] temp = E.toCharArray();
        Stack<Character> brackets = new Stack<Character>();
        for (char c : temp) {
            switch (c) {
                case '(':
                    brackets.push('(');
                    break;
                case ')':
                    if (brackets.isEmpty()) {
                        throw new Exception("括号不完整");
                    }
                    if (brackets.pop() != '(') {
                        throw new Exception("括号不完整");
                    }
                    break;
                case '{':
                    brackets.push('{');
                    break;
                case '}':
                    if (brackets.isEmpty()) {
                        throw new Exception("括号不完整");
                    }
                    if (brackets.pop() != '{') {
                        throw new Exception("括号不完整");
                    }
                    break;
                case '[':
                    brackets.push('[');
                    break;
                case ']':
                    if (brackets.isEmpty()) {
                        throw new Exception("括号不完整");
                    }
                    if (brackets.pop() != '[') {
                        throw new Exception("括号不完整");
                    }
                    break;
            }
        }
        if (!brackets.empty()) {
            throw new Exception("括号不完整");
        }
    }
    /**
     * Decimal places for formatNumber: the setting from MyApplication.instance, or 10 when there
     * is no instance or reading the setting throws.
     */
    private static int getDecimalPlaces() {
        int result = 10;
        try {
            if (MyApplication.instance != null)
                result = MyApplication.instance.getDecimalLength();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }

    // removes trailing zeros of the fraction part and a trailing decimal point
    public static String trimTrailingZerosDot(String str) {
        // "12.3400" gives "12.34", "5." gives "5" and "7.000" gives "7". Text without a point is
        // returned as is, except that "-0" becomes "0".
        int point = str.indexOf(".");
        if (point != -1) {
            if (point == str.length() - 1) {
                return str.substring(0, str.length() - 1);
            }
            String front = str.substring(0, point);
            String back = str.substring(point + 1);
            char[] chars = back.toCharArray();
            int last = chars.length;
            while (--last >= 0 && chars[last] == '0') {}
            if (last < 0) {
                str = front;
            } else {
                str = front + "." + back.substring(0, last + 1);
            }
        }
        return "-0".equals(str) ? "0" : str;
    }

    /**
     * Strips every trailing '0' regardless of a point: "12.500" gives "12.5", but "1200" gives
     * "12" and "000" gives "", so it changes the value of a whole number written without a point.
     */
    public static String trimTrailingZeros(String str) {
        char[] chars = str.toCharArray();
        int last;
        for (last = chars.length - 1; last >= 0 && chars[last] == '0'; last--) {}
        String trimmed;
        if (last < 0) {
            trimmed = "";
        } else {
            trimmed = str.substring(0, last + 1);
        }
        return trimmed;
    }

    // rounds every decimal number in the text to at most the given fraction digits
    public static String roundDecimals(String text, int digits) {
        // Matches of DECIMAL_PATTERN need a digit after the point, so "3." is left alone. Each
        // match is rebuilt from its integer part as a BigInteger, keeping every digit, plus its
        // fraction rounded as a double with "0." followed by digits '#'. A fraction that rounds to
        // 1 carries into the integer part. With digits 2, "12.3456" becomes "12.35" and "3.999"
        // becomes "4".
        Matcher matcher = DECIMAL_PATTERN.matcher(text);
        ArrayList<Integer> bounds = new ArrayList<>();
        ArrayList<String> replacements = new ArrayList<>();
        StringBuilder pattern = new StringBuilder("0.");
        for (int i = 0; i < digits; i++) {
            pattern.append("#");
        }
        DecimalFormat format = new DecimalFormat(pattern.toString());
        while (matcher.find()) {
            bounds.add(matcher.start(1));
            bounds.add(matcher.end(1));
            String number = matcher.group(1);
            int point = number.indexOf('.');
            // The difference includes the point itself, so numbers with exactly digits fraction
            // digits are rebuilt too, which can still drop a trailing zero: "1.20" becomes "1.2".
            if (point >= 0 && number.length() - point > digits) {
                BigInteger intPart = point == 0 ? BigInteger.ZERO : new BigInteger(number.substring(0, point));
                String fraction = format.format(new BigDecimal(number.substring(point)).doubleValue());
                int fractionPoint = fraction.indexOf('.');
                BigInteger rounded = intPart.add(new BigInteger(fractionPoint < 0 ? fraction : fraction.substring(0, fractionPoint)));
                // With digits 0 the pattern "0." always prints the point. This test drops a point
                // with nothing after it, so a fraction of 0.6 formats as "1." and carries only its
                // 1.
                String fractionText = fractionPoint >= 0 && fractionPoint != fraction.length() - 1 ? fraction.substring(fractionPoint) : "";
                replacements.add(rounded.toString() + fractionText);
                continue;
            }
            replacements.add(number);
        }
        StringBuilder result = new StringBuilder();
        int index = 0;
        int last = 0;
        // bounds holds each match's start and end as a pair, so replacement index / 2 belongs to
        // the pair that starts at index.
        while (index < bounds.size()) {
            int start = bounds.get(index);
            int end = bounds.get(index + 1);
            if (last < start) {
                result.append(text.substring(last, start));
            }
            result.append(replacements.get(index / 2));
            index += 2;
            last = end;
        }
        if (last < text.length()) {
            result.append(text.substring(last));
        }
        return result.toString();
    }

    /**
     * Updates the flag byte of the operand just produced, at mark[pos - 2], where pos is
     * evaluateWithVars' newLen. Bit 1 is set by the inverse trigonometric operators and the angle
     * units; bit 2 is set by ':'. For the operators in the list, each bit is carried over from the
     * operands. Any other operator clears both bits, except the absolute-value operator, which
     * keeps them. For "3°+1" the unit sets bit 1 on 3°, and '+' keeps it because the left byte
     * equals 1.
     */
    public static void markFlags(char opr, byte[] mark, int pos) {
        if (pos < 2 || pos > mark.length + 1)
            return;
        char var = opr;
        switch (var) {
            case 'x': case 'y': case 'z': case '\u0160': case '\u00c7': case '\u03a4': mark[pos - 2] |= 1; break;
            case '\u00b0': case '\'': case '\"': mark[pos - 2] |= 1; break;
            default: applyBitFlags("+\u534d\u222b\u2211-*\u00d7\u00f7/m|%", "", "", "\u2016", opr, mark, pos, (byte)1); break;
        }
        switch (var) {
            case ':': mark[pos - 2] |= 2; break;
            default: applyBitFlags( "+\u534d\u222b\u2211-*\u00d7\u00f7/m|%", "", "", "\u2016", opr, mark, pos, (byte)2); break;
        }
    }

    /**
     * For an operator in leftAndRight, the flag is set on the left operand when either byte equals
     * flag exactly and cleared otherwise, so a byte holding both bits (3) matches neither.
     * markFlags passes empty strings for the two middle sets, and indexOf on an empty string is
     * -1, so those branches are not taken from there. Operators absent from noneOfSides lose the
     * flag.
     */
    public static void applyBitFlags(String leftAndRight, String leftNotRight,
                                      String rightNotLeft, String noneOfSides,
                                      char opr, byte[] mark, int pos, byte flag) {
        if (leftAndRight.indexOf((char) opr) >= 0) {
            if (mark[pos - 2] == flag || mark[pos - 1] == flag)  mark[pos - 2] |= flag;
            else mark[pos - 2] &= ~flag;
        }
        else if (leftNotRight.indexOf(opr) >= 0) {
            if (((mark[pos - 2] & flag) + (mark[pos - 1] & flag)) == flag)  mark[pos - 2] |= flag;
            else mark[pos - 2] &= ~flag;
        }
        else if (rightNotLeft.indexOf(opr) >= 0) {
            if (mark[pos - 2] == flag) mark[pos - 2] |= flag;
            else mark[pos - 2] &= ~flag;
        }
        else if (noneOfSides.indexOf(opr) < 0) {
            if ((mark[pos - 2] & flag) == flag) mark[pos - 2] &= ~flag; }
    }

    // 对结果进行处理
    public static String formatDouble(double resultNum, int decimalPlaces) {
        // Chooses between scientific form, through createDecimalFormat and formatSafely, and
        // grouped fixed-point form from formatWithGrouping with trailing zeros removed. Zero is
        // never scientific. With type 1 and 4 places, 1234.5 gives "1,234.5", while 0.0005 and
        // 2.0E9 go scientific; NaN fails both range tests and also goes scientific.
        int type = MyApplication.instance.getIntPref("double_format", 1);
        // type 1: scientific only for very large or very small values, type 2: never, otherwise always
        boolean scientificFormat = 0 != resultNum && (1 == type
                ? !(Math.abs(resultNum) < 1.0E8) || !(Math.abs(resultNum) >= 0.001)
                : 2 != type);

        String resultNumStr;
        if (scientificFormat) {
            resultNumStr = formatSafely(createDecimalFormat(decimalPlaces), resultNum);
        } else {
            resultNumStr = formatWithGrouping(resultNum, decimalPlaces);
            // removing trailing zeros after decimal point
            resultNumStr = CalculatorMethod.trimTrailingZerosDot(resultNumStr);
        }
        return resultNumStr;
    }

    /**
     * The retry passes a String, so it goes through Format.format(Object) instead of the double
     * overload. Only one kind of comma is stripped, ASCII commas being tried first.
     */
    public static String formatSafely(DecimalFormat formatter, double resultNum) {
        String numStr;
        try {
            // formatter sometimes will throw exception
            numStr = formatter.format(resultNum);
        } catch (Exception ex) {
            // retry with the string form of the number without separators
            String orig = String.valueOf(resultNum);
            if (orig.contains(","))
                orig = orig.replaceAll(",", "");
            else if (orig.contains("\uff0c"))
                orig = orig.replaceAll("\uff0c", "");
            numStr = formatter.format(orig);
        }
        return numStr;
    }

    // appends re+im·i, leaving out zero parts and a unit imaginary coefficient
    public static void appendComplex(StringBuilder builder, String re, String im) {
        // ("3","4") gives "3+4i", ("3","-2") gives "3-2i", ("0","-1") gives "-i" and ("3","1")
        // gives "3+i". When both parts are "0" nothing is appended, and re is then written, giving
        // "0". The parts are compared as text, so "0.0" does not count as zero.
        int length = builder.length();
        if (!"0".equals(re)) {
            builder.append(re);
            builder.append(im.startsWith("-") ? "" : "+");
        }
        if (!"0".equals(im)) {
            if (!"1".equals(im)) {
                if ("-1".equals(im)) {
                    builder.append('-');
                } else {
                    builder.append(im);
                }
            }
            builder.append('i');
        }
        if (length == builder.length()) {
            builder.append(re);
        }
    }

    /**
     * A denominator of 1 prints the numerator. Otherwise the result is \frac of the absolute
     * values, with a leading '-' when exactly one of numerator and denominator is negative, so
     * -3/4 gives -\frac{3}{4}.
     */
    public static String rationalToLatex(IRational rational) {
        String ans = "";
        if (rational.toBigDenominator().equals(BigInteger.ONE)) {
            ans = rational.toBigNumerator().toString();
        } else {
            BigInteger a = rational.toBigNumerator();
            BigInteger b = rational.toBigDenominator();
            boolean positive = (a.compareTo(BigInteger.ZERO) < 0) ^ (b.compareTo(BigInteger.ZERO) < 0);
            ans = String.format("%s\\frac{%s}{%s}", positive ? "-" : "", a.abs().toString(), b.abs().toString());
        }
        return ans;
    }

    /**
     * Keeps the integer part from Math.floor and rounds the fraction to steps of 1/pattern:
     * roundTo(100, 2.3456) is 2 + round(34.56)/100 = 2.35. Because floor is used, a negative value
     * rounds its positive fraction: -2.3456 gives -3 + 65/100 = -2.35.
     */
    public static double roundTo(double pattern, double digits) {
        digits = Math.floor(digits) + (Math.round((digits - Math.floor(digits)) * pattern) / pattern);
        return digits;
    }

    /**
     * 添加千位分隔符，提升显示效果
     */
    public static String addThousandsSeparators(String strNum) {
        // Text that already contains a comma, an exponent letter or an angle unit, or is shorter
        // than 4, is returned unchanged. Leading signs are kept, the integer digits before the
        // point are grouped in threes from the right, and the fraction is appended as is.
        // "-1234567.89" becomes "-1,234,567.89", and "999.5" stays unchanged because it has only
        // three integer digits.
        boolean contains = false;
        for (int i = 0; i < strNum.length(); i++) {
            char c = strNum.charAt(i);
            if (-1 < ",Ee\u00b0'\"".indexOf(c)) {
                contains = true; break;
            }
        }
        if (!contains && strNum.length() >= 4) {
            int start = 0;
            while (start < strNum.length() && (strNum.charAt(start) == '+' || strNum.charAt(start) == '-'))
                start++;
            int ptIndex = strNum.indexOf('.');
            if (ptIndex < 0) ptIndex = strNum.length();
            int digits = ptIndex - start;
            if (digits < 4) return strNum;
            // Size of the first group: 7 digits give 1, followed by 234 and 567; a multiple of 3
            // gives a full first group of 3.
            int target = digits % 3 != 0 ? (digits % 3) : 3;

            StringBuilder s = new StringBuilder(digits / 3 + digits + start + strNum.length() - ptIndex);
            s.append(strNum.substring(0, start));
            for (int end = target + start; end <= ptIndex; end += 3) {
                s.append(strNum.substring(start, end));
                if (end >= ptIndex) break;
                s.append(',');
                start = end;
            }
            if (ptIndex < strNum.length()) s.append(strNum.substring(ptIndex));
            strNum = s.toString();
        }
        return strNum;
    }

    /**
     * Registers f under f.title in three engines. The shared Symja engine gets the
     * LatexUtils.toExpression form through SymbolTable.defineFunction. Evaluator.instance and
     * NumericEngine.instance each get the preprocessed body text, their own parse of it and the
     * parameter names. Any exception is printed and swallowed, and registrations made before it
     * stay in place; removeFunction undoes all of this by title.
     */
    public static void store7F(Formula f) {
        try {
            ArrayList<String> lstParams = new ArrayList<>();
            String equ = f.bindParameters(lstParams);
            String[] parameters =  lstParams.toArray(new String[0]);
            String expression = LatexUtils.toExpression(equ);
            SymbolTable.defineFunction(CalculatorMethod.engine.getEvalEngine(), f.title, expression, parameters);
            String converted = LatexUtils.convertEquationToExpression(equ);
            FilterOptions options = new FilterOptions();
            options.debugMode = false;
            options.vibrateOn = true;
            options.soundOn = true;
            options.autoSave = true;
            options.setEnabled(true);
            String content = LatexUtils.preprocess(converted, options);
            content = LatexUtils.normalizeEquation(content, options);
            String body = LatexUtils.normalizeExpression(content);
            String title = f.title;
            ASTNode parsed = Evaluator.instance.parser.parse(body);
            Evaluator.instance.bodies.put(title, body);
            Evaluator.instance.parsedBodies.put(title, parsed);
            Evaluator.instance.parameters.put(title, parameters);
            String numericTitle = f.title;
            ASTNode numericParsed = NumericEngine.instance.parser.parse(body);
            NumericEngine.instance.bodies.put(numericTitle, body);
            NumericEngine.instance.parsedBodies.put(numericTitle, numericParsed);
            NumericEngine.instance.parameters.put(numericTitle, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isTooLarge(BigInteger ret) {
        return ret.bitLength() > FRAC_MAX_SIZE;
    }
    /**
     * equ must be the title used by store7F, since every table is keyed by it. The Symja
     * definitions and rules are removed only when the user-function symbol's evaluator is a
     * UserFunctionEvaluator; the Evaluator and NumericEngine tables are cleared in every case.
     */
    public static void removeFunction(String equ) {
        if (SymbolTable.userFunctionSymbol.getEvaluator() instanceof UserFunctionEvaluator) {
            UserFunctionEvaluator v = (UserFunctionEvaluator) SymbolTable.userFunctionSymbol.getEvaluator();
            v.definitions.remove(equ);
            v.rules.remove(equ);
        }
        Evaluator.instance.bodies.remove(equ);
        Evaluator.instance.parsedBodies.remove(equ);
        Evaluator.instance.parameters.remove(equ);
        NumericEngine.instance.bodies.remove(equ);
        NumericEngine.instance.parsedBodies.remove(equ);
        NumericEngine.instance.parameters.remove(equ);
    }

    /**
     * Turns the evaluated value arg2 into the display string and adds alternative LaTeX renderings
     * to lstLatex. result, the parsed input from calculateWithSymja, only decides through
     * isNumericExpr whether a DMS rendering is added. Lists are converted element by element,
     * other values are dispatched by class, named symbols return their name, and null comes back
     * when no branch applies.
     */
    public static String convertResult(ExprEvaluator engine, int FLAG, IExpr result, IExpr arg2, List<String> lstLatex) {
        if (arg2.isList()) {
            List<String> lstNum = new ArrayList<>(), tmp = new ArrayList<>();
            List<List<String>> xlstLatex = new ArrayList<>();
            int n = 0;
            // Elements sit at indexes 1 to size-1. Each element fills the temporary LaTeX list,
            // and n records the longest of those lists.
            for (int i = 1; i < arg2.size(); ++i) {
                tmp.clear();
                lstNum.add(convertResult(engine, FLAG, result, arg2.getAt(i), tmp));
                n = Math.max(n, tmp.size());
                xlstLatex.add(new ArrayList<String>(tmp));
            }

            // Row i joins the i-th LaTeX form of every element, or the element's plain string when
            // it has fewer forms. If the first element has forms A1 and A2 and the second has
            // none, the rows are \left\{A1,s2\} and \left\{A2,s2\}, where s2 is the second
            // element's string.
            for (int i = 0; i < n; ++i) {
                tmp.clear();
                for (int j = 0; j < arg2.size()-1; ++j)
                    tmp .add(i < xlstLatex.get(j).size() ? xlstLatex.get(j).get(i) : lstNum.get(j));
                lstLatex.add("\\left\\{" + TextUtils.join(",", removeCommas(tmp)) + "\\}");
            }

            // The plain result puts the element strings in braces, with commas inside numbers
            // removed by removeCommas.
            return "{" + TextUtils.join(",", removeCommas(lstNum)) + "}";
        }
        boolean isNumericExpr = FormulaUtils.isNumericExpr(result);
        // A value that is neither a number nor a named symbol is first rendered as LaTeX through
        // the latexHead function. It is then replaced by the engine's evaluation of
        // SymbolTable.wrap(arg2), so the number branches below work on that value; Pi and E take
        // this path because symbolName returns null for them. EvalEngine.setReset runs before each
        // of the two evaluations.
        if (!arg2.isNumber() && (null == symbolName(arg2))) {
            IExpr p = F.unaryAST1(SymbolTable.latexHead, arg2);
            EvalEngine.setReset(engine.getEvalEngine());
            lstLatex.add(engine.eval(SymbolTable.wrap(p)).toString());
            EvalEngine.setReset(engine.getEvalEngine());
            arg2 = engine.eval(SymbolTable.wrap(arg2));
        }
        StringBuilder strNum = new StringBuilder();
        // Decimal places come from the settings, or are 10 when there is no application instance;
        // the angle setting below falls back to 1 the same way.
        int decimalLen = MyApplication.instance == null ? 10 : MyApplication.instance.getDecimalLength();

        // bit 2: detailed output with 15 decimal places
        if ((FLAG & 2) != 0) {
            decimalLen = 15;
        }
        int angleType = MyApplication.instance == null ? 1 : MyApplication.instance.getAngleResult();

        // Floating complex: lstLatex gets the polar form, and the display is re and im formatted
        // by formatDouble and joined by appendComplex.
        if (arg2 instanceof IComplexNum) {
            String re, im;
            IComplexNum a = (IComplexNum) arg2;
            lstLatex.add(LatexUtils.formatPolar(a.getRealPart(), a.getImaginaryPart(), decimalLen, angleType));
            re = formatDouble(a.getRealPart(), decimalLen);
            im = formatDouble(a.getImaginaryPart(), decimalLen);
            appendComplex(strNum, re, im);
            return strNum.toString();
        }
        else if (arg2 instanceof IComplex) {
            String re, im;
            IComplex a = (IComplex) arg2;
            // When both exact parts are integers, their numerators are printed with thousands
            // separators. Otherwise lstLatex gets the \frac form of re+im·i and the polar form,
            // and the display uses decimals.
            if (a.getImaginaryPart().isIntegerResult() && a.getRealPart().isIntegerResult()) {
                lstLatex.add(LatexUtils.formatPolar(a.getRealPart().doubleValue(), a.getImaginaryPart().doubleValue(), decimalLen, angleType));
                re = addThousandsSeparators(a.getRealPart().toBigNumerator().toString());
                im = addThousandsSeparators(a.getImaginaryPart().toBigNumerator().toString());
                appendComplex(strNum, re, im);
                return strNum.toString();
            }
            re = rationalToLatex(a.getRealPart());
            im = rationalToLatex(a.getImaginaryPart());
            StringBuilder tmp = new StringBuilder();
            appendComplex(tmp, re, im);
            lstLatex.add(tmp.toString());
            lstLatex.add(LatexUtils.formatPolar(a.getRealPart().doubleValue(), a.getImaginaryPart().doubleValue(), decimalLen, angleType));
            re = formatDouble(a.getRealPart().doubleValue() , decimalLen);
            im = formatDouble(a.getImaginaryPart().doubleValue() , decimalLen);
            appendComplex(strNum, re, im);
            return strNum.toString();
        }
        else if (arg2 instanceof AbstractFractionSym) {
            AbstractFractionSym a = (AbstractFractionSym) arg2;
            BigInteger numerator = a.toBigNumerator(), denominator = a.toBigDenominator();
            // A denominator of 1 prints the numerator. Otherwise lstLatex gets \frac with grouped
            // digits and the display is the decimal value, so 1/4 shows 0.25 with \frac{1}{4} as
            // the alternative.
            if (denominator.equals(BigInteger.ONE) ) {
                if (isNumericExpr) lstLatex.add(LatexUtils.formatDms(numerator.doubleValue(), decimalLen, angleType));
                return numerator.toString();
            }
            lstLatex.add(String.format("\\frac{%s}{%s}", addThousandsSeparators(numerator.toString()), addThousandsSeparators(denominator.toString()) ));
            if (isNumericExpr) lstLatex.add(LatexUtils.formatDms(a.getReal(), decimalLen, angleType));
            return formatDouble(a.getReal(), decimalLen);
        }
        else if (arg2 instanceof IntegerSym) {
            IntegerSym a = (IntegerSym) arg2;
            // This branch goes through intValue both for the DMS rendering and for the printed
            // text.
            if (isNumericExpr) lstLatex.add(LatexUtils.formatDms(a.getNumerator().intValue(), decimalLen, angleType));
            return addThousandsSeparators(Integer.toString(a.getNumerator().intValue()));
        }
        else if (arg2 instanceof AbstractIntegerSym) {
            AbstractIntegerSym a = (AbstractIntegerSym) arg2;
            if (isNumericExpr) lstLatex.add(LatexUtils.formatDms(a.toBigNumerator().doubleValue(), decimalLen, angleType));
            return addThousandsSeparators(a.toBigNumerator().toString());
        }
        else if (arg2 instanceof Num) {
            Num a = (Num) arg2;
            if (isNumericExpr) lstLatex.add(LatexUtils.formatDms(a.doubleValue(), decimalLen, angleType));
            // When a.isInteger() holds, the value prints as a grouped long; otherwise formatDouble
            // decides the form.
            if (a.isInteger()) return addThousandsSeparators(Long.toString(a.toLong()));
            return formatDouble(a.doubleValue(), decimalLen);
        }
        else if (null != symbolName(arg2) ) {
            return symbolName(arg2);
        }

        return null;
    }

    /**
     * Fixed-point text grouped in threes with exactly the requested fraction digits, capped so
     * that integer digits plus fraction digits stay within 14. The integer count is the length of
     * Integer.toString of the truncated value, so a minus sign counts and values beyond the int
     * range count as the 10 or 11 characters of the clamped int. Example: 1234567.5 with 10 places
     * keeps 14 - 7 = 7 fraction digits, giving "1,234,567.5000000".
     */
    public static String formatWithGrouping(double resultNum, int decimalPlaces) {
        // default format with grouping(thousands separator)
        int intDigits = Integer.toString((int) resultNum).length();// integer part digits
        int fracDigits = decimalPlaces;// fraction part digits
        if (intDigits + fracDigits > 14) {
            fracDigits = 14 - intDigits;
        }
        StringBuilder formatBuilder = new StringBuilder("###,###,##0.");
        for (int i = 0; i < fracDigits; i++) {
            formatBuilder.append("0");
        }
        DecimalFormat formatter = new DecimalFormat(formatBuilder.toString());
        return formatter.format(resultNum);
    }

    static public String getStringRes(int resId, Context context) {
        return context.getString(resId);
    }

    /**
     * Returns a display name for a symbolic result, or null. Any text containing "Infinity" is
     * returned whole, while Pi, E and Indeterminate return null so that convertResult evaluates
     * them further. Otherwise AST0 wrappers of size 1 are unwrapped to element 0, and a
     * BuiltInSymbol found there returns its symbol name.
     */
    public static String symbolName(IExpr expr) {
        if (expr.toString().contains("Infinity")) {
            return expr.toString();
        } else if (expr.toString().equals("Pi") || expr.toString().equals("E")) {
            // clear other constants expression
            return null;
        } else if (expr.toString().equalsIgnoreCase("Indeterminate")) {
            return null;
        }

        IExpr temp = expr;
        while (temp instanceof AST0) {
            IAST function = (AST0)temp;
            if (function.size() == 1) {
                temp = function.get(0);
            } else {
                break;
            }
        }
        if (temp instanceof BuiltInSymbol) {
            BuiltInSymbol builtInSym = (BuiltInSymbol)temp;
            return builtInSym.getSymbolName();
        }
        return null;
    }
}
