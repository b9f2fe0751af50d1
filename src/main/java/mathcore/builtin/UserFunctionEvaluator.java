package mathcore.builtin;

import org.matheclipse.core.eval.EvalEngine;
import org.matheclipse.core.eval.interfaces.AbstractFunctionEvaluator;
import org.matheclipse.core.expression.F;
import org.matheclipse.core.interfaces.IAST;
import org.matheclipse.core.interfaces.IASTAppendable;
import org.matheclipse.core.interfaces.IExpr;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates the calls of user functions, written CallExtra("name", arg1, arg2, ...): the
 * definition registered under the name is applied to the arguments. An unknown name leaves the
 * call unevaluated.
 */
public class UserFunctionEvaluator extends AbstractFunctionEvaluator {

    /** Expression text of each function, by name. */
    public final Map<String, String> definitions = new HashMap<>();

    /** Each function as a pure Function of its parameters, by name. */
    public final Map<String, IExpr> rules = new HashMap<>();

    @Override
    public IExpr evaluate(IAST ast, EvalEngine engine) {
        IExpr function = ast.size() > 1 ? rules.get(ast.arg1().toString()) : null;
        if (function == null) {
            return F.NIL;
        }
        IASTAppendable call = F.ast(function);
        for (int i = 2; i < ast.size(); i++) {
            call.append(ast.get(i));
        }
        return engine.evaluate(call);
    }
}
