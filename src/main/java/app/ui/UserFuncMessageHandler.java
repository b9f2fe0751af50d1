package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;

/**
 * Applies on the main thread what UserFunctionActivity.sendUpdate posts: message 1 sets the window
 * alpha of the activity in obj to the percentage in arg1.
 */
public class UserFuncMessageHandler extends Handler {

    public UserFuncMessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            UserFunctionActivity.setWindowAlpha((Activity) msg.obj, msg.arg1);
        }
    }
}
