/*
 * Click handler that dismisses the given FormulaDialog and then finishes the hosting screen; the
 * stored Context must be an Activity or the cast on click throws.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.latex.view.FormulaDialog;

public final class DismissFinishClickListener implements View.OnClickListener {
    public final FormulaDialog dialog;
    public final Context context;

    public DismissFinishClickListener(FormulaDialog dialog, Context context) {
        this.dialog = dialog;
        this.context=context;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ((Activity) context).finish();
    }
}
