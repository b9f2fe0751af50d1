package mathcore.symbols;

import mathcore.builtin.UserFunctionEvaluator;

import org.matheclipse.core.eval.EvalEngine;
import org.matheclipse.core.expression.BuiltInSymbol;
import org.matheclipse.core.expression.Context;
import org.matheclipse.core.expression.F;
import org.matheclipse.core.expression.S;
import org.matheclipse.core.interfaces.IASTAppendable;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.core.interfaces.ISymbol;

/**
 * The Symja symbols the calculator adds or names: CallExtra, the head under which expressions call
 * user functions, the head that gives an expression's LaTeX form, and the numeric wrapper.
 */
public class SymbolTable {

    public static final BuiltInSymbol userFunctionSymbol = new BuiltInSymbol("CallExtra", Short.MAX_VALUE);

    public static final ISymbol latexHead = S.TeXForm;

    static {
        userFunctionSymbol.setEvaluator(new UserFunctionEvaluator());
        // The parser looks names up in lower case.
        Context.SYSTEM.put("callextra", userFunctionSymbol);
    }

    /** N(expr): evaluating it gives the numeric value; a LaTeX form inside stays exact. */
    public static IExpr wrap(IExpr expr) {
        return F.N(expr);
    }

    /** Registers the user function name(parameters) = expression for CallExtra calls. */
    public static void defineFunction(EvalEngine engine, String name, String expression, String[] parameters) {
        IASTAppendable variables = F.ListAlloc(parameters.length);
        for (String parameter : parameters) {
            variables.append(engine.parse(parameter));
        }
        UserFunctionEvaluator evaluator = (UserFunctionEvaluator) userFunctionSymbol.getEvaluator();
        evaluator.definitions.put(name, expression);
        evaluator.rules.put(name, F.Function(variables, engine.parse(expression)));
    }
}
