/*
 * Types keys into the main screen's scientific calculator through ScienceFragment.onKeyboardClick
 * and checks several things: the shown results, the value kept in CalcKeys.history, the rows saved
 * to the history database, and the refusal of a sum whose bound holds a variable. press waits for
 * each key's calculation on the fragment's asyncRunner and then idles the main looper, and result
 * polls for the result row, so every assertion reads a finished result. The history check reads
 * through MyApplication.executor, the executor the saves are submitted to.
 */
package com.zalridor.practice.supercalculatorjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import app.calendar.model.CalcKeys;
import app.calendar.model.TextMessage;
import app.util3.HistoryDaoImpl;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The scientific calculator on the main screen: keys typed, results shown, kept and saved. */
@RunWith(RobolectricTestRunner.class)
public class ScienceFragmentTest {

    /**
     * Both fields are set at the start of the test and read by the helpers.
     */
    private MainActivity main;
    private ScienceFragment science;

    /** Keys typed as a user types them: each one's calculation ends before the next key. */
    private void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // press sends keys with true and then waits; clear and the cursor moves below are sent
            // with false and are not waited on.
            science.onKeyboardClick(main.getString(key), true);
            // Busy-waits off the main thread until the fragment's background calculation stops;
            // the idle after it delivers whatever the calculation posted back to the main looper.
            while (science.asyncRunner.isRunning()) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The result row's text once the calculation has finished, or "" if none came. */
    public static String result(ScienceFragment science) throws InterruptedException {
        // 400 rounds of 25 ms, about ten seconds; the result counts as present once
        // resultFlowLayout holds a tv_result view.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView shown = science.resultFlowLayout.findViewById(R.id.tv_result);
            if (shown != null) {
                return shown.getText().toString();
            }
            Thread.sleep(25);
        }
        // An empty string fails the caller's equality check instead of throwing.
        return "";
    }

    private void clear() {
        science.onKeyboardClick(main.getString(R.string.keyboard_clear), false);
    }

    @Test
    public void keysGiveResultsThatAreKeptAndSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new Preferences(app).setShowAgreement(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        science = main.scienceFragment;
        // Lets the fragment's posted start-up work finish before the first key.
        shadowOf(Looper.getMainLooper()).idle();

        // 1+2×3 gives 7, so multiplication binds tighter than addition.
        press(R.string.keyboard_one, R.string.keyboard_plus, R.string.keyboard_two, R.string.keyboard_multiply, R.string.keyboard_three);
        assertEquals("=7", result(science));
        // The add button on the result row stores the value, without its leading "=", at index 0
        // of CalcKeys.history.
        science.resultFlowLayout.findViewById(R.id.img_add).performClick();
        assertEquals("7", CalcKeys.history.get(0));

        clear();
        // Each cursor_right steps from numerator to denominator and then out of the fraction, so
        // this types 1/2 + 1/3, shown to ten decimals as 0.8333333333.
        press(R.string.keyboard_frac, R.string.keyboard_one);
        science.onKeyboardClick(main.getString(R.string.keyboard_cursor_right), false);
        press(R.string.keyboard_two);
        science.onKeyboardClick(main.getString(R.string.keyboard_cursor_right), false);
        press(R.string.keyboard_plus, R.string.keyboard_frac, R.string.keyboard_one);
        science.onKeyboardClick(main.getString(R.string.keyboard_cursor_right), false);
        press(R.string.keyboard_three);
        assertEquals("=0.8333333333", result(science));

        clear();
        // sin of 30 with the degree key gives 0.5.
        press(R.string.keyboard_sin, R.string.keyboard_three, R.string.keyboard_zero, R.string.keyboard_degree);
        assertEquals("=0.5", result(science));

        // e is a constant, and the ")" or "]" that "(" or "[" typed for the user is stepped over
        clear();
        // 2×e is 5.43656365691…, shown to ten decimals.
        press(R.string.keyboard_two, R.string.keyboard_multiply, R.string.keyboard_e);
        assertEquals("=5.4365636569", result(science));
        clear();
        // (7−2)×4÷8 = 5×4÷8 = 2.5.
        press(R.string.keyboard_left_paren, R.string.keyboard_seven, R.string.keyboard_minus, R.string.keyboard_two,
                R.string.keyboard_right_paren, R.string.keyboard_multiply, R.string.keyboard_four, R.string.keyboard_divide,
                R.string.keyboard_eight);
        assertEquals("=2.5", result(science));
        clear();
        // [2+3]×2 = 10.
        press(R.string.keyboard_left_bracket, R.string.keyboard_two, R.string.keyboard_plus, R.string.keyboard_three,
                R.string.keyboard_right_bracket, R.string.keyboard_multiply, R.string.keyboard_two);
        assertEquals("=10", result(science));


        // each result is saved on the executor: wait for the sixth save
        List<TextMessage> rows = null;
        // Six results were shown above (7, 0.8333333333, 0.5, 5.4365636569, 2.5 and 10), so six
        // rows are expected; the loop polls for up to 200 rounds of 25 ms.
        for (int i = 0; i < 200 && (rows == null || rows.size() < 6); i++) {
            Thread.sleep(25);
            // The read is submitted to the same executor the saves use and awaited with get().
            rows = MyApplication.executor.submit(
                    ((HistoryDaoImpl) HistoryDatabase.getInstance(app).historyDao())::getAllHistory).get();
        }
        assertEquals(6, rows.size());
        // The first row is the first calculation, stored with its typed expression as title and
        // its result as summary.
        assertEquals("1+2×3", rows.get(0).title);
        assertEquals("7", rows.get(0).summary);
        // The last-result strip is visible once results exist.
        assertTrue(main.findViewById(R.id.last_result_layout).isShown());

        // a sum whose bound holds a variable is refused with the editor's message
        clear();
        press(R.string.keyboard_sum, R.string.keyboard_x);
        science.onKeyboardClick(main.getString(R.string.keyboard_cursor_right), false);
        press(R.string.keyboard_one);
        science.onKeyboardClick(main.getString(R.string.keyboard_cursor_right), false);
        press(R.string.keyboard_three);
        science.onKeyboardClick(main.getString(R.string.keyboard_cursor_right), false);
        press(R.string.keyboard_x);
        // The refusal's toast is raised on the main looper, so the looper is idled before the
        // toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.con_op_inner_var), ShadowToast.getTextOfLatestToast());
    }
}
