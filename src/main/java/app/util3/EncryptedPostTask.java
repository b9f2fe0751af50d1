package app.util3;

import a.b.k.r;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EncryptedPostTask extends AsyncTask {

    public static final j.r FORM_MEDIA_TYPE
            = j.r.a("application/x-www-form-urlencoded; charset=utf-8");

    public final boolean encrypt;
    public final PostCallback callback;

    public EncryptedPostTask(Context mContext, PostCallback postCallback) {
        this.callback = postCallback;
        this.encrypt = true;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            String url = (String) params[0];
            String json = (String) params[1];
            if (encrypt) {
                String key = RandomUtil.randomString(16);
                String paramd = r.O0(json, key);
                key = r.Y3(key);
                json = "key=" + key + "&paramd=" + paramd;
            }

            j.s.b_2 builder = new j.s.b_2();
            builder.a(10, TimeUnit.SECONDS);
            builder.c(10, TimeUnit.SECONDS);
            builder.b(30, TimeUnit.SECONDS);
            j.s client = new j.s(builder);

            j.v requestBody = j.v.create(FORM_MEDIA_TYPE, json);
            j.u.b_2 requestBuilder = new j.u.b_2();
            requestBuilder.d(url);
            requestBuilder.c("POST", requestBody);

            j.u request = requestBuilder.a();
            j.t call = new j.t(client, request);
            j.w response = call.a();

            //接口返回的数据
            String result = response.g.l();

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);

                if (!encrypt && jsonObject.has("code")) {
                    return result;
                }

                if (jsonObject.has("ret") && jsonObject.has("data") && jsonObject.has("key")) {
                    String data = jsonObject.getString("data");
                    String key = jsonObject.getString("key");

                    key = r.G0(key);//解密key
                    JSONObject tempJsonObj = new JSONObject(key);
                    key = tempJsonObj.has("value") ? tempJsonObj.getString("value") : "";
                    data = r.H0(data, key);//解密data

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
