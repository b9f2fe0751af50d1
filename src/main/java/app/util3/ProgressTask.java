package app.util3;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A job that runs on a worker thread (see UpdateChecker) with a progress dialog on screen. The
 * worker hands its result to post, and onResult gets it on the main thread.
 */
public class ProgressTask {

    public final Context context;
    public final ProgressDialog progressDialog;
    /** Whether the user waits for the job: only then start shows the progress dialog. */
    public boolean cancelable;
    public Object[] params;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressTask(Context context) {
        this.context = context;
        this.progressDialog = new ProgressDialog(context);
    }

    public void start() {
        if (cancelable) {
            showDialog();
        }
    }

    public void showDialog() {
        progressDialog.show();
    }

    /** Called on the worker thread with the job's result. */
    public void post(Object result) {
        handler.post(() -> onResult(result));
    }

    /** The job's result, on the main thread; closes the progress dialog. */
    public void onResult(Object result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
