/*
 * Tied to the import entry of the user functions' popup menu, it holds the activity and the menu
 * it was built with; a tap closes the menu, then passes the activity to the static import routine.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;

/**
 * Menu item "import": saves the functions found in the clipboard.
 */
public class UserFuncSecondActionClickListener implements View.OnClickListener {

    public final UserFunctionActivity activity;
    public final PopupWindow popupWindow;

    public UserFuncSecondActionClickListener(UserFunctionActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        UserFunctionActivity.importFunctions(activity);
    }
}
