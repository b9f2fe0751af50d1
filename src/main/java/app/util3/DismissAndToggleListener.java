package app.util3;

import android.view.View;

import app.latex.view.FormulaDialog;
import app.util.Helpers;

/**
 * Click listener that passes false to Helpers.preferences.setVisitorMode first, then closes the formula dialog.
 */
public final class DismissAndToggleListener implements View.OnClickListener {

    public final FormulaDialog dialog;

    public DismissAndToggleListener(FormulaDialog formulaDialog) {
        this.dialog = formulaDialog;
    }

    @Override
    public void onClick(View view) {
        Helpers.preferences.setVisitorMode(false);
        this.dialog.dismiss();
    }
}
