/*
 * AsyncTask that posts a form body to a server path and passes the decrypted reply to a
 * PostCallback on the main thread. With encrypt on, the JSON is encrypted with
 * Helpers.encryptWithAes using a fresh 16-character key; the key is encrypted with
 * Helpers.encryptKey and sent alongside. The reply's key field is decrypted and parsed as JSON,
 * and its value is used to decrypt the data field. Any exception or unusable reply ends as null,
 * which becomes onFailure.
 */
package app.util3;

import app.util.Helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EncryptedPostTask extends AsyncTask {

    public static final MediaType FORM_MEDIA_TYPE
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public final boolean encrypt;
    public final PostCallback callback;

    /**
     * mContext is not stored, and encrypt is always set to true here.
     */
    public EncryptedPostTask(Context mContext, PostCallback postCallback) {
        this.callback = postCallback;
        this.encrypt = true;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            // params[0] is the path passed to ServerBase.url and params[1] the JSON text. Wrong
            // types throw ClassCastException, which is caught and ends as null.
            String url = (String) params[0];
            String json = (String) params[1];
            if (encrypt) {
                String key = RandomUtil.randomString(16);
                String paramd = Helpers.encryptWithAes(json, key);
                key = Helpers.encryptKey(key);
                json = "key=" + key + "&paramd=" + paramd;
            }

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            RequestBody requestBody = RequestBody.create(FORM_MEDIA_TYPE, json);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ServerBase.url(url));
            requestBuilder.method("POST", requestBody);

            Request request = requestBuilder.build();
            Response response = client.newCall(request).execute();

            //接口返回的数据
            String result = response.body().string();

            // An empty body, or JSON without the expected fields, falls through to null.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);

                // This applies only when encrypt is false: a reply with a code field is returned
                // raw, without decryption.
                if (!encrypt && jsonObject.has("code")) {
                    return result;
                }

                // All three fields must be present; otherwise the result is null.
                if (jsonObject.has("ret") && jsonObject.has("data") && jsonObject.has("key")) {
                    String data = jsonObject.getString("data");
                    String key = jsonObject.getString("key");

                    key = Helpers.decryptSolverKey(key);//解密key
                    JSONObject tempJsonObj = new JSONObject(key);
                    // If the decrypted key JSON has no value field, decryption runs with an empty
                    // key.
                    key = tempJsonObj.has("value") ? tempJsonObj.getString("value") : "";
                    data = Helpers.decryptWithAes(data, key);//解密data

                    return data;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        // null from doInBackground, whatever the cause, goes to onFailure. Both callbacks are
        // skipped when no callback was given.
        String result = (String) o;
        if (result != null) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
        super.onPostExecute(result);
    }

    public interface PostCallback {
        /**
         * 出现错误
         */
        void onFailure();

        /**
         * post 成功
         *
         * @param result 返回数据
         */
        void onSuccess(String result);
    }
}
