/*
 * Saves the remark typed in the dialog. It writes the text to the item's link, stores the item
 * through the application's updateHistory, redraws the history list and closes the dialog.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import app.calendar.model.TextMessage;
import app.latex.view.FormulaDialog;

import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

/**
 * The remark dialog's save button: stores the typed text as the entry's remark and shows it in the
 * list.
 */
public class HistoryFuncSaveClickListener implements View.OnClickListener {

    public final HistoryActivity activity;
    public final EditText editText;
    public final TextMessage item;
    public final FormulaDialog dialog;

    public HistoryFuncSaveClickListener(HistoryActivity activity, EditText editText, TextMessage item, FormulaDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The item is changed before it is stored and before the list redraws, so both of them see
        // the new text.
        item.link = editText.getText().toString();
        MyApplication.instance.updateHistory(item);
        activity.historyList.getAdapter().notifyDataSetChanged();
        // Closing comes last, so the dialog stays open if an earlier step throws.
        dialog.dismiss();
    }
}
