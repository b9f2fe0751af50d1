/*
 * Click handler that empties one history item's link and saves the item through the application.
 * It then refreshes the history list's adapter and dismisses the dialog.
 */
package app.ui;

import android.view.View;

import app.calendar.model.TextMessage;
import app.latex.view.FormulaDialog;

import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

public class ClearItemClickListener implements View.OnClickListener {

    public final HistoryActivity activity;
    public final TextMessage item;
    public final FormulaDialog dialog;

    public ClearItemClickListener(HistoryActivity activity, TextMessage item, FormulaDialog dialog) {
        this.activity = activity;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        item.link = "";
        MyApplication.instance.updateHistory(item);
        // The adapter refresh is posted to the UI thread because Android views may only be changed
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.historyList.getAdapter().notifyDataSetChanged();
            }
        });
        dialog.dismiss();
    }
}
