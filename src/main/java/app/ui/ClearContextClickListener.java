package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import app.calendar.model.Formula;
import app.ui.adapter.FormulaListAdapter;
import app.util3.LoadUserFuncsTask;

import com.zalridor.practice.supercalculatorjava.activity.AlgorithmSortActivity;
import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Menu item "clear": deletes every function that is not locked and takes its key off the keypad.
 * Blocks until the deletion is done; the rebuilt list arrives on the UI thread after it.
 */
public class ClearContextClickListener implements View.OnClickListener {

    public final UserFunctionActivity activity;
    public final PopupWindow popupWindow;

    public ClearContextClickListener(UserFunctionActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        List<String> kept = new ArrayList<>();
        try {
            MyApplication.executor.submit(new LoadUserFuncsTask(MyApplication.instance, kept, activity,
                    activity.recyclerView, activity)).get();
        } catch (ExecutionException | InterruptedException e) {
            Log.d("lzhw", "clearUserFunc:" + e.getLocalizedMessage());
            return;
        }
        for (Formula formula : ((FormulaListAdapter) activity.recyclerView.getAdapter()).formulas) {
            if (!kept.contains(formula.title)) {
                AlgorithmSortActivity.removeAlgorithm(formula.title);
            }
        }
        // Posted behind the task's new adapter, so the mark lands on the rebuilt list.
        activity.recyclerView.post(() -> ((FormulaListAdapter) activity.recyclerView.getAdapter()).formulaChanged = true);
    }
}
