package app.ui;

import android.widget.PopupWindow;

import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;

/**
 * Brings the screen back to full brightness when the user functions' menu closes.
 */
public class UserFuncPopupDismissListener implements PopupWindow.OnDismissListener {

    public final UserFunctionActivity activity;

    public UserFuncPopupDismissListener(UserFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        UserFunctionActivity.sendUpdate(activity, activity, 100);
    }
}
