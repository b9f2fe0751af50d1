/*
 * Runs a Computation with a hard timeout and delivers the outcome on the thread that called run.
 * run starts an outer task that calls compute, which runs computation.compute on its own thread
 * and waits at most timeout ms. run blocks up to waitFor ms on a latch, then shows a cancellable
 * loading dialog if the work continues. Results and errors pass through a ResultHandler, whose
 * Handler dismisses the dialog and calls the user callbacks. taskHolder holds the active outer
 * task and allows one run at a time.
 */
package app.calc.engine.task;

import app.util.Helpers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.calc.engine.Holder;

import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.xmovlot.studentcomputers1.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 用于解决异步过程中计算超时问题
 *
 * @param <TR>
 */
public class CalculationRunner<TR> {

    private static final int CAL_SUCCESS = 10;
    private static final int CAL_FAIL = 11;
    /**
     * Set while a run is in progress; the Handler clears it after either message, and
     * cancelListener clears it on cancel.
     */
    public final Holder<FutureTask<TR>> taskHolder = new Holder<FutureTask<TR>>(null);
    public Context context;
    public Dialog progressDialog = null;


    public CalculationRunner(Context context) {
        this.context = context;
    }

    public void run(final Computation<TR> computation, final CalculationCallback<TR> callback, int waitFor, int timeout) {
        // A call made while a task is stored returns at once, without running anything or calling
        // the callbacks.
        if (taskHolder.value != null) {
            return;
        }
        // ResultHandler's Handler binds to this thread's Looper, so run must be called on a Looper
        // thread such as the UI thread.
        final ResultHandler newCallback = new ResultHandler(computation, callback);
        final ExecutorService es = Executors.newSingleThreadExecutor();
        final CountDownLatch latch = new CountDownLatch(1);
        final FutureTask<TR> futureTask = new FutureTask<>(() -> compute(computation, newCallback, latch, timeout));
        TR result = null;
        try {
            es.submit(futureTask);
            es.shutdown();
            taskHolder.value = futureTask;
            newCallback.task = futureTask;
            // Blocks the caller up to waitFor ms, and the latch opens in compute's finally; e.g.
            // waitFor 300 with work done at 100 ms returns the result and shows no dialog.
            if (latch.await(waitFor, TimeUnit.MILLISECONDS)) {
                result = futureTask.get();
            }
        } catch (InterruptedException e) {
            CalculatorMethod.showTip(context, CalculatorMethod.getStringRes(R.string.cal_err_err_execute, context));
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ArithmeticException) {
                CalculatorMethod.showTip(context, e.getCause().getMessage());
            } else {
                CalculatorMethod.showTip(context, CalculatorMethod.getStringRes(R.string.cal_err_err_execute, context));
                Log.d("lzhw", "calculatorWithParser ex: " + e.getMessage());
            }
        }

        // A null result means the work is still going or has failed; isRunning screens out failure
        // and cancellation before a dialog is built.
        if (result == null) {
            if (!isRunning()) {
                return;
            }
            if (progressDialog == null) {
                String waitingTip = context.getString(R.string.running_calculate);

                progressDialog = Helpers.createLoadingDialog(context, true, waitingTip, cancelListener);
            }
            // Checked again after building the dialog, so the dialog, which is reused across runs,
            // is not shown for a task that has just finished.
            if (taskHolder.value == null || taskHolder.value.isCancelled() || taskHolder.value.isDone()) {
                return;
            }
            progressDialog.show();
        }
    }

    /**
     * Passed to both compute and the computation, it turns each call into a message so the user
     * callbacks run on the Handler's thread.
     */
    public class ResultHandler implements CalculationCallback<TR> {
        public final Computation<TR> computation;
        public final CalculationCallback<TR> callback;
        /** This run's task, set by run. */
        public FutureTask<TR> task;
        @SuppressLint("HandlerLeak")
        public final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CAL_SUCCESS:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.d("aync", "BoxListener handleMessage CAL_SUCCESS");
                        // Messages queue behind run on this same thread, so taskHolder is usually
                        // still set here; after a dialog cancel it is null and the success
                        // callbacks are skipped.
                        FutureTask<TR> task = taskHolder.value;
                        // Callbacks fire only if the stored task is done, or is this run's task,
                        // which sent this message just before its FutureTask records the result;
                        // taskHolder is cleared either way so the next run can start.
                        if (task != null && (task.isDone() || task == ResultHandler.this.task)) {
                            try {
                                callback.onSuccess2((TR) msg.obj);
                                computation.onResult(task.isDone() ? task.get() : (TR) msg.obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        taskHolder.value = null;
                        break;
                    // onError fires even after a cancel, with the text chosen in compute, such as
                    // the cancelled or timeout string.
                    case CAL_FAIL:
                        try {
                            callback.onError(null, (String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        taskHolder.value = null;

                        break;
                }
            }
        };

        public ResultHandler(Computation<TR> computation, CalculationCallback<TR> callback) {
            this.computation = computation;
            this.callback = callback;
        }

        @Override
        public void onSuccess2(TR result) {
            Log.d("aync", "BoxListener onSuccess");
            Message msg = new Message();
            msg.what = CAL_SUCCESS;
            msg.obj = result;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(TR result, String errorMsg) {
            Message msg = new Message();
            msg.what = CAL_FAIL;
            msg.obj = errorMsg;
            handler.sendMessage(msg);
        }
    }

    public boolean isRunning() {
        if (taskHolder.value == null) return false;
        return !(taskHolder.value.isDone() || taskHolder.value.isCancelled());
    }

    /**
     * Cancelling the dialog interrupts the outer task; compute's wait then throws
     * InterruptedException, stops the inner task and reports the cancelled string.
     */
    public final DialogInterface.OnCancelListener cancelListener = dialog -> {
        if (!isRunning()) {
            return;
        }
        taskHolder.value.cancel(true);
        taskHolder.value = null;
    };

    /**
     * Runs on the outer task's thread, and each path reports through callback before returning:
     * the value on success, or null with a message on failure.
     */
    public final TR compute(Computation<TR> computation, CalculationCallback<TR> callback, CountDownLatch latch, int timeout) {
        ExecutorService es = Executors.newSingleThreadExecutor();
        // The computation receives the same callback, so it can also call onSuccess2 or onError
        // itself.
        FutureTask<TR> futureTask = new FutureTask<>(() -> computation.compute(callback));
        try {
            es.submit(futureTask);
            es.shutdown();
            // Example: timeout 5000 on a 7-second computation ends in TimeoutException after 5
            // seconds.
            TR result = futureTask.get(timeout, TimeUnit.MILLISECONDS);

            // Sent before returning, so CAL_SUCCESS is queued while the outer FutureTask is not
            // yet done; the Handler's identity check covers this case.
            callback.onSuccess2(result);
            return result;
        } catch (InterruptedException e) {
            // Thread Interrupted!  捕获线程阻塞异常
            es.shutdownNow();
            callback.onError(null, CalculatorMethod.getStringRes(R.string.cal_cancelled, context));
            return null;
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ArithmeticException) {
                callback.onError(null, e.getCause().getMessage());
            } else {
                callback.onError(null, "");
                Log.d("lzhw", "calculatorWithSymjaTimeout ex: " + e.getMessage());
            }
            return null;
        } catch (TimeoutException e) {
            // Took too long!  捕获超时异常
            futureTask.cancel(true);
            // cancel(true) above interrupts the computation thread, and the error carries the
            // timeout string.
            callback.onError(null, CalculatorMethod.getStringRes(R.string.cal_err_time_out, context));
            return null;
        } catch (Exception e) {
            // 捕获未知错误
            callback.onError(null, CalculatorMethod.getStringRes(R.string.cal_err_err_execute, context));
            return null;
        } finally {
            // Runs on every exit, so the latch in run never waits past a finished compute.
            latch.countDown();
        }
    }
}
