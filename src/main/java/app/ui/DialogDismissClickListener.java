package app.ui;

import android.app.Activity;
import android.view.View;

import app.latex.view.FormulaDialog;
import app.util3.DismissClickListener;

/**
 * A dialog's "cancel": closes it, handing the click on to DismissClickListener.
 */
public class DialogDismissClickListener implements View.OnClickListener {

    public final DismissClickListener dismiss;

    public DialogDismissClickListener(Activity activity, FormulaDialog dialog) {
        this.dismiss = new DismissClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dismiss.onClick(v);
    }
}
