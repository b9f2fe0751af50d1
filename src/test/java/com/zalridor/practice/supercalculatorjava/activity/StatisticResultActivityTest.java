/*
 * Types a two-column statistics block on the science keyboard, taps the Statistics or Polynomial
 * fit button and builds the result screen from the intent the main activity started, all under
 * Robolectric. Before each test, open builds MainActivity and keeps its science fragment. The
 * helpers key, column and block send key strings to onKeyboardClick and drain the main looper
 * after every key, so the editor and its action buttons keep up. Results can arrive later than the
 * tap, so await polls until the screen reports a result or a toast appears. value then reads named
 * entries from the screen's data pairs.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.widget.FunctionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A statistics block typed in the editor, its Statistics and Polynomial fit buttons and the screen they open. */
@RunWith(RobolectricTestRunner.class)
public class StatisticResultActivityTest {

    /**
     * Maps a digit character to its key string by index, so DIGITS[c - '0'] works only for '0' to
     * '9'; column sends '.' to its own key and relies on this table for everything else.
     */
    private static final int[] DIGITS = {R.string.keyboard_zero, R.string.keyboard_one, R.string.keyboard_two,
            R.string.keyboard_three, R.string.keyboard_four, R.string.keyboard_five, R.string.keyboard_six,
            R.string.keyboard_seven, R.string.keyboard_eight, R.string.keyboard_nine};

    private MainActivity main;
    /**
     * Taken from the built MainActivity; every typed key and every action button goes through this
     * fragment.
     */
    private ScienceFragment science;

    /**
     * Runs before each test. The agreement flag is written before MainActivity is built so its
     * setup already sees it, and the final idle drains the work that setup posted.
     */
    @Before
    public void open() {
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        science = main.scienceFragment;
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper; without it, posted view
        // updates and callbacks would not happen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int key, boolean input) {
        // The boolean is passed through unchanged: digit, dot and statistic keys are sent with
        // true, while clear, enter and cursor moves are sent with false.
        science.onKeyboardClick(main.getString(key), input);
        idle();
    }

    /** Types the items of one column, the enter key opening each item after the first. */
    private void column(String... items) {
        // For {"1","2","3"} this types 1, enter, 2, enter, 3; an empty item still gets its enter,
        // so {"", ""} yields one enter and no digits. Items may hold only digits and dots.
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                key(R.string.keyboard_cursor_enter, false);
            }
            for (char c : items[i].toCharArray()) {
                key(c == '.' ? R.string.keyboard_dot : DIGITS[c - '0'], true);
            }
        }
    }

    /** A new statistics block with the x column, the cursor moved on to the y column, then the y column. */
    private void block(String[] xs, String[] ys) {
        // Clearing first makes every block start from an empty editor, so a test may type several
        // blocks in turn.
        key(R.string.keyboard_clear, false);
        key(R.string.keyboard_statistic, true);
        column(xs);
        // Moves the cursor from the x column to the y column; the y items are then typed the same
        // way.
        key(R.string.keyboard_cursor_right, false);
        column(ys);
    }

    private static ListView list(View view) {
        // Depth-first search for the first ListView in the view tree, returning null when there is
        // none; the instanceof test in the loop condition stops the descent at leaf views.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView label(ViewGroup flow, String text) {
        // Returns the first direct child TextView whose text equals the given string and fails the
        // test with an AssertionError when none matches; grandchildren are not searched.
        for (int i = 0; i < flow.getChildCount(); i++) {
            View child = flow.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Taps the main screen's button and opens the screen it starts. */
    private StatisticResultActivity press(int button) {
        label(science.actionFlowLayout, main.getString(button)).performClick();
        // Robolectric records the start instead of launching the screen, so the test checks the
        // target class and builds StatisticResultActivity itself from that same intent, extras
        // included.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StatisticResultActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(StatisticResultActivity.class, started).setup().get();
    }

    private static void await(StatisticResultActivity screen) throws InterruptedException {
        // Polls at most 400 times with a 25 ms sleep, about ten seconds, and stops early once
        // resultShown is set or any toast has appeared; on time-out it returns quietly and the
        // following assertions fail instead.
        for (int i = 0; i < 400 && !screen.resultShown && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    private static double value(StatisticResultActivity screen, String name) {
        // Takes the first pair whose name matches and parses its text as a double; a missing name
        // fails with the whole pair list in the message.
        for (Pair<String, String> pair : screen.data.pairs) {
            if (name.equals(pair.first)) {
                return Double.parseDouble(pair.second);
            }
        }
        throw new AssertionError("no " + name + " in " + screen.data.pairs);
    }

    /**
     * With x = 1..5 and y = 2, 4.1, 5.9, 8.2, 10: sum x = 15, mean 3, sum x^2 = 55, so the
     * population variance is 55/5 - 3^2 = 2 and the sample variance (55 - 45)/4 = 2.5. For y, sum
     * 30.2, mean 6.04 and sum y^2 = 222.86 give 222.86/5 - 6.04^2 = 8.0904. sum xy = 2 + 8.2 +
     * 17.7 + 32.8 + 50 = 110.7.
     */
    @Test
    public void statisticsOfTheTypedColumns() throws Exception {
        block(new String[]{"1", "2", "3", "4", "5"}, new String[]{"2", "4.1", "5.9", "8.2", "10"});
        StatisticResultActivity screen = press(R.string.solve_statistic);
        await(screen);
        assertTrue(screen.resultShown);
        assertEquals(5, value(screen, "n"), 0);
        assertEquals(3, value(screen, "\\bar{x}"), 1e-9);
        assertEquals(15, value(screen, "\\sum{x}"), 1e-9);
        assertEquals(55, value(screen, "\\sum{x^2}"), 1e-9);
        assertEquals(2, value(screen, "\\sigma^2x"), 1e-9);
        assertEquals(Math.sqrt(2), value(screen, "\\sigma{x}"), 1e-9);
        assertEquals(2.5, value(screen, "S^2x"), 1e-9);
        assertEquals(Math.sqrt(2.5), value(screen, "Sx"), 1e-9);
        assertEquals(6.04, value(screen, "\\bar{y}"), 1e-9);
        assertEquals(30.2, value(screen, "\\sum{y}"), 1e-9);
        assertEquals(8.0904, value(screen, "\\sigma^2y"), 1e-9);
        assertEquals(110.7, value(screen, "\\sum{xy}"), 1e-9);
        assertEquals(1, value(screen, "min(x)"), 0);
        assertEquals(10, value(screen, "max(y)"), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statistic_linear).getVisibility());
    }

    /**
     * Four points are typed; the expected quadratic gives 2.04, 3.98, 6.02 and 8.16 at x = 1 to 4,
     * close to the typed y values.
     */
    @Test
    public void fittedPolynomialOfTheChosenDegreeAndItsCurve() throws Exception {
        block(new String[]{"1", "2", "3", "4"}, new String[]{"2", "4.1", "5.9", "8.2"});
        StatisticResultActivity screen = press(R.string.poly_fit);
        // Four points offer the line, the quadratic and the cubic.
        ListView choices = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 is the second of the three choices, the quadratic; the item click goes
        // through the dialog's ListView the way a tap would.
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        await(screen);
        assertEquals("y = 0.05*x^2 + 1.79*x + 0.2", screen.resultText);

        // The draw button sits in the last child of statisticLayout; its click starts
        // FunctionActivity with the result text as the function_result_data extra.
        label((ViewGroup) screen.statisticLayout.getChildAt(screen.statisticLayout.getChildCount() - 1),
                screen.getString(R.string.edit_draw_image)).performClick();
        Intent plot = shadowOf(screen).getNextStartedActivity();
        assertEquals(FunctionActivity.class.getName(), plot.getComponent().getClassName());
        assertEquals("y = 0.05*x^2 + 1.79*x + 0.2", plot.getStringExtra("function_result_data"));
        // FunctionView.expressions is static state, read here without building FunctionActivity;
        // its first expression is expected to carry four points of interest.
        assertEquals(4, FunctionView.expressions[0].pointsOfInterest.size());
    }

    @Test
    public void twoPointsFitALineWithoutAskingAndEmptyDataIsRefused() throws Exception {
        // Two empty cells per column type only enter keys, and with no data no action button is
        // offered at all.
        block(new String[]{"", ""}, new String[]{"", ""});
        assertEquals(0, science.actionFlowLayout.getChildCount());

        // Points (1, 1) and (3, 5) give slope (5 - 1)/(3 - 1) = 2 and intercept 1 - 2*1 = -1,
        // hence y = 2*x -1.
        block(new String[]{"1", "3"}, new String[]{"1", "5"});
        StatisticResultActivity screen = press(R.string.poly_fit);
        // The only dialog may be the runner's progress dialog, never the degree list.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || list(shown.getWindow().getDecorView()) == null);
        await(screen);
        assertEquals("y = 2*x -1", screen.resultText);

        // Builds the screen straight from an intent holding a statistics block with an empty body,
        // bypassing the keyboard; the screen must answer with the format-error toast and show no
        // result.
        Intent empty = new Intent(main, StatisticResultActivity.class)
                .putExtra("statistic_result_type", 40).putExtra("statistic_result_data", "\\Statistic2[0,0]{}");
        screen = Robolectric.buildActivity(StatisticResultActivity.class, empty).setup().get();
        assertEquals("表达式格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.resultShown);
    }
}
