package app.util3;

import android.content.Context;
import android.content.SharedPreferences;

import app.calc.engine.UpdateResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Asks the update server whether a newer version exists (run on its own thread). When one does,
 * its details go to the "update_preference" file that UpdateCheckDialog reads, and the task gets
 * an UpdateResult; otherwise, and on any failure, it gets null.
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
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerBase.url(UPDATE_URL)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "aidx=22_&apkname=" + context.getPackageName()
                    + "&currentversion=" + FontLoader.getVersionCode(context);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        body.write(buffer, 0, n);
                    }
                }
                JSONObject reply = new JSONObject(body.toString("UTF-8"));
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
