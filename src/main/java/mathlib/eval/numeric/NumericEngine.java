package mathlib.eval.numeric;

import mathlib.eval.Evaluator;

/**
 * The user functions of the numeric evaluator, kept apart from those of the double evaluator.
 */
public class NumericEngine extends Evaluator {

    public static final NumericEngine instance = new NumericEngine();
}
