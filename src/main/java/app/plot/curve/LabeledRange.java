/*
 * Holds an android.util.Range with display text for both ends: Double bounds go through
 * formatDouble, other types through toString.
 */
package app.plot.curve;

import android.util.Range;

import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;

public class LabeledRange<T extends Comparable<? super T>> {
    public String lowerText;
    public String upperText;

    public final Range<T> range;

    public LabeledRange(T lower, T upper) {
        // Range rejects a lower bound greater than the upper one with IllegalArgumentException,
        // before any text is set.
        this.range = new Range<T>(lower, upper);

        if (lower instanceof Double) {
            this.lowerText = CalculatorMethod.formatDouble((Double) lower, 10);
            this.upperText = CalculatorMethod.formatDouble((Double) upper, 10);
        } else {
            this.lowerText = lower.toString();
            this.upperText = upper.toString();
        }
    }

    public T getLower() {
        return this.range.getLower();
    }

    public T getUpper() {
        return this.range.getUpper();
    }
}
