/*
 * Runs on the remark dialog's delete button: the function's remark is blanked and the function
 * saved, then the list redrawn and the dialog closed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import app.calendar.model.Formula;

import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

/**
 * Remark dialog "delete": stores the function without its remark.
 */
public class UserFuncClearClickListener implements View.OnClickListener {

    public final UserFunctionActivity activity;
    public final Formula formula;
    public final Dialog dialog;

    public UserFuncClearClickListener(UserFunctionActivity activity, Formula formula, Dialog dialog) {
        this.activity = activity;
        this.formula = formula;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        formula.label = "";
        // The label is cleared before saving so that the save carries the empty remark.
        MyApplication.instance.saveUserFunction(formula);
        // The whole list is redrawn, since no row position is held here.
        activity.recyclerView.getAdapter().notifyDataSetChanged();
        dialog.dismiss();
    }
}
