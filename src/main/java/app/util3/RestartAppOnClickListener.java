package app.util3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.latex.view.FormulaDialog;
import app.util.Helpers;

import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

/**
 * Dismisses the dialog and reruns application start-up. It then starts MainActivity and finishes
 * the current one. It differs from RestartAppWithSyncListener only in passing false to
 * setVisitorMode.
 */
public final class RestartAppOnClickListener implements View.OnClickListener {
    public final FormulaDialog dialog;
    public final Context context;

    public RestartAppOnClickListener(FormulaDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Helpers.preferences.setShowAgreement(false);
        Helpers.preferences.setVisitorMode(false);
        dialog.dismiss();

        // The application's onCreate is called directly so its set-up runs again before
        // MainActivity is relaunched.
        MyApplication.instance.onCreate();
        Intent intent = new Intent(context, MainActivity.class);
        ((Activity) context).startActivity(intent);
        ((Activity) context).finish();
    }
}
