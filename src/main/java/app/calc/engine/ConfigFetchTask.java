/*
 * Fetches a JSON configuration over HTTP on a background thread and applies it to a SplashActivity
 * on the UI thread. doInBackground builds an OkHttp client from the timeout fields, sends either a
 * POST form body or a GET with the content appended, and returns the body text or null.
 * onPostExecute copies parsed values into static MyApplication fields and into fields of the
 * callback's activity. It then steers the splash flow by sending message 13 or 12 to the
 * activity's countdownHandler, one of the two whenever the listener is a non-null ConfigCallback.
 */
package app.calc.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalridor.practice.supercalculatorjava.activity.SplashActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Helpers;

public class ConfigFetchTask extends AsyncTask {
    /**
     * The content string is sent unchanged under this type, so any form encoding has to be done by
     * the caller.
     */
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public ConfigListener listener;
    /**
     * All three timeouts are in seconds, and the constructor overwrites each default.
     */
    public int connectTimeout = 10;
    public int writeTimeout = 10;
    public int readTimeout = 15;
    public boolean usePost = true;

    public ConfigFetchTask(Context context, ConfigListener configListener, boolean usePost2, int connectTimeout2, int writeTimeout2, int readTimeout2) {
        this.listener = configListener;
        this.usePost = usePost2;
        this.connectTimeout = connectTimeout2;
        this.writeTimeout = writeTimeout2;
        this.readTimeout = readTimeout2;
    }

    /**
     * params[0] is the URL, params[1] the request content. Returns the body only for a 2xx status
     * whose body TextUtils.isEmpty rejects; every other outcome, including exceptions, yields null.
     */
    @Override
    public Object doInBackground(Object[] params) {
        String result = null;
        try {
            String baseUrl = (String) params[0];
            String content = (String) params[1];

            // A new client is built on every call so this task's timeouts apply, e.g. the defaults
            // of 10, 10 and 15 seconds for connect, write and read.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
            builder.readTimeout(readTimeout, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();

            Request.Builder builder2;
            Request request = null;
            // POST sends content as the body to baseUrl; GET just concatenates it onto baseUrl, so
            // the content must carry its own '?' and encoding, e.g. "?a=1&b=2".
            if (usePost) {
                RequestBody body = RequestBody.create(formMediaType, content);
                builder2 = new Request.Builder();
                builder2.url(baseUrl);
                builder2.method("POST", body);
                request = builder2.build();
            } else {
                builder2 = new Request.Builder();
                builder2.url(baseUrl + content);
                request = builder2.build();
            }
            Response response = okHttpClient.newCall(request).execute();
            int i = 0;
            // Any 2xx status passes, e.g. 200 or 204; 304 or 500 go to the logging branch and end
            // in null.
            if (response.code() >= 200 && response.code() < 300) {
                i = 1;
            }
            if (i != 0) {
                result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            } else {
                System.out.println("@@@@ response.code() is  " + response.code());
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Object obj) {
        // Runs on the UI thread, so the activity fields and handler are used directly; a null
        // result means the fetch failed.
        String s = (String) obj;
        if (s != null) {
            ConfigListener configListener = this.listener;
            if (configListener != null) {
                // The listener must be a SplashActivity.ConfigCallback, or this cast throws.
                SplashActivity.ConfigCallback uIHandler = (SplashActivity.ConfigCallback) configListener;
                SplashActivity splashActivity = uIHandler.activity;

                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jSONObject = new JSONObject(s);
                        // Each key is optional, and an absent key leaves the matching field at its
                        // previous value.
                        if (jSONObject.has("preps")) {
                            MyApplication.counter = jSONObject.optInt("preps");
                        }
                        if (jSONObject.has("aesKey")) {
                            // The aesKey string goes through Helpers.decryptWithPublicKey, and its
                            // result becomes the activity's baseUrl.
                            uIHandler.activity.baseUrl = Helpers.decryptWithPublicKey(jSONObject.optString("aesKey"));
                        }
                        if (jSONObject.has("extra")) {
                            // getJSONObject and getBoolean throw JSONException on a wrong value
                            // type; the catch below then ends in message 12.
                            JSONObject jSONObject3 = jSONObject.getJSONObject("extra");
                            if (jSONObject3.has("splashClickArea")) {
                                uIHandler.activity.skipTapLocked=jSONObject3.getBoolean("splashClickArea");
                            }
                        }
                        if (jSONObject.has("isVisible") && jSONObject.getBoolean("isVisible")) {
                            splashActivity.sharedAdTitle = jSONObject.optString("theClickUrl");
                            splashActivity.sharedAdSubtitle = jSONObject.optString("thePictureUrl");
                        }
                        // optInt gives 0 when is_splash is absent or not numeric, so only an
                        // explicit 1 enters this branch.
                        int jsonObject2 = jSONObject.optInt("is_splash");
                        if (jsonObject2 == 1) {
                            if (jSONObject.has("splashStatus")) {
                                uIHandler.activity.splashState = jSONObject.optInt("splashStatus");
                            }
                            jsonObject2 = jSONObject.optInt("is_recomapp");
                            if (jsonObject2 == 1) {
                                // MyApplication.database is static, so when is_recomapp is not 1 a
                                // value left from an earlier run is what gets checked below.
                                MyApplication.database = splashActivity.pickRandomAd(splashActivity, jSONObject.optJSONArray("recomApps"));
                            }
                            // Message 13 needs captured false and a non-null database, and the
                            // early return skips message 12. Example: is_splash 1, is_recomapp 1
                            // and a non-null pick give 13; is_splash 0 gives 12.
                            if (!uIHandler.captured && MyApplication.database != null) {
                                uIHandler.activity.countdownHandler.sendEmptyMessage(13);
                                super.onPostExecute(s);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Reached after every other outcome, including parse errors, so the splash flow
                // still gets a signal.
                uIHandler.activity.countdownHandler.sendEmptyMessage(12);
            }
        } else {
            // A failed fetch sends message 12 the same way, and this cast likewise needs a
            // ConfigCallback.
            ConfigListener configListener2 = this.listener;
            if (configListener2 != null) {
                SplashActivity.ConfigCallback uIHandler2 = (SplashActivity.ConfigCallback) configListener2;
                uIHandler2.activity.countdownHandler.sendEmptyMessage(12);
            }
        }
        super.onPostExecute(s);
    }

    /**
     * Has no methods; onPostExecute casts it to SplashActivity.ConfigCallback to reach the
     * activity.
     */
    public interface ConfigListener {
    }
}
