/*
 * Walks the fraction calculator end to end under Robolectric. It goes from the main activity's
 * sidebar to the fraction screen, through keyed sums and the step popup, then sign and overflow
 * errors. It finishes in the history popup with its delete, recall and empty actions. Every tap
 * goes through a helper that clicks and then drains the main looper, so posted work such as
 * click-guard resets finishes before the next step. The screen field must be assigned before the
 * id-based press helper is used, because that helper looks up views on that activity.
 */
package com.zalridor.practice.supercalculatorjava.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.dao.FractionDataHelper;
import app.data.db.DatabaseHelper;
import app.ui.adapter.CalculateStepAdapter;
import app.ui.adapter.FractionHistoryAdapter;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FractionFragmentTest {

    private FractionFragment screen;

    @Test
    public void keyedFractionsGiveResultsAndStepsAndTheHistoryKeepsThem() throws Exception {
        // Clearing the shared database helper makes this run open its own instead of reusing one
        // left by an earlier test.
        DatabaseHelper.instance = null;
        // The agreement is turned off first so the main activity opens straight onto its normal
        // layout.
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main.findViewById(R.id.calculator_sidebar));
        press(main.findViewById(R.id.fraction_calculator));
        // The fraction screen is started from the intent the main activity fired, just as a user
        // tap would start it.
        screen = Robolectric.buildActivity(FractionFragment.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Dismisses the guide overlay so it does not cover the keypad.
        press(R.id.fraction_guide_layout);

        // Enters 1/2 + 1/3 and evaluates; the saved history below confirms which fractions these
        // keys build.
        press(R.id.btnZ1, R.id.btnM2, R.id.btnAdd, R.id.btnZ1, R.id.btnM3, R.id.btn_equal_layout);
        assertResult("", "5", "6");
        // Shows 5/6 as a decimal, in brackets, to ten places.
        assertEquals("(0.8333333333)", screen.tvResult.getText().toString());
        press(R.id.step_bt);
        PopupWindow stepPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView stepList = stepPopup.getContentView().findViewById(R.id.recycler_view);
        // The sum takes four steps. The first step shows 1 × 3 for the first numerator and 3 × 2
        // for the second denominator, bringing both fractions to sixths.
        assertEquals(4, stepList.getAdapter().getItemCount());
        CalculateStepAdapter.StepViewHolder step = bind(stepList, 0);
        assertEquals("1 × 3", step.firstNum.getText().toString());
        assertEquals("3 × 2", step.secondDenominator.getText().toString());
        press(stepPopup.getContentView().findViewById(R.id.bt_Back));

        // a mixed number: 1 1/2 + 1/3
        press(R.id.btn1, R.id.btnZ1, R.id.btnM2, R.id.btnAdd, R.id.btnZ1, R.id.btnM3, R.id.btn_equal_layout);
        // 1 1/2 + 1/3 = 1 5/6, with the whole part shown in its own field.
        assertResult("1", "5", "6");
        press(R.id.btnZ2, R.id.btnM3, R.id.btnMult, R.id.btnZ3, R.id.btnM4, R.id.btn_equal_layout);
        assertResult("", "1", "2");
        press(R.id.btnZ3, R.id.btnM4, R.id.btnDiv, R.id.btnZ1, R.id.btnM2, R.id.btn_equal_layout);
        // 3/4 ÷ 1/2 = 3/2, shown as the mixed number 1 1/2.
        assertResult("1", "1", "2");
        press(R.id.btnZ1, R.id.btnM4, R.id.btnSub, R.id.btnZ1, R.id.btnM2, R.id.btn_equal_layout);
        // 1/4 − 1/2 = −1/4, and the minus sign takes the place of the whole part.
        assertResult("-", "1", "4");
        assertEquals("(-0.25)", screen.tvResult.getText().toString());

        // the sign key alone makes the divisor minus zero
        press(R.id.btnZ1, R.id.btnM2, R.id.btnDiv, R.id.btnAS, R.id.btn_equal_layout);
        // Dividing by minus zero gives an error toast and no result.
        assertEquals("表达式不正确", ShadowToast.getTextOfLatestToast());
        press(R.id.btnC, R.id.btnC, R.id.btn5, R.id.btnDiv, R.id.btnAS, R.id.btn_equal_layout);
        // A whole number divided by minus zero is refused as well, giving the second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        // after a clear the sign key reads the sign of what is typed now
        press(R.id.btnC, R.id.btnC, R.id.btn1, R.id.btnAdd, R.id.btnC, R.id.btn5, R.id.btnAS, R.id.btnC, R.id.btn3, R.id.btnAS);
        // After entering 5, signing it and clearing, 3 followed by the sign key gives −3, not a
        // sign carried over from the −5.
        assertEquals("-3", screen.firstWhole.getText().toString());
        // a whole number past the long range is turned down
        press(R.id.btnC);
        // Twenty nines exceed the nineteen-digit long range, so equals gives the third toast and
        // nothing is saved.
        for (int i = 0; i < 20; i++) {
            press(R.id.btn9);
        }
        press(R.id.btnAdd, R.id.btn1, R.id.btn_equal_layout);
        assertEquals(3, ShadowToast.shownToastCount());

        press(R.id.calculator_history);
        View history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        List<String> saved = new ArrayList<>();
        for (FractionData data : ((FractionHistoryAdapter) list.getAdapter()).items) {
            saved.add(data.getExpression() + " = " + data.getResult());
        }
        // The lists are compared as sets because their order is not asserted. Only the five
        // successful sums were saved, with subtraction stored as S and mixed numbers written
        // whole_numerator/denominator.
        assertEquals(new HashSet<>(Arrays.asList("1/2 + 1/3 = 5/6", "1_1/2 + 1/3 = 1_5/6", "2/3 × 3/4 = 1/2",
                "3/4 ÷ 1/2 = 1_1/2", "1/4 S 1/2 = -_1/4")), new HashSet<>(saved));
        // Binds the subtraction record directly so its row views can be read.
        View record = bind(list, saved.indexOf("1/4 S 1/2 = -_1/4")).itemView;
        assertEquals("-", ((TextView) record.findViewById(R.id.tv_symbol)).getText().toString());
        assertEquals("-", ((TextView) record.findViewById(R.id.include_3).findViewById(R.id.tv_1)).getText().toString());
        // A long press opens the delete confirmation, and confirming removes the row from both the
        // list and the database.
        record.performLongClick();
        press(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, new FractionDataHelper(screen).dao.queryForAll().size());

        // a picked record goes back on the screen and the list closes
        press(bind(list, position(list, "2/3 × 3/4")).itemView);
        // Picking a record puts its expression and operator back on the screen.
        assertEquals("2/3 × 3/4", screen.expression);
        assertEquals(" × ", screen.tvSymbol.getText().toString());
        // Resetting the last history tap time lets the history key open again at once instead of
        // being held back by its click guard.
        screen.lastHistoryClickTime = 0;
        press(R.id.calculator_history);
        history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list = history.findViewById(R.id.history_recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        press(history.findViewById(R.id.bt_Empty));
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the empty dialog clears the open list and every stored row.
        press(clear.findViewById(R.id.positive));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, new FractionDataHelper(screen).dao.queryForAll().size());
    }

    private void press(int... ids) {
        for (int id : ids) {
            // Ids are looked up on the fraction screen, so this helper only works once screen is
            // assigned.
            press(screen.findViewById(id));
        }
    }

    /** One tap, then the main looper runs what it posted (the click guard's reset among them). */
    private void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertResult(String whole, String numerator, String denominator) {
        assertEquals(whole, screen.resultWhole.getText().toString());
        assertEquals(numerator, screen.resultNumerator.getText().toString());
        assertEquals(denominator, screen.resultDenominator.getText().toString());
    }

    private static int position(RecyclerView list, String expression) {
        List<FractionData> items = ((FractionHistoryAdapter) list.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getExpression().equals(expression)) return i;
        }
        // Returns -1 when no record has this expression.
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static <T extends RecyclerView.ViewHolder> T bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of view type 0 and binds it by hand, so row views can be read without
        // the list laying out its children.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return (T) holder;
    }
}
