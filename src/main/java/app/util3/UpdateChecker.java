package app.util3;

import android.content.Context;
import android.content.SharedPreferences;

import app.calc.engine.UpdateResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the update server whether a newer version exists (run on its own thread; the form goes
 * through HttpPoster). When one does, its details go to the "update_preference" file that
 * UpdateCheckDialog reads, and the task gets an UpdateResult; otherwise, and on any failure, it
 * gets null.
 */
public class UpdateChecker implements Runnable {

    public static final String UPDATE_URL = "https://www.calcapp.example/app/AppUpdate";

    public final ProgressTask task;

    public UpdateChecker(ProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        UpdateResult result = null;
        try {
            Context context = task.context;
            Map<String, String> form = new LinkedHashMap<>();
            form.put("aidx", "22_");
            form.put("apkname", context.getPackageName());
            form.put("currentversion", String.valueOf(FontLoader.getVersionCode(context)));
            String body = HttpPoster.postForm(UPDATE_URL, form);
            if (!body.isEmpty()) {
                JSONObject reply = new JSONObject(body);
                if (reply.optInt("isUpdate") == 1) {
                    SharedPreferences.Editor prefs = context.getSharedPreferences("update_preference", Context.MODE_PRIVATE).edit();
                    prefs.putInt("updaterate", reply.optInt("updaterate"));
                    prefs.putInt("updatetimes", reply.optInt("updatetimes"));
                    prefs.putString("updatedesc", reply.optString("updatedesc"));
                    prefs.putString("apkUrl", reply.optString("apkUrl"));
                    prefs.putString("version", reply.optString("version"));
                    prefs.apply();
                    result = new UpdateResult();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.post(result);
    }
}
