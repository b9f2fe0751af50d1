/*
 * Runs an update check on the calling thread. It posts the package name and current version code
 * as a form to a server path, reads the JSON reply, and reports the result to a Handler as an
 * empty message. Message 55 means isUpdate was 1. Message 50 means any other value or none.
 * Message 45 means a non-200 status or any exception, including a failed JSON parse.
 */
package app.util3;

import android.app.Activity;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class UpdateCheckTask implements Runnable {

    public final String url;
    public final Activity activity;
    public final Handler handler;

    public UpdateCheckTask(String url, Activity activity, Handler handler) {
        this.url = url;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            URL requestUrl = new URL(ServerBase.url(url));
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Charset", "utf-8");

            // The current version code comes from FontLoader.getVersionCode.
            int currentversion = FontLoader.getVersionCode(activity);

            String params = "aidx=22_&apkname=" + activity.getPackageName() + "&currentversion=" + currentversion;

            // writeBytes sends one byte per char, so the character count equals the number of
            // bytes written.
            conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.connect();

            // The body must be written after connect and before getResponseCode, which reads the
            // reply.
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(params);
            os.flush();
            os.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                // Collects raw bytes; toString decodes them with the platform default charset.
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                int len;
                try {
                    while ((len = is.read(buffer)) != -1) {
                        sb.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }

                JSONObject jsonObject = new JSONObject(sb.toString());
                // optInt gives 0 when isUpdate is missing or not a number, which leads to message
                // 50.
                int isUpdate = jsonObject.optInt("isUpdate");
                if (isUpdate == 1) {
                    handler.sendEmptyMessage(55);
                } else {
                    handler.sendEmptyMessage(50);
                }
            } else {
                handler.sendEmptyMessage(45);
            }
        } catch (Exception e) {
            // Failures after the status check, such as invalid JSON, also report 45.
            handler.sendEmptyMessage(45);
            e.printStackTrace();
        }
    }
}
