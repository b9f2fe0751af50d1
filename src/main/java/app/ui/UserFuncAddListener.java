package app.ui;

import app.calendar.model.Formula;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.activity.AlgorithmSortActivity;
import com.zalridor.practice.supercalculatorjava.activity.UserFuncAddActivity;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

/**
 * Outcome of saving a new function (on the executor): on success the function is registered under
 * its new id, gets a keypad key, and the screen closes with 226; a failure is shown and the screen
 * stays.
 */
public class UserFuncAddListener implements MyApplication.Listener {

    public final UserFuncAddActivity activity;

    public UserFuncAddListener(UserFuncAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onData(long id, Object data) {
        Formula saved = new Formula((Formula) data);
        saved.startMillis = id;
        CalculatorMethod.store7F(saved);
        AlgorithmSortActivity.addAlgorithm(saved);
        activity.keyboardUpdated = true;
        activity.resultCode = 226;
        activity.onBackPressed();
    }

    @Override
    public void onError(String error) {
        new ToastHelper().showToast(activity, "保存失败", 0);
    }
}
