/*
 * Types calculations on the keypad to fill the history database, opens HistoryActivity through the
 * main screen's history button, and checks listing, remarks, locking, deleting, clearing and
 * picking a formula back. Each step is checked both in the RecyclerView and in the stored rows.
 * Writes finish in the background, so reads go through MyApplication.executor and the checks poll
 * the main looper. startFresh runs before and after the test, closing the HistoryDatabase
 * singleton and resetting ScienceFragment's math state so no rows or pending saves carry over.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.TextMessage;
import app.util3.FormulaManager;
import app.util3.HistoryDaoImpl;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * The Robolectric application cast to MyApplication; rows() uses it to open the history
     * database.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private MainActivity main;
    private ScienceFragment science;

    /** A fresh process: no history database open and no calculation pending a save. */
    @Before
    @After
    public void startFresh() {
        // Closing and nulling the singleton makes the next getInstance open a new database instead
        // of reusing one left from a run before.
        if (HistoryDatabase.instance != null) {
            HistoryDatabase.instance.close();
            HistoryDatabase.instance = null;
        }
        ScienceFragment.resetMathState();
    }

    /** Runs the main looper until the background work has shown its effect. */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        // At most 500 rounds of idling and 10 ms sleeps, about 5 seconds; after a last idle the
        // assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position not yet laid out, so callers
        // wait for the holder first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Dialog tap(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest dialog, which is an earlier one if the click opened none.
        return ShadowDialog.getLatestDialog();
    }

    /** The stored history, read off the main thread as the app reads it. */
    private List<TextMessage> rows() {
        // The cast reaches getAllHistory on the implementation.
        HistoryDaoImpl dao = (HistoryDaoImpl) HistoryDatabase.getInstance(app).historyDao();
        try {
            // Blocks until the executor has run the read; checked exceptions are wrapped so
            // waitUntil's lambdas can call this.
            return MyApplication.executor.submit(dao::getAllHistory).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void press(int... keys) {
        for (int key : keys) {
            science.onKeyboardClick(main.getString(key), true);
        }
    }

    /** Types a calculation on the keypad, waits for its result, then clears the editor. */
    private void calculate(String result, int... keys) throws Exception {
        press(keys);
        // The result view exists only once the calculation has been worked out, so its presence is
        // the signal to wait for.
        waitUntil(() -> science.resultFlowLayout.findViewById(R.id.tv_result) != null);
        assertEquals("=" + result, text(science.resultFlowLayout, R.id.tv_result));
        science.onKeyboardClick(main.getString(R.string.keyboard_clear), false);
    }

    @Test
    public void listsCalculationsThenRemarksLocksDeletesClearsAndRestoresThePickedFormula() throws Exception {
        new Preferences(app).setShowAgreement(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        science = main.scienceFragment;
        shadowOf(Looper.getMainLooper()).idle();
        // 1+2×3 gives 7 because the multiplication is done first.
        calculate("7", R.string.keyboard_one, R.string.keyboard_plus, R.string.keyboard_two, R.string.keyboard_multiply, R.string.keyboard_three);
        calculate("42", R.string.keyboard_six, R.string.keyboard_multiply, R.string.keyboard_seven);
        calculate("5", R.string.keyboard_nine, R.string.keyboard_minus, R.string.keyboard_four);
        // Saving happens in the background, so the test waits until all three calculations are
        // stored.
        waitUntil(() -> rows().size() == 3);

        main.findViewById(R.id.calculator_history).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The history screen is started for a result with request code 102, and its intent is used
        // to build it.
        assertEquals(102, started.requestCode);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, started.intent).setup().get();
        RecyclerView list = activity.historyList;
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(3) != null);
        // Four items: a date header at position 0 showing the "today" text, then the three
        // calculations in the order they were made.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.today), text(row(list, 0), R.id.history_formula_text));
        assertEquals("7", text(row(list, 1), R.id.history_result));
        assertEquals("42", text(row(list, 2), R.id.history_result));
        assertEquals("5", text(row(list, 3), R.id.history_result));

        // a remark on 1+2×3
        Dialog remark = tap(row(list, 1), R.id.remarks_layout);
        ((EditText) remark.findViewById(R.id.edit)).setText("first try");
        remark.findViewById(R.id.positiveButton).performClick();
        // rows() lists in the order calculated, so row 0 is 1+2×3; its link field holds the
        // remark.
        waitUntil(() -> "first try".equals(rows().get(0).link));
        assertEquals("first try", text(row(list, 1), R.id.remark_text));

        // a lock on 6×7 from the long-press dialog
        row(list, 2).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog longPress = ShadowDialog.getLatestDialog();
        assertEquals("锁定", text(longPress.getWindow().getDecorView(), R.id.lock));
        longPress.findViewById(R.id.lock).performClick();
        // The lock is stored in the read field of 6×7, the second stored row.
        waitUntil(() -> rows().get(1).read);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.lock_icon).getVisibility());

        // a long-press delete of 9-4
        row(list, 3).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitUntil(() -> rows().size() == 2);
        // Two stored rows plus the date header give three items.
        assertEquals(3, list.getAdapter().getItemCount());

        // clear keeps the locked entry only
        tap(activity.getWindow().getDecorView(), R.id.btn_empty).findViewById(R.id.positive).performClick();
        // Clearing removes every row except the locked 6×7, leaving the header and that one row.
        waitUntil(() -> rows().size() == 1 && list.getAdapter().getItemCount() == 2);
        assertEquals("6×7", rows().get(0).title);
        assertTrue(rows().get(0).read);

        // picking the row returns it with 103, and the main screen puts it back in the editor
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        row(list, 1).performClick();
        assertTrue(activity.isFinishing());
        // Picking a row finishes the screen with result code 103; the uid extra carries the row's
        // timestamp.
        assertEquals(103, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("6×7", result.getStringExtra("history_formula_data"));
        assertEquals(rows().get(0).timestamp, result.getLongExtra("history_formula_uid", -1));
        // The result goes back to the main screen under the intent that started the history
        // screen.
        shadowOf(main).receiveResult(started.intent, 103, result);
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen hands the picked formula to FormulaManager, whose current result's tag
        // holds it.
        assertEquals("6×7", FormulaManager.getInstance().getFormulaResult().tag);
    }
}
