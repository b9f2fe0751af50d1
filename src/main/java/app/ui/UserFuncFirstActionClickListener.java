/*
 * Tied to the export entry of the user functions' popup menu, it holds the activity and the menu
 * it was built with; a tap closes the menu, then passes the activity to the static export routine.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;

/**
 * Menu item "export": copies every stored function to the clipboard.
 */
public class UserFuncFirstActionClickListener implements View.OnClickListener {

    public final UserFunctionActivity activity;
    public final PopupWindow popupWindow;

    public UserFuncFirstActionClickListener(UserFunctionActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        UserFunctionActivity.exportFunctions(activity);
    }
}
