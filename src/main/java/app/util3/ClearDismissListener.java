/*
 * Click listener for a FormulaDialog button that clears the cache through ClearCacheHelper, using
 * the stored context, and then dismisses the dialog.
 */
package app.util3;

import android.content.Context;
import android.view.View;

import app.latex.view.FormulaDialog;

public final class ClearDismissListener implements View.OnClickListener {
    public final Context context;
    public final FormulaDialog dialog;

    public ClearDismissListener(Context context, FormulaDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ClearCacheHelper.clearCache(context);
        dialog.dismiss();
    }
}
