/*
 * Shows an indeterminate progress dialog through ProgressTask that back presses and outside taps
 * cannot dismiss. When a non-null result arrives, it decides from the update_preference
 * SharedPreferences whether to prompt for an update. The prompt is rate-limited by a stored show
 * count and a last-shown time. Depending on a channel value, it either launches UpdateDialog with
 * the stored URL, version and text, or builds an inline dialog from update_layout.
 */
package app.calc.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.latex.view.FormulaDialog;
import app.util3.ClearDismissListener;
import app.util3.ContextHolder;
import app.util3.DismissClickListener;
import app.util3.FontLoader;
import app.util3.ProgressTask;

import com.zalridor.practice.supercalculatorjava.UpdateDialog;
import com.xmovlot.studentcomputers1.R;

public class UpdateCheckDialog extends ProgressTask {
    public UpdateCallback functionData;
    public Context context2;

    public UpdateCheckDialog(Context context, boolean cancelable, UpdateCallback activity) {
        super(context);
        this.context2 = context;
        this.functionData = activity;
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(this.context.getString(R.string.please_check_network_status));
        // Stored in the inherited field for ProgressTask; the progress dialog itself is made
        // non-cancelable above.
        this.cancelable = cancelable;
    }


    @Override
    public final void showDialog() {
        super.showDialog();
    }

    @Override
    public void onResult(Object obj) {
        UpdateResult result = (UpdateResult) obj;
        if (result != null) {
            if (functionData != null) {
                // functionData must also be a ContextHolder or this cast throws
                // ClassCastException; its context supplies the preferences and the dialogs.
                Context context = ((ContextHolder) functionData).context;
                SharedPreferences sharedPreferences = context.getSharedPreferences("update_preference", Context.MODE_PRIVATE);
                int case2 = sharedPreferences.getInt("updaterate", 0);
                int whichUpdate = sharedPreferences.getInt("updatetimes", 0);
                String case1 = sharedPreferences.getString("updatedesc", "");
                int updateTimes = sharedPreferences.getInt("appUpdateCount", 0);
                long timestamp = sharedPreferences.getLong("appUpdateTime", 0);
                String downloadUrl = sharedPreferences.getString("apkUrl", "");
                String version = sharedPreferences.getString("version", "");
                // Two gates apply: the show count must be under updatetimes, and updaterate days
                // must have passed since appUpdateTime. Example: updaterate 3 needs 3 × 86,400,000
                // = 259,200,000 ms, and updatetimes 0 never shows anything.
                if (updateTimes < whichUpdate) {
                    if (System.currentTimeMillis() - timestamp >= case2 * (1 * 24 * 60 * 60 * 1000L)) {
                        // The count and time are saved before any dialog appears, so a prompt
                        // counts as shown even if the user ignores it.
                        sharedPreferences.edit().putInt("appUpdateCount", updateTimes + 1).apply();
                        long currentTimeMillis = System.currentTimeMillis();
                        sharedPreferences.edit().putLong("appUpdateTime", currentTimeMillis).apply();
                        String value = FontLoader.readString(context, "BaiduMobAd_CHANNEL");
                        // The value FontLoader.readString returns picks the UpdateDialog activity
                        // for one fixed channel and the inline dialog for every other value.
                        if (!TextUtils.isEmpty(value) && value.equals("xiaodu")) {
                            Intent intent = new Intent(context, UpdateDialog.class);
                            intent.putExtra("apkUrl", downloadUrl);
                            intent.putExtra("highVersion", version);
                            intent.putExtra("updateLog", case1);
                            context.startActivity(intent);
                        } else {
                            FormulaDialog customDialog = new FormulaDialog(context, R.style.customAlertDialog);
                            View inflate = LayoutInflater.from(context).inflate(R.layout.update_layout, null);
                            customDialog.setContentView(inflate);
                            customDialog.setCanceledOnTouchOutside(true);
                            TextView textView = inflate.findViewById(R.id.dialog_msg);
                            textView.setText(case1);
                            Button button = inflate.findViewById(R.id.update_bt);
                            // The update button and the close icon get listeners that are both
                            // tied to this dialog.
                            button.setOnClickListener(new ClearDismissListener(context, customDialog));
                            ImageView close = inflate.findViewById(R.id.cancel);
                            close.setOnClickListener(new DismissClickListener(customDialog));
                            customDialog.show();
                        }
                    }
                }
            }
        } else if (functionData != null) {
            ContextHolder holder = (ContextHolder) functionData;
        }
        // Handed on to ProgressTask after the prompt logic, whatever the result.
        super.onResult(result);
    }
    public interface UpdateCallback {
    }
}
