/*
 * Checks FormulaUtils through its results and the step strings it records. Operands in
 * whole_numerator/denominator form become improper fractions, the operation is carried out, and
 * the result is reduced and shown mixed when improper.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FormulaUtilsTest {

    @Test
    public void sumOverOneDenominatorAddsTheNumeratorsAndIsReduced() {
        List<String> steps = new ArrayList<>();
        assertEquals("1/3", FormulaUtils.calculateFraction("1/6 + 1/6", steps));
        // Each step is one intermediate form: 2/6 before and after both parts are divided by 2,
        // ending at 1/3.
        assertEquals(Arrays.asList("1A1/6", "2/6", "2D2/6D2", "1/3"), steps);
    }

    @Test
    public void mixedAndNegativeOperandsBecomeImproperFractionsFirst() {
        List<String> steps = new ArrayList<>();
        assertEquals("-1_1/3", FormulaUtils.calculateFraction("-2_2/3 × 1/2", steps));
        // -2_2/3 is -8/3, times 1/2 gives -8/6, reduced by 2 to -4/3, shown as -1_1/3.
        assertEquals(Arrays.asList("-(2M3A2)/3 × 1/2", "-8/3 × 1/2", "-8M1/3M2", "-8/6",
                "-8D2/6D2", "-4/3"), steps);
        steps.clear();
        assertEquals("2_1/2", FormulaUtils.calculateFraction("2 + 1/2", steps));
        assertEquals("2/1 + 1/2", steps.get(0));
    }

    @Test
    public void quotientMultipliesByTheReciprocalAndZeroDivisorGivesNoResult() {
        List<String> steps = new ArrayList<>();
        assertEquals("-1_1/2", FormulaUtils.calculateFraction("3/4 ÷ -_1/2", steps));
        assertEquals("3/4 × -2/1", steps.get(0));
        assertNull(FormulaUtils.calculateIntegers(5, 0, "÷"));
        assertEquals("-3_1/2", FormulaUtils.calculateIntegers(7, -2, "÷"));
        // Long.MAX_VALUE times 2 overflows a long, and the call gives null, as it does for a zero
        // divisor.
        assertNull(FormulaUtils.calculateIntegers(Long.MAX_VALUE, 2, "×"));
    }

    @Test
    public void singleOperandIsReducedAndAnImproperOneShownMixed() {
        List<String> steps = new ArrayList<>();
        assertEquals("1_1/2", FormulaUtils.simplify("1_2/4", steps));
        assertEquals(Arrays.asList("1M4A2/4", "6/4", "6D2/4D2", "3/2"), steps);
        steps.clear();
        assertEquals("1_2/3", FormulaUtils.simplify("5/3", steps));
        // 5/3 is already in lowest terms, so only its mixed form 1_2/3 is returned and no step is
        // recorded.
        assertEquals(0, steps.size());
    }
}
