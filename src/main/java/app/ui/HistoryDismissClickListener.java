package app.ui;

import android.view.View;

import app.latex.view.FormulaDialog;

import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;

/**
 * The remark dialog's cancel button: closes the dialog and keeps the remark as it was.
 */
public class HistoryDismissClickListener implements View.OnClickListener {

    public final FormulaDialog dialog;

    public HistoryDismissClickListener(HistoryActivity activity, FormulaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
