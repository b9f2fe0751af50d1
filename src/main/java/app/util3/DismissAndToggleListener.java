package app.util3;

import android.view.View;

import app.latex.view.FormulaDialog;

/**
 * Click listener that passes false to a.b.k.r.u.setVisitorMode first, then closes the formula dialog.
 */
public final class DismissAndToggleListener implements View.OnClickListener {

    public final FormulaDialog dialog;

    public DismissAndToggleListener(FormulaDialog formulaDialog) {
        this.dialog = formulaDialog;
    }

    @Override
    public void onClick(View view) {
        a.b.k.r.u.setVisitorMode(false);
        this.dialog.dismiss();
    }
}
