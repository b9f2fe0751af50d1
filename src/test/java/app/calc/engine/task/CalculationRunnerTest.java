/*
 * Feeds editor-style formula text through CalculationRunner the way the main screen does. It then
 * checks the formatted value, the extra forms collected in variableNames, and the timeout error.
 */
package app.calc.engine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.util3.ExpressionFormatter;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's local calculation: ScienceFragment's CalculateTask run by its CalculationRunner. */
@RunWith(RobolectricTestRunner.class)
public class CalculationRunnerTest {

    /**
     * These three fields are filled by the callbacks of the last calculate call and cleared at its
     * start, so each check sees only its own output.
     */
    private final List<String> variableNames = new ArrayList<>();
    private String shown;
    private String error;

    /** What startCalculation and CalculateTask do with the editor's formula text. */
    private void calculate(String formula) throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        CalculationRunner<String> runner = new CalculationRunner<>(app);
        shown = null;
        error = null;
        variableNames.clear();
        // The timeout setting goes to the calculation and, times 1000, to the runner as its limit;
        // with cal_timeout at 1 that limit is 1000.
        runner.run(new Computation<String>() {
            @Override
            public String compute(CalculationCallback<String> callback) {
                return CalculatorMethod.calculateWithSymja(ExpressionFormatter.insertMultiplication(formula), 1,
                        MyApplication.instance.getTimeout(), variableNames);
            }

            @Override
            public void onResult(String result) {
                shown = result;
            }
        }, new CalculationCallback<String>() {
            @Override
            public void onSuccess2(String result) {
            }

            @Override
            public void onError(String result, String msg) {
                error = msg;
            }
        }, 200, MyApplication.instance.getTimeout() * 1000);
        // value is null when no task was started. get() blocks until the task ends, and idling the
        // main looper then runs the onResult or onError posted to it before the asserts read shown
        // and error.
        if (runner.taskHolder.value != null) {
            runner.taskHolder.value.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formulasFromTheEditorGiveTheirValues() throws Exception {
        calculate("1+2×3-4÷2");
        assertEquals("5", shown);
        calculate("(1+2)×3");
        assertEquals("9", shown);
        calculate("2.5×4-0.25");
        assertEquals("9.75", shown);
        calculate("\\frac{1}{3}+\\frac{1}{6}");
        assertEquals("0.5", shown);
        // 1/3 + 1/6 = 1/2, shown as 0.5, and the exact fraction is collected as well.
        assertEquals("\\frac{1}{2}", variableNames.get(0));
        calculate("\\sin{30°}");
        assertEquals("0.5", shown);
        calculate("\\sin{1}");
        assertEquals("0.8414709848", shown);
        calculate("\\power[2]{10}");
        // 2 to the 10th is 1024, shown with a thousands separator.
        assertEquals("1,024", shown);
        calculate("\\sqrt[3]{8}");
        assertEquals("2", shown);
        calculate("\\factorial{5}");
        assertEquals("120", shown);
        calculate("\\arcsin{\\frac{1}{2}}");
        assertEquals("0.5235987756", shown);
        // arcsin(1/2) is 0.5235987756 radians, which is 30°, and that degree form is collected
        // too.
        assertTrue(variableNames.contains("30°0'0\""));
    }

    @Test
    public void runLongerThanTheTimeoutEndsWithTheTimeoutMessage() throws Exception {
        MyApplication.instance.putIntPref("cal_timeout", 1);
        // With the limit at 1, this integral runs past it, so shown stays null and the error
        // carries the timeout string.
        calculate("\\uinteg[X]{\\power[\\sin{X}]{17}×\\power[\\cos{X}]{23}×\\ln{X}}");
        assertEquals(null, shown);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cal_err_time_out), error);
    }
}
