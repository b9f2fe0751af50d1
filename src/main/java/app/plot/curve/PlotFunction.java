package app.plot.curve;

import a.b.k.r;

import android.util.Log;

import app.calc.engine.ExpressionState;
import app.calc.engine.ResultPair;
import app.calendar.model.Token;
import app.util3.FormulaConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import l.h.a.a.a.c.a_2;
import l.h.a.a.a.c.e_2;
import l.h.a.a.a.c.m_2;

import org.matheclipse.commons.parser.client.math.ArithmeticMathException;

public class PlotFunction {
    public final String variable;

    public a_2 symbolicExpr = null;
    public a_2 numericExpr = null;
    public String symbol = null;
    public String label = null;

    public ArrayList<Token> terms = null;

    public PlotFunction(String variable) {
        this.variable = variable;
    }

    /**
     * False for an empty expression or a non-m_2 head; the name must match exactly.
     */
    public static boolean hasHead(e_2 expr, String headName) {
        return expr.size() > 0 && expr.f(0) instanceof m_2 && headName.equals(((m_2) expr.f(0)).a);
    }

    /**
     * Adds subexpressions to args, never descending into a node that is not an e_2 or fails b(x).
     */
    public final void collectArguments(ResultPair evaluator, String x, a_2 expr, List<a_2> args) {
        if (!(expr instanceof e_2) || !expr.b(x)) {
            return;
        }
        e_2 func = (e_2) expr;
        // Element 1 is collected when element 2 evaluates below zero; ArithmeticMathException is
        // ignored, other exceptions are printed, and both elements are searched either way.
        if (func.j() && func.size() == 3) {
            try {
                if (evaluator.second.h(func.e(2)) < 0.0) {
                    args.add(func.e(1));
                }
            } catch (ArithmeticMathException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            collectArguments(evaluator, x, func.e(1), args);
            collectArguments(evaluator, x, func.e(2), args);
        } else if (hasHead(func, "SympyLog")) {
            if (func.size() == 2) {
                args.add(func.e(1));
                collectArguments(evaluator, x, func.e(1), args);
            } else if (func.size() == 3) {
                args.add(func.e(1));
                args.add(func.e(2));
                collectArguments(evaluator, x, func.e(1), args);
                collectArguments(evaluator, x, func.e(2), args);
            }
        } else if (hasHead(func, "Log")) {
            if (func.size() == 2) {
                args.add(func.e(1));
                collectArguments(evaluator, x, func.e(1), args);
            } else if (func.size() == 3) {
                args.add(func.e(1));
                args.add(func.e(2));
                collectArguments(evaluator, x, func.e(1), args);
                collectArguments(evaluator, x, func.e(2), args);
            }
        } else {
            for (int i = 1; i < func.size(); i++) {
                collectArguments(evaluator, x, func.e(i), args);
            }
        }
    }

    /**
     * Priority is numericExpr, then symbolicExpr, then terms; NaN when none is set. The variable
     * stays bound on the shared evaluator after the call.
     */
    public double evaluate(ResultPair evaluator, double x) {
        if (this.numericExpr != null) {
            evaluator.first.a(this.variable, x);
            //noinspection UnnecessaryUnboxing
            return evaluator.first.f(this.numericExpr).doubleValue();
        } else if (this.symbolicExpr != null) {
            evaluator.second.e(this.variable, x);
            return evaluator.second.h(this.symbolicExpr);
        } else if (this.terms != null) {
            try {
                // Only this path turns exceptions into NaN; evaluateSafely covers the other two.
                return (double) r.y(this.terms, x);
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
            // Radian mode binds θ and ρ instead of x and y; symbolicExpr wins over numericExpr
            // here, the reverse of evaluate.
            String varX = radianMode ? "θ" : "x";
            String varY = radianMode ? "ρ" : "y";
            if (this.symbolicExpr != null)
            {
                evaluator.second.e(varX, x);
                evaluator.second.e(varY, y);
                return evaluator.second.h(this.symbolicExpr);
            } else {
                if (this.numericExpr != null) {
                    evaluator.first.a(varX, x);
                    evaluator.first.a(varY, y);
                    return evaluator.first.f(this.numericExpr).doubleValue();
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
            a_2 expr = this.symbolicExpr;
            List<a_2> args = new ArrayList<a_2>();
            this.collectArguments(evaluator, x, expr, args);
            // TreeSet sorts the values ascending and merges duplicates.
            TreeSet<Double> values = new TreeSet<Double>();
            for (a_2 arg : args) {
                ExpressionState state =
                        new ExpressionState();
                FormulaConverter.classifyConic(arg, true, state);
                values.addAll(state.values);
            }
            return new ArrayList<Double>(values);
        } else {
            return Collections.emptyList();
        }
    }

    public boolean dependsOn(String variableName) {
        if (this.symbolicExpr != null) {
            return this.symbolicExpr.b(variableName);
        } else {
            if (this.terms != null) {
                for (Token token : this.terms) {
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
