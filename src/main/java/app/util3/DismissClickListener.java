/*
 * Click listener whose only action is dismissing the FormulaDialog it was built with.
 */
package app.util3;

import android.view.View;

import app.latex.view.FormulaDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final FormulaDialog dialog;

    public DismissClickListener(FormulaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
