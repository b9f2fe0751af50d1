/*
 * Represents a plotted expression in one of three forms and evaluates it at given coordinates.
 * evaluate and evaluate2D bind variables on one of the two evaluators in the shared ResultPair and
 * evaluate the matching AST, or fall back to postfix tokens. sampleValues walks the symbolic AST
 * for power bases with negative exponents and for logarithm arguments, passes each to
 * FormulaConverter.classifyConic and returns the values it collects. Because evaluation defines
 * variables on the shared evaluators, their state changes with each call.
 */
package app.plot.curve;

import app.util.Helpers;

import android.util.Log;

import app.calc.engine.ExpressionState;
import app.calc.engine.ResultPair;
import app.calendar.model.Token;
import app.util3.FormulaConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.matheclipse.parser.client.ast.ASTNode;
import org.matheclipse.parser.client.ast.FunctionNode;
import org.matheclipse.parser.client.ast.SymbolNode;

import org.matheclipse.parser.client.math.ArithmeticMathException;

public class PlotFunction {
    public final String variable;

    /**
     * Evaluated by evaluator.second; evaluate checks it after numericExpr, while evaluate2D checks
     * it before.
     */
    public ASTNode symbolicExpr = null;
    /**
     * Evaluated by evaluator.first and preferred by evaluate whenever it is set.
     */
    public ASTNode numericExpr = null;
    public String symbol = null;
    public String label = null;

    /**
     * Postfix tokens, used by evaluate only when neither AST is set; dependsOn reads their active
     * flags.
     */
    public ArrayList<Token> terms = null;

    public PlotFunction(String variable) {
        this.variable = variable;
    }

    /**
     * False for an empty expression or a head that is no SymbolNode; the name must match exactly.
     */
    public static boolean hasHead(FunctionNode expr, String headName) {
        return expr.size() > 0 && expr.getNode(0) instanceof SymbolNode && headName.equals(((SymbolNode) expr.getNode(0)).getString());
    }

    /**
     * Adds subexpressions to args, never descending into a node that is not a FunctionNode or does
     * not depend on x.
     */
    public final void collectArguments(ResultPair evaluator, String x, ASTNode expr, List<ASTNode> args) {
        if (!(expr instanceof FunctionNode) || !expr.dependsOn(x)) {
            return;
        }
        FunctionNode func = (FunctionNode) expr;
        if (hasHead(func, "Power") && func.size() == 3) {
            try {
                // The exponent is evaluated with whatever variables evaluator.second last had
                // defined. A negative result adds the base, an arithmetic failure adds nothing,
                // and both operands are searched either way.
                if (evaluator.second.evaluateNode(func.getNode(2)) < 0.0) {
                    args.add(func.getNode(1));
                }
            } catch (ArithmeticMathException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            collectArguments(evaluator, x, func.getNode(1), args);
            collectArguments(evaluator, x, func.getNode(2), args);
        } else if (hasHead(func, "SympyLog")) {
            if (func.size() == 2) {
                args.add(func.getNode(1));
                collectArguments(evaluator, x, func.getNode(1), args);
            } else if (func.size() == 3) {
                args.add(func.getNode(1));
                args.add(func.getNode(2));
                collectArguments(evaluator, x, func.getNode(1), args);
                collectArguments(evaluator, x, func.getNode(2), args);
            }
        } else if (hasHead(func, "Log")) {
            if (func.size() == 2) {
                args.add(func.getNode(1));
                collectArguments(evaluator, x, func.getNode(1), args);
            } else if (func.size() == 3) {
                args.add(func.getNode(1));
                args.add(func.getNode(2));
                collectArguments(evaluator, x, func.getNode(1), args);
                collectArguments(evaluator, x, func.getNode(2), args);
            }
        } else {
            // For any other function, children from index 1 on are searched, since index 0 is the
            // head.
            for (int i = 1; i < func.size(); i++) {
                collectArguments(evaluator, x, func.getNode(i), args);
            }
        }
    }

    public double evaluate(ResultPair evaluator, double x) {
        // Exceptions from either evaluator propagate to the caller; evaluateSafely turns them into
        // NaN.
        if (this.numericExpr != null) {
            evaluator.first.defineVariable(this.variable, x);
            return evaluator.first.evaluateNode(this.numericExpr);
        } else if (this.symbolicExpr != null) {
            evaluator.second.defineVariable(this.variable, x);
            return evaluator.second.evaluateNode(this.symbolicExpr);
        } else if (this.terms != null) {
            try {
                // This path alone catches errors and maps them to NaN.
                return (double) Helpers.evaluatePostfix(this.terms, x);
            } catch (Exception ignored) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    public double evaluate2D(ResultPair evaluator,
                             boolean radianMode,
                             double x, double y)
    {
        try
        {
            // radianMode switches the bound names to θ and ρ.
            String varX = radianMode ? "θ" : "x";
            String varY = radianMode ? "ρ" : "y";
            // Unlike evaluate, the symbolic form wins when both ASTs are set, and any exception
            // becomes NaN.
            if (this.symbolicExpr != null)
            {
                evaluator.second.defineVariable(varX, x);
                evaluator.second.defineVariable(varY, y);
                return evaluator.second.evaluateNode(this.symbolicExpr);
            } else {
                if (this.numericExpr != null) {
                    evaluator.first.defineVariable(varX, x);
                    evaluator.first.defineVariable(varY, y);
                    return evaluator.first.evaluateNode(this.numericExpr);
                }
                else {
                    return Double.NaN;
                }
            }
        } catch (Exception ignored) {
            return Double.NaN;
        }
    }

    public List<Double> sampleValues(ResultPair evaluator, String x) {
        if (this.symbolicExpr != null) {
            Log.d("plotdebug", this.symbolicExpr.toString());
            ASTNode expr = this.symbolicExpr;
            List<ASTNode> args = new ArrayList<ASTNode>();
            this.collectArguments(evaluator, x, expr, args);
            // TreeSet sorts the values and drops duplicates across arguments.
            TreeSet<Double> values = new TreeSet<Double>();
            for (ASTNode arg : args) {
                ExpressionState state =
                        new ExpressionState();
                FormulaConverter.classifyConic(arg, true, state);
                values.addAll(state.values);
            }
            return new ArrayList<Double>(values);
        } else {
            // Without a symbolic AST there is nothing to scan, even when numericExpr or terms are
            // set.
            return Collections.emptyList();
        }
    }

    public boolean dependsOn(String variableName) {
        if (this.symbolicExpr != null) {
            // With a symbolic AST, terms are ignored.
            return this.symbolicExpr.dependsOn(variableName);
        } else {
            if (this.terms != null) {
                for (Token token : this.terms) {
                    // For token lists the result is true as soon as any token has active false;
                    // variableName is not consulted.
                    if (!token.active) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    public double evaluateSafely(ResultPair evaluator, double x) {
        try {
            return this.evaluate(evaluator, x);
        } catch (Exception ignored) {
            return Double.NaN;
        }
    }
}
