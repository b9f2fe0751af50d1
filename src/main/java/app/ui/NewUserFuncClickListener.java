package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import app.calendar.model.Formula;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;

/**
 * Menu item "new": returns to the calculator with 225 to write the body of a new, unnamed function
 * in the editor, which then offers to save it.
 */
public class NewUserFuncClickListener implements View.OnClickListener {

    public final UserFunctionActivity activity;
    public final PopupWindow popupWindow;

    public NewUserFuncClickListener(UserFunctionActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        ScienceFragment.userFuncEditMode = true;
        ScienceFragment.editingUserFunc = new Formula();
        activity.resultCode = 225;
        activity.onBackPressed();
    }
}
