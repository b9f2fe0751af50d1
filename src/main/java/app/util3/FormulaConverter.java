/*
 * Turns calculator expressions into simplified polynomial text in X and Y, and sorts equations in
 * x and y into conic, single-variable or exponential kinds, along with their parameters.
 * simplifyPolynomial cuts text into terms with splitTerms and terms into factors with
 * splitFactors, multiplies out parenthesized factors with expandBrackets, then merges like terms;
 * splitFactors calls back into simplifyPolynomial for command groups that hold X or Y.
 * parseExpression builds an ASTNode with variables bound from an ExpressionState, and judgeType or
 * classifyExpression pass it to classifyConic. classifyConic reads the summands through
 * ParsedTerms into five coefficient slots and writes the type and values into that state.
 */
package app.util3;

import app.calc.engine.ExpressionState;
import app.calc.engine.FilterOptions;
import app.calendar.model.XySymbol;
import app.plot.curve.PlotFunction;
import com.zalridor.practice.supercalculatorjava.entity.ExpressionType;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import mathlib.eval.Evaluator;

import org.matheclipse.parser.client.ast.ASTNode;
import org.matheclipse.parser.client.ast.FunctionNode;
import org.matheclipse.parser.client.ast.SymbolNode;
import org.matheclipse.parser.client.eval.DoubleEvaluator;
import org.matheclipse.parser.client.eval.DoubleNode;
import org.matheclipse.parser.client.eval.DoubleVariable;

import android.text.TextUtils;

public class FormulaConverter {
    /**
     * Receives each tagged debug line that the methods below write through log(tag, message).
     */
    public static LatexUtils.TagLogger<String, String> LOGGER = StringPairHandler.INSTANCE;

    /**
     * 展开含括号的因子，与 FacA 中每一项组合生成新的 FacA 列表
     */
    public static List<List<String>> expandBrackets(List<List<String>> FacA,
                                                    List<String> Facsub
    ) {
        // Multiplies each bracketed factor in Facsub against the running products in FacA, where
        // each inner list is one product of factor strings. Each entry is turned into its list of
        // terms, and every product is paired with every term's factors, so the product count is
        // multiplied by the term count. The first characters pick the branch: "-(", a backslash,
        // the prefix "1÷(", or "("; anything else throws. An empty entry fails at charAt(0).
        try {
            // With no bracketed factors the products come back untouched.
            if (Facsub.size() != 0) {
                for (int i = 0; i < Facsub.size(); i++) {
                    String str = Facsub.get(i);
                    List<String> tmpFacA;
                    // 处理 str 以 "-(" 开头
                    if (str.charAt(0) == '-') {
                        // 仅处理 str.charAt(1)=='('
                        if (str.charAt(1) == '(') {
                            // Takes the text between "-(" and the last character, so the entry
                            // must end with its matching ')'; for "-(X-1)" this gives "X-1", split
                            // into "X" and "-1".
                            String inside = str.substring(2, str.length() - 1);
                            List<String> tmp = splitTerms(inside);
                            // 取反每一项
                            for (int k = 0; k < tmp.size(); k++) {
                                String t = tmp.get(k);
                                // Flips the sign of each term by stripping or adding a leading
                                // '-', so "X" and "-1" become "-X" and "1", which distributes the
                                // outer minus.
                                String neg = t.startsWith("-") ? t.substring(1) : "-" + t;
                                tmp.set(k, neg);
                            }
                            tmpFacA = tmp;
                        }
                        else {
                            // Only a minus directly before '(' is handled; an entry such as "-X"
                            // throws.
                            throw new Exception("函数括号解析异常");
                        }
                    } else if (str.charAt(0) == '\\') {
                        // A command factor reaches this branch when its text contains '('.
                        // splitTerms counts [ ] { } as depth, so signs inside the command groups
                        // don't split it and it usually stays one term, which the cross product
                        // below re-cuts with splitFactors.
                        tmpFacA = splitTerms(str);
                    } else if (str.startsWith("1÷(")) {
                        boolean reverseNeed = false;
                        // Peels nested reciprocal wrappers and toggles the flag on each pass, so
                        // "1÷(1÷(X))" unwraps to "X" with the flag false and "1÷(X)" unwraps to
                        // "X" with the flag true. Each pass assumes the text ends with the
                        // matching ')'.
                        while (str.startsWith("1÷(")) {
                            // 移除前缀 "1÷(" 和末尾 ")"
                            str = str.substring("1÷(".length(), str.length() - 1);
                            reverseNeed = !reverseNeed;
                        }
                        // 将 sub 拆分为项
                        List<String> terms = splitTerms(str);
                        // A single term can be inverted factor by factor: "1÷(2×X)" becomes the
                        // two factors "1÷(2)" and "1÷(X)", added to every product.
                        if (terms.size() == 1) {
                            List<String> factors = splitFactors(terms.get(0));
                            for (String f : factors) {
                                if (f.contains("(")) {
                                    // 构建临时列表并递归展开
                                    List<String> temp = new ArrayList<>();
                                    if (reverseNeed) {
                                        // A bracketed factor becomes a reciprocal without doubling
                                        // its parentheses, and the new "1÷(" entry re-enters this
                                        // branch in the recursive call.
                                        temp.add(f.startsWith("(") && f.endsWith(")") ? "1÷" + f : "1÷" + "(" + f + ")");
                                    } else {
                                        temp.add(f);
                                    }
                                    // The recursive call clears and refills the same FacA list, so
                                    // after the assignment FacA is still the one list the caller
                                    // holds.
                                    FacA = expandBrackets(FacA, temp);
                                } else {
                                    // 加入到 FacA 的每一项
                                    for (List<String> formula : FacA) {
                                        if (reverseNeed) {
                                            // Plain factors go straight into every existing
                                            // product, inverted as "1÷(f)"; simplifyPolynomial
                                            // later reads "1÷(X)" and "1÷(Y)" as exponent -1.
                                            formula.add("1÷" + "(" + f + ")");
                                        } else {
                                            formula.add(f);
                                        }
                                    }
                                }
                            }
                            // 此次循环结束
                            continue;
                        } else {
                            // A reciprocal of a sum can't be distributed, so it stays one factor
                            // such as "1÷(X+1)"; splitFactors below cuts that into "1" and
                            // "1÷(X+1)".
                            tmpFacA = new ArrayList<String>();
                            if (reverseNeed) {
                                tmpFacA.add("1÷" + "(" + str + ")");
                            } else {
                                tmpFacA.add(str);
                            }
                        }
                    } else {
                        // Plain parentheses: the inside is split into terms, so "(X+1)" yields "X"
                        // and "1".
                        if (str.charAt(0) == '(') {
                            String inside = str.substring(1, str.length() - 1);
                            List<String> tmp = splitTerms(inside);
                            // When the group is one term holding more brackets, such as
                            // "(2×(X+1))", its factors are handled one by one: "2" is added to
                            // every product and "(X+1)" is expanded by recursion, so nested sums
                            // are multiplied out rather than kept as one factor.
                            if (tmp.size() == 1 && tmp.get(0).contains("(")) {
                                // 继续拆分每个因子判断是否含 "("
                                List<String> factors = splitFactors(tmp.get(0));
                                for (String f : factors) {
                                    if (f.contains("(")) {
                                        List<String> temp = new ArrayList<>();
                                        temp.add(f);
                                        FacA = expandBrackets(FacA, temp);
                                    } else {
                                        for (List<String> formula : FacA) {
                                            formula.add(f);
                                        }
                                    }
                                }
                                continue;
                            }
                            tmpFacA = tmp;
                        } else {
                            // An entry starting with any other character is rejected.
                            throw new Exception("函数括号解析异常");
                        }
                    }
                    // 将每个项拆分为因子，并与 FacA 中每一项组合
                    List<List<String>> newFacA = new ArrayList<>();
                    // Cross product: for FacA [[2, X]] and the terms "X" and "1", newFacA becomes
                    // [[2, X, X], [2, X, 1]]. Each product is copied before the term's factors are
                    // added, so the old products stay intact until FacA is replaced.
                    for (String t : tmpFacA) {
                        if (t.contains("(")) {
                            List<String> fac2 = splitFactors(t);
                            for (List<String> formula : FacA) {
                                List<String> temp = new ArrayList<>(formula);
                                temp.addAll(fac2);
                                newFacA.add(temp);
                            }
                        } else {
                            for (List<String> formula : FacA) {
                                List<String> temp = new ArrayList<>(formula);
                                temp.addAll(splitFactors(t));
                                newFacA.add(temp);
                            }
                        }
                    }
                    // 更新 FacA
                    FacA.clear();
                    // FacA is cleared and refilled rather than reassigned, so the caller's list
                    // object carries the result; simplifyPolynomial relies on this when it casts
                    // the returned list back to ArrayList.
                    FacA.addAll(newFacA);
                }
            }
            // The returned list is the same object as the FacA argument.
            return FacA;
        } catch (Throwable thrown) {
            // Any failure, including index errors from malformed text, leaves through sneakyThrow
            // without a checked throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resets the state, parses expr with the state's variable bindings and stores the set of
     * variable names found in the parsed tree. On any Exception only a log line is written, so the
     * state keeps whatever had been set before the failure.
     */
    public static void collectVariables(String expr, ExpressionState expressionState) {
        try {
            expressionState.reset();
            new DoubleEvaluator();
            ASTNode tmp3 = parseExpression(expr, expressionState);
            // Prints the parsed tree's text to standard output on every call.
            System.out.println(tmp3.toString());
            HashSet<String> VarSet = new HashSet<>();
            DoubleEvaluator.getVariables(tmp3, VarSet);
            expressionState.setVariables(VarSet);
        } catch (Exception e) {
            LOGGER.log("lzhw", "calVariable failed");
        }
    }

    /**
     * Cuts expr into additive terms at each '+' or '-' found at bracket depth 0, where ( [ { raise
     * the depth and ) ] } lower it. A leading '-' stays on its term and a leading '+' is dropped.
     * For "2×X-3×(Y+1)" the result is "2×X" and "-3×(Y+1)", because the '+' inside the parentheses
     * sits at depth 1. An empty string gives an empty list.
     */
    public static List<String> splitTerms(String expr) {
        try {
            List<String> xArrTemp = new ArrayList<String>();
            char[] exprChars = expr.toCharArray();
            LOGGER.log("zxr", "infix.length=" + exprChars.length);
            // 检查每项多项式表示的正负
            int index = 0;
            // Each pass builds one term, starting at its sign or at its first character.
            while (index < exprChars.length) {
                StringBuilder sb = new StringBuilder();
                // Only one sign is consumed here; any further sign character becomes part of the
                // term text.
                if (exprChars[index] == '-') {
                    // 表示负数，将-加入到sb中
                    sb.append('-');
                    index++;
                } else if (exprChars[index] == '+') {
                    // 表示正数不作处理
                    index++;
                }
                // A sign with nothing after it, as in "X+", leaves no characters for the term and
                // throws.
                if (index < exprChars.length) {
                    int charOffset = 0;
                    // Appends characters until the next character is a depth-0 sign or the text
                    // ends.
                    for (; ; index++) {
                        if (exprChars[index] == '(' || exprChars[index] == '[' || exprChars[index] == '{') {
                            charOffset++;
                        } else if (exprChars[index] == ')' || exprChars[index] == ']' || exprChars[index] == '}') {
                            charOffset--;
                        }
                        sb.append(exprChars[index]);
                        if (index + 1 < exprChars.length) {
                            // The split looks one character ahead, so the sign is left to open the
                            // next term. For "X×-2+1" the '-' after '×' stays inside, and the
                            // terms are "X×-2" and "1".
                            if (charOffset == 0 && (exprChars[index + 1] == '+' || exprChars[index + 1] == '-')) {
                                // 紧跟在×或÷后的负号属于当前项
                                if (exprChars[index + 1] == '-' && (exprChars[index] == '×' || exprChars[index] == '÷')) {
                                    continue;
                                }
                                // index now rests on the sign, so the next pass reads it as that
                                // term's sign.
                                index++;
                                break;
                            }
                        } else {
                            // 到达末尾，结束
                            index++;
                            // index has moved past the last character, which ends the outer loop.
                            break;
                        }
                    }
                } else {
                    // 发生错误，抛出异常
                    throw new Exception("函数表达式异常");
                }
                xArrTemp.add(sb.toString());
            }
            return xArrTemp;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 化简含 X、Y 的多项式
     *
     * @param latexStr
     * @return
     */
    public static String simplifyPolynomial(String latexStr) {
        // Works in two stages. First, each additive term becomes an XySymbol: type 1 is a constant
        // whose coefficient is the term text, and type 2 holds a variable part in xSymbol with a
        // numeric coefficient. Then the constants are summed, and type 2 terms with equal xSymbol
        // text have their coefficients summed, both through CalculatorMethod.calculateSimple. For
        // "2×X+3×X" both terms give xSymbol "X" and the coefficients combine as "2+3"; if that
        // evaluates to 5, the result is "5×X". A result with nothing left is "0".
        LOGGER.log("zxr", "functionAnalysis  latexStr==" + latexStr);

        // step1,将latexStr按+/-分割为各项，每项化为一个XySymbol
        List<XySymbol> polynomialBeans = new ArrayList<XySymbol>();
        {
            // Top-level terms come from splitTerms; a term may expand into several XySymbols when
            // it holds parenthesized sums.
            List<String> polynomialSubs = splitTerms(latexStr);
            for (String tmpStr : polynomialSubs) {
                LOGGER.log("zxr", "polynomialBeans str==" + tmpStr);
                ArrayList<XySymbol> tmpXySymbolList = new ArrayList<XySymbol>();
                // A term with no X or Y is kept verbatim as a constant and only evaluated in the
                // merge stage, so "3×2" is not multiplied here.
                if (!tmpStr.contains("X") && !tmpStr.contains("Y")) {
                    XySymbol tmpXySymbol = new XySymbol();
                    tmpXySymbol.type = 1;
                    tmpXySymbol.coefficient = tmpStr;
                    tmpXySymbolList.add(tmpXySymbol);
                } else {

                    // 将多项式项拆分为多个因子
                    ArrayList<String> FacLeft = new ArrayList<>();
                    ArrayList<String> FacRight = new ArrayList<>();

                    {
                        // Factors holding '(' go to FacRight for expansion, and the rest go to
                        // FacLeft, which seeds the single starting product. For "2×X×(X+1)",
                        // FacLeft is [2, X] and FacRight is ["(X+1)"].
                        List<String> infix = splitFactors(tmpStr);
                        for (String str : infix) {
                            if (str.contains("(")) {
                                FacRight.add(str);
                            } else {
                                FacLeft.add(str);
                            }
                        }
                    }
                    ArrayList<List<String>> items = new ArrayList<List<String>>();
                    items.add(FacLeft);

                    // Yields one product per expanded term, here [2, X, X] and [2, X, 1]. The cast
                    // holds because expandBrackets returns the same ArrayList it was given.
                    ArrayList<List<String>> formulas = (ArrayList<List<String>>) expandBrackets(items, FacRight);
                    for (List<String> formula : formulas) {
                        // Sorting puts factors in String order, so products with the same factors
                        // in any order build the same xSymbol text and merge as like terms. In
                        // this order "-X" sorts before digits, and digits sort before capital
                        // letters and the backslash.
                        Collections.sort(formula);
                        {

                            XySymbol tmpXySymbol = new XySymbol();
                            if (formula != null) {
                                StringBuilder str_coefficient = new StringBuilder();
                                StringBuilder str_xystyle = new StringBuilder();
                                StringBuilder str_xstyle = new StringBuilder();
                                StringBuilder str_ystyle = new StringBuilder();
                                StringBuilder str_x1Style = new StringBuilder();
                                StringBuilder str_y1Style = new StringBuilder();
                                // isConstant stays true only while every factor seen is a plain
                                // coefficient. xCount and yCount count bare X and Y factors, and
                                // the x1 and y1 builders collect extra exponents as "+e" pieces to
                                // be summed.
                                boolean isConstant = true;
                                int xCount = 0;
                                int yCount = 0;
                                for (String str : formula) {
                                    // The three spellings come from splitFactors ("1÷X") and from
                                    // expandBrackets ("1÷(X)"); each adds exponent -1.
                                    if (str.equals("1÷X") || str.equals("1÷(X)") || str.equals("(1÷X)")) {
                                        // 处理X^-1
                                        str_x1Style.append("+");
                                        str_x1Style.append("-1");
                                        isConstant = false;
                                    } else if (str.equals("1÷Y") || str.equals("1÷(Y)") || str.equals("(1÷Y)")) {
                                        // 处理Y^-1
                                        str_y1Style.append("+");
                                        str_y1Style.append("-1");
                                        isConstant = false;
                                    } else {
                                        boolean containsX = str.contains("X");
                                        boolean containsY = str.contains("Y");
                                        // 对-(XorY)特殊处理，将-提出，加入到str_coefficient中
                                        if ((containsY || containsX) && str.startsWith("-")) {
                                            str_coefficient.append("×-1");
                                            str = str.substring(1);
                                        }

                                        // Bare X and Y are counted rather than written out, so X×X
                                        // becomes exponent 2.
                                        if (str.equals("X")) {
                                            xCount++;
                                        } else if (str.equals("Y")) {
                                            yCount++;
                                        } else if (str.startsWith("\\power[X]{")) {
                                            str_x1Style.append("+");
                                            // 取出"\\power[X]{"和尾括号"}"之间的子串
                                            str_x1Style.append(str.substring("\\power[X]{".length(), str.length() - 1));
                                        } else if (str.startsWith("\\power[Y]{")) {
                                            str_y1Style.append("+");
                                            str_y1Style.append(str.substring("\\power[Y]{".length(), str.length() - 1));
                                        } else {
                                            boolean powerMerged = false;
                                            // A reciprocal power is folded in only when its
                                            // exponent is one term: "1÷\power[X]{2}" adds "-2" and
                                            // "1÷\power[X]{-3}" adds "3". A multi-term exponent
                                            // such as "n+1" leaves powerMerged false, so the
                                            // factor is grouped below like any other factor
                                            // holding X.
                                            if (str.startsWith("1÷\\power[X]{")) {
                                                // 处理1÷X^n的情况，n为单项时将指数取反后归并
                                                String subStr = str.substring("1÷\\power[X]{".length(), str.length() - 1);
                                                List<String> subStrList = splitTerms(subStr);
                                                if (subStrList.size() == 1) {
                                                    if (subStr.charAt(0) == '-') {
                                                        subStr = subStr.substring(1);
                                                    } else {
                                                        subStr = "-" + subStr;
                                                    }
                                                    str_x1Style.append("+");
                                                    str_x1Style.append(subStr);
                                                    powerMerged = true;
                                                }
                                            } else if (str.startsWith("1÷\\power[Y]{")) {//处理1÷Y^n
                                                String subStr = str.substring("1÷\\power[Y]{".length(), str.length() - 1);
                                                List<String> subStrList = splitTerms(subStr);
                                                if (subStrList.size() == 1) {
                                                    if (subStr.charAt(0) == '-') {
                                                        subStr = subStr.substring(1);
                                                    } else {
                                                        subStr = "-" + subStr;
                                                    }
                                                    str_y1Style.append("+");
                                                    str_y1Style.append(subStr);
                                                    powerMerged = true;
                                                }
                                            }
                                            // A folded power skips the grouping below and marks
                                            // the term as variable.
                                            if (powerMerged) {
                                                isConstant = false;
                                                continue;
                                            }

                                            // 按是否含X、Y归入各自的因子串
                                            if (containsY && containsX) {
                                                str_xystyle.append("×");
                                                str_xystyle.append(str);
                                            } else if (containsX) {
                                                str_xstyle.append("×");
                                                str_xstyle.append(str);
                                            } else if (containsY) {
                                                str_ystyle.append("×");
                                                str_ystyle.append(str);
                                            } else {
                                                // 不含变量的因子属于系数
                                                str_coefficient.append("×");
                                                str_coefficient.append(str);
                                                // The continue skips the isConstant update, so
                                                // coefficient-only factors never make a term
                                                // variable.
                                                continue;
                                            }
                                        }

                                        // Reached for counted variables, for powers on the prefix
                                        // paths that were not folded, and for grouped variable
                                        // factors.
                                        isConstant = false;

                                    }
                                }

                                // Drops the leading × and evaluates the product, so the factors
                                // "2" and "3" give calculateSimple("2×3"). A product with no
                                // coefficient factor leaves coefficient unassigned here.
                                if (str_coefficient.length() > 0) {
                                    str_coefficient.deleteCharAt(0);
                                    tmpXySymbol.coefficient = CalculatorMethod.calculateSimple(str_coefficient.toString());
                                }
                                // The product [2, 1] from 2×(X+1) takes this path: its coefficient
                                // "2×1" is evaluated and the product joins the constants.
                                if (isConstant) {
                                    // tmpXySymbol是常数项
                                    tmpXySymbol.type = 1;
                                } else {
                                    tmpXySymbol.type = 2;

                                    // The X exponent is the count of bare X factors plus the
                                    // collected pieces. For X×X×\power[X]{3}, xCount is 2 and "+3"
                                    // becomes "3+2", which is simplified recursively as a
                                    // polynomial of constants. A sum of "1" gives "X", "" or "0"
                                    // gives "1", and anything else gives \power[X]{sum}.
                                    if (xCount > 0) {
                                        if (str_x1Style.length() > 0) {
                                            str_x1Style.append("+");
                                            str_x1Style.append(xCount);
                                            str_x1Style.deleteCharAt(0);
                                            //多项式递归
                                            String str_x_power = simplifyPolynomial(str_x1Style.toString());
                                            if ("1".equals(str_x_power)) {
                                                tmpXySymbol.xSymbol = "X";
                                            } else if (!"".equals(str_x_power) && !"0".equals(str_x_power)) {
                                                tmpXySymbol.xSymbol = "\\power[X]{" + str_x_power + "}";
                                            } else {
                                                tmpXySymbol.xSymbol = "1";
                                            }
                                        } else {
                                            // Without collected pieces the count alone is used: 1
                                            // gives "X" and 2 gives \power[X]{2}.
                                            if (xCount == 1) {
                                                tmpXySymbol.xSymbol = "X";
                                            } else {
                                                tmpXySymbol.xSymbol = "\\power[X]{" + xCount + "}";
                                            }
                                        }
                                    } else {
                                        // With no bare X the pieces decide alone. A lone "1÷X"
                                        // sums to "-1", while 1÷X×\power[X]{1} sums "-1+1", and if
                                        // that evaluates to 0 the X part becomes "1".
                                        if (str_x1Style.length() > 0) {
                                            str_x1Style.deleteCharAt(0);
                                            //多项式递归
                                            String str_x_power = simplifyPolynomial(str_x1Style.toString());
                                            if ("1".equals(str_x_power)) {
                                                tmpXySymbol.xSymbol = "X";
                                            } else if (!"".equals(str_x_power) && !"0".equals(str_x_power)) {
                                                tmpXySymbol.xSymbol = "\\power[X]{" + str_x_power + "}";
                                            } else {
                                                tmpXySymbol.xSymbol = "1";
                                            }
                                        }
                                    }

                                    // Whether the Y part is joined after the X part with × or
                                    // stands alone depends on TextUtils.isEmpty for the current xSymbol.
                                    // The same rule joins the three factor groups below.
                                    if (yCount > 0) {
                                        // The Y exponent is built like the X one, but a zero or
                                        // empty sum adds nothing rather than "1", and the Y part
                                        // is joined after any X part, so X×Y gives "X×Y".
                                        if (str_y1Style.length() > 0) {
                                            str_y1Style.append("+");
                                            str_y1Style.append(yCount);
                                            str_y1Style.deleteCharAt(0);
                                            String str_y_power = simplifyPolynomial(str_y1Style.toString());
                                            if ("1".equals(str_y_power)) {
                                                if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                                    tmpXySymbol.xSymbol = "Y";
                                                } else {
                                                    tmpXySymbol.xSymbol = tmpXySymbol.xSymbol + "×Y";
                                                }
                                            } else if (!"".equals(str_y_power) && !"0".equals(str_y_power)) {
                                                if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                                    tmpXySymbol.xSymbol = "\\power[Y]{" + str_y_power + "}";
                                                } else {
                                                    tmpXySymbol.xSymbol = tmpXySymbol.xSymbol + "×\\power[Y]{"
                                                            + str_y_power + "}";
                                                }
                                            }
                                        } else {
                                            // Bare Y factors alone: one gives "Y", and three give
                                            // \power[Y]{3}.
                                            if (yCount == 1) {
                                                if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                                    tmpXySymbol.xSymbol = "Y";
                                                } else {
                                                    tmpXySymbol.xSymbol = tmpXySymbol.xSymbol + "×Y";
                                                }
                                            } else {
                                                if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                                    tmpXySymbol.xSymbol = "\\power[Y]{" + yCount + "}";
                                                } else {
                                                    tmpXySymbol.xSymbol = tmpXySymbol.xSymbol + "×\\power[Y]{" + yCount + "}";
                                                }
                                            }

                                        }
                                    } else {
                                        // Y exponents without a bare Y; a lone "1÷Y" sums to "-1".
                                        if (str_y1Style.length() > 0) {
                                            //多项式递归
                                            str_y1Style.deleteCharAt(0);
                                            String str_y_power = simplifyPolynomial(str_y1Style.toString());
                                            if ("1".equals(str_y_power)) {
                                                if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                                    tmpXySymbol.xSymbol = "Y";
                                                } else {
                                                    tmpXySymbol.xSymbol = tmpXySymbol.xSymbol + "×Y";
                                                }
                                            } else if (!"".equals(str_y_power) && !"0".equals(str_y_power)) {
                                                if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                                    tmpXySymbol.xSymbol = "\\power[Y]{" + str_y_power + "}";
                                                } else {
                                                    tmpXySymbol.xSymbol = tmpXySymbol.xSymbol
                                                            + "×\\power[Y]{"
                                                            + str_y_power + "}";
                                                }
                                            }
                                        }
                                    }


                                    // Grouped factors follow the powers in a fixed order: X-only,
                                    // then Y-only, then mixed, each joined with ×. This fixed
                                    // order keeps the key text equal for like terms.
                                    if (str_xstyle.length() > 0) {
                                        str_xstyle.deleteCharAt(0);
                                        if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                            tmpXySymbol.xSymbol = str_xstyle.toString();
                                        } else {
                                            tmpXySymbol.xSymbol = tmpXySymbol.xSymbol + "×" + str_xstyle.toString();
                                        }
                                    }

                                    if (str_ystyle.length() > 0) {
                                        str_ystyle.deleteCharAt(0);
                                        if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                            tmpXySymbol.xSymbol = str_ystyle.toString();
                                        } else {
                                            tmpXySymbol.xSymbol = tmpXySymbol.xSymbol + "×" + str_ystyle.toString();
                                        }
                                    }

                                    if (str_xystyle.length() > 0) {
                                        str_xystyle.deleteCharAt(0);
                                        if (TextUtils.isEmpty(tmpXySymbol.xSymbol)) {
                                            tmpXySymbol.xSymbol = str_xystyle.toString();
                                        } else {
                                            tmpXySymbol.xSymbol = tmpXySymbol.xSymbol + "×" + str_xystyle.toString();
                                        }
                                    }

                                    // 变量部分化简后不含X、Y时，整项作为常数项
                                    if (!tmpXySymbol.xSymbol.contains("X") && !tmpXySymbol.xSymbol.contains("Y")) {
                                        // When the powers cancel, xSymbol is text such as "1" with
                                        // no variable left, and the term turns constant. With no
                                        // coefficient, xSymbol becomes the coefficient; otherwise
                                        // the coefficient text times xSymbol is evaluated, for
                                        // example "2×1".
                                        tmpXySymbol.type = 1;
                                        if (TextUtils.isEmpty(tmpXySymbol.coefficient)) {
                                            tmpXySymbol.coefficient = tmpXySymbol.xSymbol;
                                            tmpXySymbol.xSymbol = null;
                                        } else {
                                            tmpXySymbol.coefficient = CalculatorMethod.calculateSimple(
                                                    str_coefficient.toString() + "×" + tmpXySymbol.xSymbol);
                                            tmpXySymbol.xSymbol = null;
                                        }
                                    }
                                }
                            }
                            // One XySymbol is added per expanded product, so 2×(X+1) contributes
                            // two.
                            tmpXySymbolList.add(tmpXySymbol);
                        }

                    }
                }
                polynomialBeans.addAll(tmpXySymbolList);
            }
        }

        // 合并同类项
        StringBuilder stringBuilder = new StringBuilder();
        // Like terms are grouped by xSymbol. Each value gains "+c" per term, with 1 when
        // TextUtils.isEmpty holds for the coefficient.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Type 1 symbols are concatenated as "+c" for one evaluation, and type 2 symbols gather
        // into the map; any other type value is ignored.
        for (XySymbol xysStr : polynomialBeans) {
            int typeTmp = xysStr.type;
            LOGGER.log("zxr", "bean.type==" + typeTmp);
            LOGGER.log("zxr", "bean.coefficient==" + xysStr.coefficient);
            if (typeTmp == 1) {
                // 常数项
                if (!TextUtils.isEmpty(xysStr.coefficient)) {
                    // A negative constant is appended as "+-2", so the text handed to
                    // calculateSimple can hold "+-" pairs.
                    stringBuilder.append("+");
                    stringBuilder.append(xysStr.coefficient);
                }
            } else if (typeTmp == 2) {
                // Like terms match only by identical xSymbol text.
                String key = xysStr.xSymbol;
                String theStr = hashMap.get(key);
                LOGGER.log("zxr", "type2 str=" + theStr);
                LOGGER.log("zxr", "type2 bean.coefficient=" + xysStr.coefficient);
                if (theStr == null) {
                    theStr = "";
                }
                String tempStr = theStr + "+" + (TextUtils.isEmpty(xysStr.coefficient) ? "1" : xysStr.coefficient);
                LOGGER.log("zxr", "type2 tempStr=" + tempStr);
                hashMap.put(key, tempStr);
            }
        }
        LOGGER.log("zxr", "constantStr==" + stringBuilder.toString());
        StringBuilder resultBuilder = new StringBuilder();
        // Constants "1" and "-2" give "1+-2" once the leading '+' is dropped; a total that
        // evaluates to "0" is left out.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(0);
            String resString = CalculatorMethod.calculateSimple(stringBuilder.toString());
            if (!"0".equals(resString)) {
                resultBuilder.append("+");
                resultBuilder.append(resString);
            }
        }
        Set<Map.Entry<String, String>> entrySet = hashMap.entrySet();
        // Orders the like-term groups by their xSymbol text, so the output order doesn't follow
        // HashMap iteration. The keys are distinct, so the TreeSet drops no entry.
        TreeSet<Map.Entry<String, String>> tr = new TreeSet<Map.Entry<String, String>>(
                new Comparator() {
                    @Override
                    public int compare(Object object, Object t1) {
                        Map.Entry<String, String> dataA = (Map.Entry<String, String>) object;
                        Map.Entry<String, String> dataB = (Map.Entry<String, String>) t1;
                        return dataA.getKey().compareTo(dataB.getKey());
                    }
                }
        );
        tr.addAll(entrySet);
        for (Map.Entry<String, String> tempEntry : tr) {
            String nStr = tempEntry.getValue();
            String temp;
            if (!TextUtils.isEmpty(nStr)) {
                // Each value starts with '+', which is stripped before evaluation: "+2+-3" is
                // evaluated as "2+-3".
                temp = CalculatorMethod.calculateSimple(nStr.substring(1));
                // A total of 1 prints the variable part alone, and -1 prints it with a leading
                // '-'. Any other nonzero total is written in front with ×, and a total of "0"
                // drops the group.
                if (temp.equals("1")) {
                    temp = tempEntry.getKey();
                } else if (temp.equals("-1")) {
                    temp = "-" + tempEntry.getKey();

                } else if (!"0".equals(temp)) {
                    nStr = tempEntry.getKey();
                    // A variable part that is itself a reciprocal keeps the division: total "3"
                    // with key "1÷(X+1)" gives "3÷(X+1)".
                    if (nStr.startsWith("1÷")) {
                        temp = temp + "÷" + nStr.substring(2);
                    } else {
                        temp = temp + "×" + nStr;
                    }
                } else {
                    temp = "0";
                }
            } else {
                temp = tempEntry.getKey();
            }

            if (TextUtils.isEmpty(temp) || "0".equals(temp)) {
                continue;
            }
            // A term that already starts with '-' is appended directly, so no "+-" appears in the
            // output.
            if (temp.startsWith("-")) {
                resultBuilder.append(temp);
            } else {
                resultBuilder.append("+");
                resultBuilder.append(temp);
            }
        }
        LOGGER.log("zxr", "tempStr==" + resultBuilder);
        // Removes the '+' left in front of the first term.
        if (resultBuilder.length() > 0 && resultBuilder.charAt(0) == '+') {
            resultBuilder.deleteCharAt(0);
        }
        // When every part cancels, the result is "0", the value the recursive exponent checks
        // above compare against.
        if (resultBuilder.length() == 0) {
            resultBuilder.append("0");
        }
        return resultBuilder.toString();
    }

    /**
     * 分离因子
     *
     * @param expr
     * @return
     */
    public static List<String> splitFactors(String expr) {
        // Cuts one term into factors at each × or ÷ found outside parentheses. A factor after ÷
        // gets a "1÷" prefix and '×' is dropped, so "2×X÷Y" gives "2", "X" and "1÷Y". A backslash
        // command is read whole with its [..] and {..} groups. When a group mentions X or Y, each
        // group is simplified with simplifyPolynomial and the command may be rewritten, which can
        // add extra factors to the list ahead of the command's own entry.
        try {
            List<String> XFac = new ArrayList<String>();

            {

                char[] exprChars = expr.toCharArray();
                int exprLength = exprChars.length;
                int index = 0;
                while (index < exprLength) {
                    StringBuilder sb = new StringBuilder();
                    // Only one operator is consumed; "1÷" marks the factor as a reciprocal for
                    // simplifyPolynomial.
                    if (exprChars[index] == '÷') {
                        // 除号，记为 1÷
                        sb.append("1÷");
                        index++;
                    } else if (exprChars[index] == '×') {
                        // 乘号不作处理
                        index++;
                    }
                    // An operator with nothing after it, as in "X×", throws.
                    if (index < exprLength) {
                        int charOffset = 0;
                        // Reads until a × or ÷ appears at parenthesis depth 0. Only ( and ) are
                        // counted here, because command brackets are consumed inside the command
                        // branch.
                        do {
                            if (exprChars[index] == '(') {
                                charOffset++;
                                sb.append(exprChars[index]);
                            } else if (exprChars[index] == ')') {
                                charOffset--;
                                sb.append(exprChars[index]);
                            } else if (exprChars[index] == '\\') {
                                // The backslash starts sb, and the command name's characters
                                // follow until the first '[' or '{'.
                                sb.append(exprChars[index]);
                                // 发现有转义符，进行子串提取递归处理
                                //  1.把index递增到有左括号处
                                int bracketType = 0;
                                // A name with no '[' or '{' after it runs past the end of the
                                // array, and the index error propagates.
                                while (true) {
                                    index++;
                                    if (exprChars[index] == '[') {
                                        bracketType = 1;//\\sqrt[n]{x}
                                        break;
                                    } else if (exprChars[index] == '{') {
                                        bracketType = 2;//\\log{x}
                                        break;
                                    }
                                    sb.append(exprChars[index]);
                                }

                                // subExpr keeps the backslash and the name, for example "\sqrt",
                                // to choose a rewrite later.
                                String subExpr = sb.toString();
                                //  2.提取转义符后第一个括号内的子串
                                int leftBracket = 0;
                                StringBuilder subForm = new StringBuilder();
                                // Copies the first group with its brackets, counting [ and {
                                // against ] and }, so nested groups inside it stay whole.
                                while (true) {
                                    if (exprChars[index] == '[' || exprChars[index] == '{') {
                                        leftBracket++;
                                        subForm.append(exprChars[index]);
                                    } else if (exprChars[index] == ']' || exprChars[index] == '}') {
                                        leftBracket--;
                                        subForm.append(exprChars[index]);
                                    } else {
                                        subForm.append(exprChars[index]);
                                    }
                                    // Depth back at zero ends the group, with index just past its
                                    // closing bracket.
                                    if (leftBracket == 0) {
                                        index++;//指向'{'
                                        break;
                                    }
                                    index++;
                                }
                                //  3.[]{}两段形式时，再提取{}内的子串
                                StringBuilder subStr = new StringBuilder();
                                // Only the two-group form reads a second group; leftBracket is
                                // back at 0 because the first loop ended at depth 0.
                                while (bracketType == 1) {
                                    if (exprChars[index] == '{') {
                                        subStr.append(exprChars[index]);
                                        leftBracket++;
                                    } else if (exprChars[index] == '}') {
                                        subStr.append(exprChars[index]);
                                        leftBracket--;
                                    } else {
                                        subStr.append(exprChars[index]);
                                    }

                                    index++;
                                    if (leftBracket == 0) {
                                        break;
                                    }
                                }

                                // 4.子串含变量X、Y时递归化简
                                index--;
                                // The index-- above keeps index on the last consumed character,
                                // because the shared index++ after this branch would otherwise
                                // skip the next one. Groups without X or Y are copied unchanged,
                                // so "\sqrt{4}" stays as text.
                                if (subForm.indexOf("X") == -1 && subForm.indexOf("Y") == -1
                                        && subStr.indexOf("X") == -1 && subStr.indexOf("Y") == -1) {
                                    sb.append(subForm);
                                    sb.append(subStr);
                                } else {

                                    // 去掉[]{}后递归化简
                                    subForm.deleteCharAt(0);
                                    // Strips the outer brackets, so "[X+X]" is simplified as
                                    // "X+X".
                                    subForm.deleteCharAt(subForm.length() - 1);
                                    // For a one-group command this is the only group, rebuilt
                                    // later as {cal}.
                                    String cal = simplifyPolynomial(subForm.toString());
                                    if (subStr.length() > 0) {
                                        subStr.deleteCharAt(0);
                                        subStr.deleteCharAt(subStr.length() - 1);

                                        // In two-group forms cal is the first group and power the
                                        // second; for \power[X+1]{2}, cal is the simplified base
                                        // and power is "2".
                                        String power = simplifyPolynomial(subStr.toString());

                                        // 分别处理 sqrt、power、frac，其余保持 [..]{..} 形式
                                        if (subExpr.equals("\\sqrt")) {
                                            // \\sqrt[n]{x} 转为 \\power[x]{1÷n}
                                            sb.delete(0, sb.length());
                                            // \sqrt[n]{x} is rewritten as \power[x]{1÷n}: the
                                            // index is inverted and then swapped into the exponent
                                            // slot. A constant index becomes
                                            // calculateSimple("1÷(n)"), a multi-term index becomes
                                            // simplifyPolynomial("1÷(n)"), and a one-term variable
                                            // index gets a "1÷" prefix unless it already has one.
                                            sb.append("\\power");
                                            if (!cal.contains("X") && !cal.contains("Y")) {
                                                cal = CalculatorMethod.calculateSimple("1÷(" + cal + ")");
                                            } else if (splitTerms(cal).size() > 1) {
                                                cal = simplifyPolynomial("1÷(" + cal + ")");
                                            } else if (!cal.startsWith("1÷")) {
                                                cal = "1÷" + cal;
                                            }
                                            subExpr = "\\power";
                                            // 交换power和cal顺序
                                            String temp = cal;
                                            // After the swap, cal holds the radicand and power
                                            // holds the inverted index, matching the
                                            // \power[base]{exponent} layout.
                                            cal = power;
                                            power = temp;
                                        }
                                        // An integer-literal exponent of at most 10 on a
                                        // multi-term base is turned into repeated "(base)"
                                        // factors, so the sum can be multiplied out. One copy is
                                        // added for each k from 1 to powerNum-1 and sb supplies
                                        // the last, so \power[X+1]{2} yields two copies. Above 10
                                        // the command is kept as \power[base]{n}.
                                        if (subExpr.equals("\\power") && Pattern.matches("[0-9]+", power)
                                                && splitTerms(cal).size() > 1) {
                                            try {
                                                // parseInt fails on digit strings too long for an
                                                // int, and that failure leaves as the generic
                                                // exception below.
                                                int powerNum = Integer.parseInt(power);
                                                // 上限10次
                                                if (powerNum <= 10) {
                                                    for (int k = 1; k < powerNum; k++) {
                                                        XFac.add("(" + cal + ")");
                                                    }
                                                    sb.delete(0, sb.length());
                                                    sb.append("(");
                                                    sb.append(cal);
                                                    sb.append(")");
                                                } else {
                                                    // sb still holds "\power" here, so the command is
                                                    // rebuilt with its simplified groups.
                                                    sb.append("[");
                                                    sb.append(cal);
                                                    sb.append("]");
                                                    sb.append("{");
                                                    sb.append(power);
                                                    sb.append("}");
                                                }
                                            } catch (Exception e) {
                                                throw new Exception("未知错误");
                                            }
                                        } else if (subExpr.equals("\\frac")) {
                                            // For the two-group form \frac[a]{b}, with the
                                            // numerator in brackets and the denominator in braces,
                                            // the factor becomes "(a)" and reciprocal factors are
                                            // added for b.
                                            sb.delete(0, sb.length());
                                            sb.append("(");
                                            sb.append(cal);
                                            sb.append(")");
                                            // A multi-term denominator stays one reciprocal
                                            // factor, such as "1÷(X+1)".
                                            if (splitTerms(power).size() > 1) {
                                                XFac.add("1÷" + "(" + power + ")");
                                            } else {
                                                // A one-term denominator with several factors is
                                                // inverted factor by factor: "2×X" gives "1÷2" and
                                                // "1÷X", and a factor that already starts with "1÷"
                                                // loses that prefix.
                                                List<String> tmpOneByPower = splitFactors(power);
                                                int oneByPowerSize = tmpOneByPower.size();
                                                if (oneByPowerSize > 1) {
                                                    for (int k = 0; k < oneByPowerSize; k++) {
                                                        if (tmpOneByPower.get(k).startsWith("1÷")) {
                                                            XFac.add(tmpOneByPower.get(k).substring(2));
                                                        } else {
                                                            XFac.add("1÷" + tmpOneByPower.get(k));
                                                        }
                                                    }
                                                } else {
                                                    // A single-factor denominator becomes "1÷b".
                                                    XFac.add("1÷" + power);
                                                }
                                            }
                                        } else {
                                            // Any other two-group command keeps its name, with
                                            // both groups replaced by their simplified text.
                                            sb.append("[");
                                            sb.append(cal);
                                            sb.append("]");
                                            sb.append("{");
                                            sb.append(power);
                                            sb.append("}");
                                        }
                                    } else {
                                        // One-group commands keep their name, with the simplified
                                        // group in braces.
                                        sb.append("{");
                                        sb.append(cal);
                                        sb.append("}");
                                    }
                                }
                            } else {
                                // Ordinary characters, including '-' and digits, are copied as
                                // they are.
                                sb.append(exprChars[index]);
                            }
                            index++;
                        } while (index < exprLength && (charOffset != 0 || (exprChars[index] != '×' && exprChars[index] != '÷')));
                        // Extra factors from a power or frac rewrite were added earlier, so they
                        // come before this command's own factor.
                        XFac.add(sb.toString());
                    } else {
                        // 发生错误，抛出异常
                        throw new Exception("函数表达式异常");
                    }

                }
            }

            return XFac;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true on success, the opposite sense to parseTerm. Accepts a Power node directly, or a
     * Times node of exactly three elements with a DoubleNode at index 1, taken as the coefficient,
     * and a Power node at index 2. termBuffer and realCoefficient are written only on the success path.
     */
    public static boolean appendSingleTerm(FunctionNode productTerms, StringBuilder termBuffer, DoubleVariable
            realCoefficient) {
        // k stays 1 for a bare Power node and takes the leading number of a Times node.
        double k = 1.0;
        FunctionNode xyTerms = null;
        if (PlotFunction.hasHead(productTerms, "Power")) {
            xyTerms = productTerms;
        } else if (PlotFunction.hasHead(productTerms, "Times") &&
                productTerms.getNode(1) instanceof DoubleNode &&
                productTerms.size() == 3) {
            k = ((DoubleNode) productTerms.getNode(1)).doubleValue();
            if (productTerms.getNode(2) instanceof FunctionNode &&
                    PlotFunction.hasHead((FunctionNode) productTerms.getNode(2), "Power")) {
                xyTerms = (FunctionNode) productTerms.getNode(2);
            } else {
                return false;
            }
        } else {
            return false;
        }

        // The Power node must hold exactly a base and an exponent after its head, with a numeric
        // base, so Power(2, x) passes and Power(x, 2) fails. The exponent's variable names are
        // appended: Power(2, x) gives "x" with coefficient 1, and Times(3, Power(2, x)) gives "x"
        // with 3.
        if (xyTerms.size() == 3 &&
                xyTerms.getNode(1) instanceof DoubleNode) {

            ASTNode ase = xyTerms.getNode(2);
            HashSet<String> variables = new HashSet<>();
            DoubleEvaluator.getVariables(ase, variables);

            // A constant exponent, as in Power(2, 3), is not read as an exponential term.
            if (variables.isEmpty()) {
                return false;
            } else {
                // With several variables, the names are concatenated in HashSet iteration order.
                for (String var : variables)
                    termBuffer.append(var);
            }

            realCoefficient.setValue(k);
        } else {
            return false;
        }
        return true;
    }

    public static ExpressionType judgeType(String expr, final ExpressionState ES
    ) {
        try {
            // Parses the same way as collectVariables, then picks one- or two-variable
            // classification from the variable names found; any Exception is logged and gives
            // NotSecific.
            ES.reset();
            new DoubleEvaluator();
            ASTNode tmp3 = parseExpression(expr, ES);
            System.out.println(tmp3.toString());
            HashSet<String> VarSet = new HashSet<>();
            DoubleEvaluator.getVariables(tmp3, VarSet);
            ES.setVariables(VarSet);
            // If the state reports an unknown variable after the names are stored, the text is
            // parsed again with the state as it now stands, and the variable set is rebuilt from
            // the new tree without being stored again.
            if (ES.hasUnknownVariable()) {
                tmp3 = parseExpression(expr, ES);
                VarSet.clear();
                DoubleEvaluator.getVariables(tmp3, VarSet);
            }


            // Exactly one of x or y selects the single-variable path, and both together select the
            // conic path; any other name or count gives NotSecific.
            if (VarSet.size() == 1 && (VarSet.contains("x") || VarSet.contains("y"))) {
                return classifyConic(tmp3, true, ES);
            } else if (VarSet.size() == 2 && VarSet.contains("x") && VarSet.contains("y")) {
                // 二元方程
                return classifyConic(tmp3, false, ES);

            } else {
                return ExpressionType.NotSecific;
            }
        } catch (Exception e) {
            LOGGER.log("lzhw", "judgeType failed");
            return ExpressionType.NotSecific;
        }
    }

    public static String formatExpression(String expr) {
        // Rejects any text containing "mod" with an exception. Otherwise it normalizes the text,
        // rewrites each single-character function symbol into a backslash command name, and then
        // turns * into × and / into ÷.
        try {
            if (expr.contains("mod")) {
                throw new Exception("不支持取余运算符");

            } else {
                String format = CalculatorMethod.normalizeInput(expr);

                // In a replaceAll replacement a backslash must be escaped, so "\\\\sin" inserts
                // \sin; "\\*" escapes the regex star. Each inserted name is a backslash plus ASCII
                // letters, which no later pattern matches, so the order of the rewrites doesn't
                // change the result.
                return format
                        .replaceAll("∫", "\\\\integ")
                        .replaceAll("√", "\\\\sqrt")
                        .replaceAll("▬", "\\\\frac")
                        .replaceAll("‖", "\\\\abs")
                        .replaceAll("ⁿ", "\\\\power")
                        .replaceAll("㏒", "\\\\log")
                        .replaceAll("㏑", "\\\\ln")
                        .replaceAll("!", "\\\\factorial")
                        .replaceAll("\u0160", "\\\\arcsin")
                        .replaceAll("\u00c7", "\\\\arccos")
                        .replaceAll("\u03a4", "\\\\arctan")
                        .replaceAll("\u0161", "\\\\sin")
                        .replaceAll("\u00e7", "\\\\cos")
                        .replaceAll("\u03a5", "\\\\tan")
                        .replaceAll("\u041c", "\\\\lcm")
                        .replaceAll("\u3141", "\\\\gcd")
                        .replaceAll("\u0421", "\\\\C")
                        .replaceAll("\u0410", "\\\\A")
                        .replaceAll("\\*", "×")
                        .replaceAll("/", "÷");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 解析表达式
     *
     * @param src
     * @param expressionState 含变量解析的信息
     * @return
     */
    public static ASTNode parseExpression(String src,
                                      ExpressionState expressionState
    ) {
        // Converts the source through LatexUtils in four steps: equation to expression, preprocess
        // and normalizeEquation with a fresh FilterOptions, then normalizeExpression right before
        // parsing.
        String eq = LatexUtils.convertEquationToExpression(src);
        // A new options object with the same fixed flags and setEnabled(true) is built on every
        // call and passed to both preprocess and normalizeEquation.
        FilterOptions Ch = new FilterOptions();
        Ch.debugMode = false;
        Ch.vibrateOn = true;
        Ch.soundOn = true;
        Ch.autoSave = true;
        Ch.setEnabled(true);
        String filter_e = LatexUtils.preprocess(eq, Ch);
        String requ = LatexUtils.normalizeEquation(filter_e, Ch);

        // Prints the normalized equation to standard output.
        System.out.println(requ);
        // A fresh Evaluator is made for each call, so definitions from one parse don't carry into
        // the next.
        DoubleEvaluator ctx = new Evaluator();
        // Variables stored in the state are defined on this evaluator before parsing.
        bindVariables(ctx, expressionState);
        return ctx.parse(LatexUtils.normalizeExpression(requ));

    }

    /**
     * Collects the summands of a parsed expression as parallel entries: names[i] is the variable
     * part, values[i] is its numeric coefficient, and exponential[i] marks a term read through
     * appendSingleTerm. count is the number of entries filled.
     */
    public static class ParsedTerms {
        /**
         * Slot order used by classifyConic: x squared, y squared, x, y, and the constant, which
         * parseTerm names with the empty string. A product Times(x, x) gets the name "xx" because
         * its symbols are concatenated.
         */
        public static final String[] VARIABLES = {"xx", "yy", "x", "y", ""};

        public final ASTNode expression;

        /**
         * The constructor gives these arrays four entries; classifyConic swaps in larger arrays
         * when a sum has more summands.
         */
        public String[] names;
        public boolean[] exponential;
        public double[] values;
        /**
         * Next free index; each recorded term advances it by one.
         */
        public int count = 0;

        /**
         * 构造函数，接收一个多项式表达式，初始化各项的名称、指数标记与系数数组
         *
         * @param ise
         */
        public ParsedTerms(ASTNode ise) {
            expression = ise;
            names = new String[4];
            exponential = new boolean[4];
            values = new double[4];
            count = 0;
        }

        /**
         * 解析单项，记录其变量名（如x,y,xx,yy）与系数；无法解析时返回true
         *
         * @param ate
         * @return
         */
        public final boolean parseTerm(ASTNode ate) {
            // Records at most one entry, at index count, and returns true only when the term can't
            // be read. A number gets the empty name, a lone SymbolNode gets value 1, and a product
            // gets its SymbolNode names concatenated and its DoubleNode factors multiplied.
            HashSet<String> labels = new HashSet<>();
            // The variable names in the subtree decide between the number path and the symbol
            // paths.
            DoubleEvaluator.getVariables(ate, labels);
            if (labels.isEmpty()) {
                // With no variables only a DoubleNode is recorded; any other constant tree, such
                // as a function of numbers, makes the term unreadable.
                if (ate instanceof DoubleNode) {
                    names[count] = "";
                    values[count] = ((DoubleNode) ate).doubleValue();
                    count++;
                    return false;
                } else
                    return true;
            } else if (ate instanceof SymbolNode) {
                // A lone variable x is recorded as name "x" with coefficient 1.
                names[count] = ate.getString();
                values[count] = 1f;
                count++;
                return false;
            } else {

                if (ate instanceof FunctionNode) {
                    FunctionNode ma = (FunctionNode) ate;

                    // Times(3, x, x) gives name "xx" and value 3, while Times(2, x, y) gives "xy",
                    // which later fails the slot lookup in classifyConic.
                    if (PlotFunction.hasHead(ma, "Times")) {
                        StringBuilder xBuffer = new StringBuilder();
                        DoubleVariable xCoeff = new DoubleVariable(1.0);
                        double overallCoeff = 1f;
                        boolean isSingleTerm = true;

                        // Any factor that is neither a DoubleNode nor a SymbolNode stops the plain
                        // product reading.
                        // The whole term then goes to appendSingleTerm and is flagged exponential
                        // on success.
                        for (int xi = 1; xi < ma.size(); xi++) {
                            if (ma.getNode(xi) instanceof DoubleNode) {
                                overallCoeff *= ((DoubleNode) ma.getNode(xi)).doubleValue();
                            } else if (ma.getNode(xi) instanceof SymbolNode) {
                                xBuffer.append(ma.getNode(xi).getString());
                                continue;
                            } else {
                                isSingleTerm = false;
                                break;
                            }
                        }

                        // Only numbers and symbols were seen, so the product of the numbers and
                        // the joined names form the entry.
                        if (isSingleTerm) {
                            xCoeff.setValue(overallCoeff);
                            names[count] = xBuffer.toString();
                            values[count] = xCoeff.getValue();
                            count++;
                            return false;
                        } else {
                            // Times(3, Power(2, x)) stops the loop at its second factor and is
                            // read here as name "x" with value 3, marked exponential.
                            if (appendSingleTerm(ma, xBuffer, xCoeff)) {
                                names[count] = xBuffer.toString();
                                values[count] = xCoeff.getValue();
                                exponential[count] = true;
                                count++;
                                return false;
                            } else
                                return true;
                        }
                    } else if (PlotFunction.hasHead(ma, "Power")) {
                        StringBuilder xBuffer = new StringBuilder();
                        DoubleVariable xCoeff = new DoubleVariable(1.0);

                        if (appendSingleTerm(ma, xBuffer, xCoeff)) {
                            names[count] = xBuffer.toString();
                            values[count] = xCoeff.getValue();
                            exponential[count] = true;
                            count++;
                        } else
                            return true;
                    }
                } else {
                    return true;
                }
            }
            // Also reached after a recorded Power term; a FunctionNode with any other head reaches
            // it without recording an entry.
            return false;
        }
    }

    /**
     * names and values are parallel lists. Each name is defined with the value at the same index,
     * except names that ExpressionState.isVariable accepts, which are skipped.
     */
    public static void bindVariables(DoubleEvaluator ctx, ExpressionState state) {
        // clearVariables runs before the empty check, so it happens even with no stored variables.
        ctx.clearVariables();
        if (state.variableNames.isEmpty())
            return;
        List<String> names = state.variableNames;
        List<Double> values = state.variableValues;
        for (int i = 0; i < names.size(); i++) {
            if (!ExpressionState.isVariable(names.get(i)))
                ctx.defineVariable(names.get(i), values.get(i));
        }
    }

    /**
     * Reads the summands into the slots xx, yy, x, y and constant, then classifies by their
     * coefficients. The formulas treat the sum as the left side of an equation equal to zero. Any
     * exponential term decides at once, and a term name outside the slots gives NotSecific. Conic
     * parameters and solver roots go into ES through addValues, and some branches also set
     * ES.type, pending or ready.
     */
    public static ExpressionType classifyConic(ASTNode expr, boolean isSingle, ExpressionState ES
    ) {
        final ExpressionType[] eType = new ExpressionType[1];
        ASTNode ase;
        ase = expr;
        ParsedTerms parsedTerms = new ParsedTerms(ase);
        int VARIABLES_length = ParsedTerms.VARIABLES.length;
        double[] saValue = new double[VARIABLES_length];
        Arrays.fill(saValue, 0.0);
        if (ase instanceof FunctionNode) {
            FunctionNode ma = (FunctionNode) ase;
            // A Plus node is read summand by summand; any other root is read as one term.
            if (PlotFunction.hasHead(ma, "Plus")) {
                // 和式：逐项解析，项数超过默认容量时重新分配
                if (ma.size() > 5) {
                    // size() counts the head, so a sum of five summands has size 6 and gets arrays
                    // of length 5.
                    parsedTerms.names = new String[ma.size() - 1];
                    parsedTerms.exponential = new boolean[ma.size() - 1];
                    parsedTerms.values = new double[ma.size() - 1];
                }
                // The first unreadable summand ends classification with NotSecific.
                for (int aj = 1; aj < ma.size(); aj++) {
                    if (parsedTerms.parseTerm(ma.getNode(aj))) {
                        return ExpressionType.NotSecific;
                    }
                }
            } else {
                // A root with another head is read as one term, like the bare symbols and numbers
                // below.
                if (parsedTerms.parseTerm(parsedTerms.expression)) {
                    return ExpressionType.NotSecific;
                }
            }
        } else {
            if (parsedTerms.parseTerm(ase)) {
                return ExpressionType.NotSecific;
            }
        }
        LOGGER.log("parseFunc", Arrays.toString(parsedTerms.names));
        LOGGER.log("parseFunc", Arrays.toString(parsedTerms.values));
        LOGGER.log("parseFunc", Arrays.toString(parsedTerms.exponential));
        // One exponential term is enough: the result is Exponential and no slot values are
        // computed.
        for (int ti = 0; ti < parsedTerms.count; ti++) {
            if (parsedTerms.exponential[ti]) {
                eType[0] = ExpressionType.Exponential;
                return eType[0];
            }
        }

        boolean bTypeCheckPassed = true;
        if (VARIABLES_length == ParsedTerms.VARIABLES.length) {
            // Each recorded name is looked up among the five slots. The slot is assigned, not
            // added to, so a repeated name keeps the last coefficient.
            for (int tn = 0; tn < parsedTerms.count; tn++) {
                int aj = -1;
                for (int aLength = 0; aLength < ParsedTerms.VARIABLES.length; aLength++) {
                    if (parsedTerms.names[tn].equals(ParsedTerms.VARIABLES[aLength])) {
                        aj = aLength;
                        break;
                    }
                }
                if (aj >= 0) {
                    saValue[aj] = parsedTerms.values[tn];
                } else {
                    bTypeCheckPassed = false;
                    break;
                }
            }
        }


        if (bTypeCheckPassed) {
            if (eType[0] != null) {
                return eType[0];
            }
            // Two-variable path; the single-variable equations go to the quadratic solver further
            // down.
            if (!isSingle) {
                // sValue is the copy that gets scaled, while saValue keeps the raw coefficients
                // that the branch tests use.
                double[] sValue = Arrays.copyOf(saValue, VARIABLES_length);
                // Equal nonzero squares: after dividing by the shared coefficient the center is
                // (-c/2, -d/2) and r² = h² + k² - e. For x²+y²-2x-4y-4 the center is (1, 2) and r²
                // = 1+4+4 = 9, so the values (1, 2, 3) are added. A negative r² adds no values.
                if (saValue[0] == saValue[1] && saValue[0] != 0) {
                    // 圆
                    double a = sValue[0];
                    for (int aj = 0; aj < sValue.length; aj++) {
                        sValue[aj] /= a;
                    }
                    double center_x = -sValue[2] / 2;
                    double center_y = -sValue[3] / 2;
                    double result = -sValue[4] + Math.pow(center_x, 2.0)
                            + Math.pow(center_y, 2.0);
                    ES.type = ExpressionType.Circle;

                    if (result > 0) {
                        ES.addValues(
                                center_x,
                                center_y,
                                Math.sqrt(result));
                    } else if (result == 0) {
                        // A zero radius sets ready and stores radius 0.
                        ES.ready = true;
                        ES.addValues(
                                center_x,
                                center_y, 0.0);
                    }

                    return ExpressionType.Circle;
                } else if (saValue[0] != 0 && saValue[1] != 0 &&
                        saValue[0] * saValue[1] >= 0) {
                    // 椭圆
                    double a = sValue[0];
                    // Ellipse: the squares have the same sign but unequal coefficients. Dividing
                    // by the x² coefficient leaves sValue[1] as the y² ratio B, so the center is
                    // (-c/2, -d/(2B)) and the right side is -e + h² + B·k².
                    for (int aj = 0; aj < sValue.length; aj++) {
                        sValue[aj] /= a;
                    }

                    double center_x = -sValue[2] / 2;
                    double center_y = -sValue[3] / sValue[1] / 2;
                    double result = -sValue[4] + Math.pow(center_x, 2.0)
                            + Math.pow(center_y, 2.0) * sValue[1];
                    ES.type = ExpressionType.Oval;
                    // The values are sqrt(result) and sqrt(result/B) as semi-axes, then the
                    // center: x²+4y²-4 gives B = 4, result 4, and values (2, 1, 0, 0).
                    if (result > 0) {
                        double b = result / sValue[1];
                        ES.addValues(
                                Math.sqrt(result),
                                Math.sqrt(b),
                                center_x,
                                center_y);
                    } else if (result == 0) {
                        // A right side of zero sets ready and stores axes (1, 1) with the center.
                        ES.ready = true;
                        ES.addValues(1.0,
                                1.0, center_x,
                                center_y);
                    }

                    return ExpressionType.Oval;
                } else if (saValue[0] != 0 && saValue[1] != 0 &&
                        saValue[0] * saValue[1] < 0) {
                    // 双曲线
                    double a = sValue[0];
                    // Hyperbola: the squares have opposite signs, normalized by the x² coefficient
                    // so that B is negative. The center and right side are computed as for the
                    // ellipse.
                    for (int aj = 0; aj < sValue.length; aj++) {
                        sValue[aj] /= a;
                    }

                    double center_x = -sValue[2] / 2;
                    double center_y = -sValue[3] / sValue[1] / 2;
                    double result = -sValue[4] + Math.pow(center_x, 2.0)
                            + Math.pow(center_y, 2.0) * sValue[1];
                    ES.type = ExpressionType.Hyperbola;
                    // A positive right side clears pending: x²-y²-1 gives B = -1, result 1, b = 1,
                    // and values (1, 1, 0, 0).
                    if (result > 0) {
                        double b = result / -sValue[1];
                        ES.pending = false;
                        ES.addValues(
                                Math.sqrt(result),
                                Math.sqrt(b),
                                center_x,
                                center_y);
                    } else if (result < 0) {
                        // A negative right side sets pending and stores the center as (k, h) after
                        // the axes. y²-x²-1 scales to x²-y²+1, so result is -1, b = -1/-1 = 1, and
                        // the values are (1, 1, 0, 0).
                        double b = result / (sValue[1]);
                        ES.pending = true;
                        ES.addValues(
                                Math.sqrt(b),
                                Math.sqrt(-result), center_y,
                                center_x);
                    } else {
                        // A zero right side sets ready; with the x² coefficient scaled to 1, the
                        // values are 1, sqrt(-1/B), and the center.
                        ES.ready = true;
                        double b = 1 / sValue[0];
                        double c = -1 / sValue[1];
                        ES.addValues(Math.sqrt(b),
                                Math.sqrt(c),
                                center_x,
                                center_y);
                    }

                    return ExpressionType.Hyperbola;
                } else if ((saValue[0] == 0 && saValue[1] != 0)) {
                    // No x² term: dividing by the y² coefficient leaves y² + C·x + D·y + E, and
                    // the values are -D/2, -C and (D/2)² - E, with pending set. y²-2y-4x+1 gives
                    // (1, 4, 0).
                    ES.type = ExpressionType.Parabola;
                    double a = sValue[1];
                    for (int aj = 0; aj < sValue.length; aj++) {
                        sValue[aj] /= a;
                    }
                    double center_x = -sValue[3] / 2;
                    double result = -sValue[4];
                    result += Math.pow(center_x, 2.0);
                    ES.pending = true;
                    ES.addValues(
                            center_x,
                            -sValue[2],
                            result);


                    return ExpressionType.Parabola;
                } else if ((saValue[1] == 0 && saValue[0] != 0)) {

                    // No y² term: after dividing by the x² coefficient the values are -C/2, -D and
                    // (C/2)² - E, with pending cleared. x²-2x-y+1 gives (1, 1, 0).
                    ES.type = ExpressionType.Parabola;
                    double a = sValue[0];
                    for (int aj = 0; aj < sValue.length; aj++) {
                        sValue[aj] /= a;
                    }
                    double center_x = -sValue[2] / 2;
                    double result = -sValue[4];
                    result += Math.pow(center_x, 2);
                    ES.pending = false;
                    ES.addValues(
                            center_x,
                            -sValue[3],
                            result);


                    return ExpressionType.Parabola;
                } else {
                    // Reached when neither square has a nonzero coefficient, as in a linear
                    // equation in x and y.
                    return ExpressionType.NotSecific;
                }
            } else {
                // One variable: with no x² and no x coefficient, the y² and y coefficients are
                // solved with pending set. Otherwise, with no y² and no y coefficient, the x
                // coefficients are solved with pending cleared. solveQuadratic adds the roots to
                // ES.
                if (saValue[0] == 0 && saValue[2] == 0) {
                    ES.pending = true;
                    solveQuadratic(saValue[1], saValue[3], saValue[4], ES);
                    return ExpressionType.SingleVarSolve;
                } else if (saValue[1] == 0 && saValue[3] == 0) {
                    ES.pending = false;
                    solveQuadratic(saValue[0], saValue[2], saValue[4], ES);
                    return ExpressionType.SingleVarSolve;
                } else {
                    // Reached when both an x slot and a y slot hold nonzero coefficients.
                    return ExpressionType.NotSecific;
                }
            }
        } else {
            // Some term name matched none of the slots.
            return ExpressionType.NotSecific;
        }
    }

    /**
     * Clears only ES.values instead of calling reset, parses once without the unknown-variable
     * retry, and lets parse exceptions propagate. The dispatch on the variable set matches
     * judgeType.
     */
    public static ExpressionType classifyExpression(String expr, ExpressionState ES
    ) {
        ASTNode ase;
        ES.values.clear();
        ase = parseExpression(expr, ES);
        HashSet<String> VarSet = new HashSet<>();
        DoubleEvaluator.getVariables(ase, VarSet);
        if (VarSet.size() == 1 && (VarSet.contains("x") || VarSet.contains("y"))) {
            return classifyConic(ase, true, ES);
        } else if (VarSet.size() == 2 && VarSet.contains("x") && VarSet.contains("y")) {
            return classifyConic(ase, false, ES);
        } else {
            return ExpressionType.NotSecific;
        }
    }

    /**
     * Adds the real roots of a·t² + b·t + c = 0 to the state. With a = 0, the single root -c/b is
     * added when b is nonzero, and nothing otherwise.
     */
    public static void solveQuadratic(double a, double b, double c, ExpressionState expressionState
    ) {
        if (a == 0) {
            if (b != 0) {
                expressionState.addValues(-c / b);
            }
        } else {
            // Uses the half-coefficient form: h = -b/(2a) and result = h² - c/a, with roots h ±
            // sqrt(result). For t²-3t+2, h = 1.5 and result = 2.25-2 = 0.25, so the roots 2 and
            // then 1 are added in that order.
            double b_m = -(b / a) / 2;//center of quadratic
            double c_m = c / a;
            double result = Math.pow(b_m, 2.0) - c_m;//break down discriminant

            // An exact zero gives one repeated root, and a negative result adds nothing.
            if (result > 0) {
                double root = Math.sqrt(result);
                expressionState.addValues(b_m + root);
                expressionState.addValues(b_m - root);
            } else if (result == 0) {
                expressionState.addValues(b_m);
            } //else no roots exists
        }
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and has no effect at run time, so the throwable, checked or
        // not, is rethrown unchanged. The method never returns, and call sites put throw in front
        // of the call so the statement ends their method without a return value.
        throw (T) thrown;
    }
}
