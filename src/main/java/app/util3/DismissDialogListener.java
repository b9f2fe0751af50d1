/*
 * Click listener that only closes the FormulaDialog it was built with; the clicked view is
 * ignored.
 */
package app.util3;

import android.view.View;

import app.latex.view.FormulaDialog;

public final class DismissDialogListener implements View.OnClickListener {

    public final FormulaDialog dialog;

    public DismissDialogListener(FormulaDialog formulaDialog) {
        this.dialog = formulaDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
