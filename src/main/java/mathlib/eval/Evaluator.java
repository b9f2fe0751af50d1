package mathlib.eval;

import org.matheclipse.parser.client.ast.ASTNode;
import org.matheclipse.parser.client.ast.FunctionNode;
import org.matheclipse.parser.client.ast.SymbolNode;
import org.matheclipse.parser.client.eval.DoubleEvaluator;
import org.matheclipse.parser.client.eval.DoubleNode;
import org.matheclipse.parser.client.eval.IDoubleCallbackFunction;
import org.matheclipse.parser.client.math.ArithmeticMathException;

import app.util3.TimeoutGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calculator's double evaluator. Sums and products are parsed flat, a-b+c as one Plus of three
 * terms with their numbers summed into the first, and a square as a product, x^2 as x*x, as the
 * conic readers expect; calls of user functions are evaluated from the bodies registered in instance by
 * binding their parameters to the argument values. While timeoutGuard is set, every evaluated node
 * is counted against it, so a long evaluation ends with the guard's message.
 */
public class Evaluator extends DoubleEvaluator implements IDoubleCallbackFunction {

    public static final Evaluator instance = new Evaluator();

    public static TimeoutGuard timeoutGuard = TimeoutGuard.DISABLED;

    public final DoubleEvaluator parser = this;

    public final Map<String, String> bodies = new HashMap<>();

    public final Map<String, ASTNode> parsedBodies = new HashMap<>();

    public final Map<String, String[]> parameters = new HashMap<>();

    public Evaluator() {
        setCallbackFunction(this);
    }

    @Override
    public ASTNode parse(String expression) {
        return flatten(super.parse(expression));
    }

    @Override
    public double evaluateNode(ASTNode node) {
        timeoutGuard.check();
        timeoutGuard.increment();
        return super.evaluateNode(node);
    }

    private static ASTNode flatten(ASTNode node) {
        if (!(node instanceof FunctionNode)) {
            return node;
        }
        FunctionNode function = (FunctionNode) node;
        if (function.size() == 3 && "Power".equals(function.getNode(0).getString())
                && function.getNode(2) instanceof DoubleNode && ((DoubleNode) function.getNode(2)).doubleValue() == 2) {
            function = new FunctionNode(new SymbolNode("Times"), function.getNode(1), function.getNode(1));
        }
        String head = function.getNode(0).getString();
        boolean flatHead = "Plus".equals(head) || "Times".equals(head);
        List<ASTNode> args = new ArrayList<>();
        for (int i = 1; i < function.size(); i++) {
            ASTNode arg = flatten(function.getNode(i));
            if (flatHead && arg instanceof FunctionNode && function.getNode(0).equals(((FunctionNode) arg).getNode(0))) {
                args.addAll((FunctionNode) arg);
                args.remove(args.size() - ((FunctionNode) arg).size());
            } else {
                args.add(arg);
            }
        }
        FunctionNode flat = new FunctionNode(function.getNode(0));
        Double constant = null;
        for (ASTNode arg : args) {
            if (flatHead && arg instanceof DoubleNode) {
                double value = ((DoubleNode) arg).doubleValue();
                constant = constant == null ? value : "Plus".equals(head) ? constant + value : constant * value;
            } else {
                flat.add(arg);
            }
        }
        if (constant != null) {
            flat.add(1, new DoubleNode(constant));
        }
        return flat;
    }

    @Override
    public double evaluate(DoubleEvaluator engine, FunctionNode function, double[] args) {
        String name = function.getNode(0).getString();
        ASTNode body = instance.parsedBodies.get(name);
        if (body == null) {
            throw new ArithmeticMathException("EvalDouble#evaluateFunction(FunctionNode) not possible for: " + function);
        }
        Evaluator call = new Evaluator();
        String[] names = instance.parameters.get(name);
        for (int i = 0; i < names.length && i < args.length; i++) {
            call.defineVariable(names[i], args[i]);
        }
        return call.evaluateNode(body);
    }
}
