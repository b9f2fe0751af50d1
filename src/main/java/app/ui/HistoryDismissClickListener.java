package app.ui;

import app.latex.view.FormulaDialog;

import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;

/**
 * The remark dialog's cancel button: closes the dialog and keeps the remark as it was, as
 * DialogDismissClickListener does for the user functions' remark dialog.
 */
public class HistoryDismissClickListener extends DialogDismissClickListener {

    public HistoryDismissClickListener(HistoryActivity activity, FormulaDialog dialog) {
        super(activity, dialog);
    }
}
