/*
 * Shows one toast at a time per helper instance using the application context, and moves calls
 * made on other threads onto the main thread.
 */
package app.util3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastHelper {

    public Toast toast;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 通用Toast显示方法
     */
    public void showToast(Context context, String message, int duration) {
        if (context == null) return;

        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposts the call with the application context; on the main looper the check above
            // then passes.
            mainHandler.post(() -> showToast(appContext, message, duration));
            return;
        }

        // 取消前一个Toast
        if (toast != null) {
            // Cancelling the earlier toast lets a new message replace the one still showing.
            toast.cancel();
            toast = null;
        }

        // 创建新的Toast并显示
        toast = Toast.makeText(appContext, message, duration);
        toast.show();
    }

    /**
     * 显示长时间Toast
     */
    public void showLongToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示短时间Toast
     */
    public void showShortToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }
}
