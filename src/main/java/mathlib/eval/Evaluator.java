package mathlib.eval;

import org.matheclipse.parser.client.ast.ASTNode;
import org.matheclipse.parser.client.ast.FunctionNode;
import org.matheclipse.parser.client.eval.DoubleEvaluator;
import org.matheclipse.parser.client.eval.IDoubleCallbackFunction;
import org.matheclipse.parser.client.math.ArithmeticMathException;

import java.util.HashMap;
import java.util.Map;

/**
 * User functions for the double evaluator: each body is parsed once and kept by name, and a
 * DoubleEvaluator given this as its callback function evaluates a call of one by binding the
 * parameters to the argument values.
 */
public class Evaluator implements IDoubleCallbackFunction {

    public static final Evaluator instance = new Evaluator();

    public final DoubleEvaluator parser = new DoubleEvaluator();

    public final Map<String, String> bodies = new HashMap<>();

    public final Map<String, ASTNode> parsedBodies = new HashMap<>();

    public final Map<String, String[]> parameters = new HashMap<>();

    @Override
    public double evaluate(DoubleEvaluator engine, FunctionNode function, double[] args) {
        String name = function.getNode(0).getString();
        ASTNode body = parsedBodies.get(name);
        if (body == null) {
            throw new ArithmeticMathException("EvalDouble#evaluateFunction(FunctionNode) not possible for: " + function);
        }
        DoubleEvaluator call = new DoubleEvaluator();
        call.setCallbackFunction(this);
        String[] names = parameters.get(name);
        for (int i = 0; i < names.length && i < args.length; i++) {
            call.defineVariable(names[i], args[i]);
        }
        return call.evaluateNode(body);
    }
}
