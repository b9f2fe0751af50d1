/*
 * Immutable pair of two DoubleEvaluator references, fixed once by the constructor.
 */
package app.calc.engine;

import org.matheclipse.parser.client.eval.DoubleEvaluator;

public class ResultPair {
    public final DoubleEvaluator first;
    public final DoubleEvaluator second;

    public ResultPair(DoubleEvaluator first, DoubleEvaluator second) {
        this.first = first;
        this.second = second;
    }
}
