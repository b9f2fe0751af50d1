package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;

/**
 * Opens the user functions' menu below the tapped view and dims the screen behind it to half.
 */
public class PopupShowClickListener implements View.OnClickListener {

    public final UserFunctionActivity activity;
    public final PopupWindow popupWindow;

    public PopupShowClickListener(UserFunctionActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.showAsDropDown(v);
        UserFunctionActivity.sendUpdate(activity, activity, 50);
    }
}
