/*
 * Runs on the remark dialog's save button: the text typed in the dialog's field becomes the
 * function's remark, the function is saved, then the list is redrawn and the dialog closed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.calendar.model.Formula;

import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

/**
 * Remark dialog "save": stores the typed remark with the function.
 */
public class UserFuncSaveClickListener implements View.OnClickListener {

    public final UserFunctionActivity activity;
    public final EditText editText;
    public final Formula formula;
    public final Dialog dialog;

    public UserFuncSaveClickListener(UserFunctionActivity activity, EditText editText, Formula formula, Dialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.formula = formula;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The field's text is taken as it stands, empty text included, which leaves the same blank
        // remark as the delete button.
        formula.label = editText.getText().toString();
        MyApplication.instance.saveUserFunction(formula);
        activity.recyclerView.getAdapter().notifyDataSetChanged();
        dialog.dismiss();
    }
}
