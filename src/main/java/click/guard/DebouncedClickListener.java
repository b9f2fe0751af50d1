package click.guard;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public final static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is static, so one accepted click blocks clicks on every instance until the main looper
     * runs the reset.
     */
    public static boolean clickEnabled = true;
    public final static Runnable resetClickRunnable = () -> clickEnabled = true;

    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View v) {
        if (clickEnabled) {
            clickEnabled = false;
            handler.post(resetClickRunnable);
            onDebouncedClick(v);
        }
    }
}
