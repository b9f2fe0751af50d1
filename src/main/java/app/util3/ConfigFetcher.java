package app.util3;

import android.content.Context;

import app.calc.engine.ConfigFetchTask;

import com.zalridor.practice.supercalculatorjava.activity.SplashActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the remote config again once the main screen is up (run on its own thread) and keeps
 * the permission bitmask it holds ("preps") in MyApplication.counter.
 */
public class ConfigFetcher implements Runnable {

    public final Context context;

    public ConfigFetcher(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Object body = new ConfigFetchTask(context, null, true, 10, 10, 15).doInBackground(
                new Object[]{ServerBase.url(SplashActivity.CONFIG_URL), SplashActivity.configRequest(context)});
        if (body != null) {
            try {
                JSONObject config = new JSONObject((String) body);
                if (config.has("preps")) {
                    MyApplication.counter = config.optInt("preps");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
