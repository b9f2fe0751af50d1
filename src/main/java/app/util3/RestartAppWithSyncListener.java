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
 * Same as RestartAppOnClickListener, except it passes true to setVisitorMode. It dismisses the dialog, reruns
 * application start-up, relaunches MainActivity and finishes the current Activity.
 */
public final class RestartAppWithSyncListener implements View.OnClickListener {
    public final FormulaDialog dialog;
    public final Context context;

    public RestartAppWithSyncListener(FormulaDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Helpers.preferences.setShowAgreement(false);
        Helpers.preferences.setVisitorMode(true);
        dialog.dismiss();

        // The application's onCreate is called directly so its set-up runs again before the
        // relaunch. The context must be an Activity.
        MyApplication.instance.onCreate();
        Intent intent = new Intent(context, MainActivity.class);
        ((Activity) context).startActivity(intent);
        ((Activity) context).finish();
    }
}
