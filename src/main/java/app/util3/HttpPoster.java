/*
 * Posts form-encoded parameters synchronously to a server path through one shared OkHttpClient. It
 * returns the body text, or an empty string for a status outside 200–299 or an IOException.
 * postForm runs the constructor once, using double-checked locking on the class, and the
 * constructor builds the client.
 */
package app.util3;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpPoster {

    public static volatile HttpPoster instance;
    /**
     * Static and assigned in the constructor, so each new HttpPoster replaces the client used by
     * postForm.
     */
    public static OkHttpClient client;

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    public HttpPoster() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    /**
     * Post form data, only ensure sync and string response.
     *
     * @param url    url to post
     * @param params params
     * @return String response data. empty string if error
     */
    public static String postForm(String url, Map<String, String> params) {
        if (instance == null) {
            synchronized (HttpPoster.class) {
                if (instance == null) {
                    instance = new HttpPoster();
                }
            }
        }
        // Entries are copied in the map's own iteration order, so the form fields follow that
        // order.
        NameValuePair[] pairList = new NameValuePair[params.size()];
        int cnt = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairList[cnt++] = new NameValuePair(entry.getKey(), entry.getValue());
        }
        // FormBody.Builder form-encodes each name and value.
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (NameValuePair pair : pairList) {
            String name = pair.key;
            String value = pair.value;
            formBuilder.add(name, value);
        }
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ServerBase.url(url));
        requestBuilder.method("POST", formBody);
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            int code = response.code();
            // A 204 returns its body, usually empty. A 404 closes the response and returns the
            // empty string.
            if (code >= 200 && code < 300) {
                return response.body().string();
            }
            // The response is closed here because its body was not read; on success, string()
            // reads and closes it.
            response.close();
        } catch (SocketTimeoutException ignored) {
        } catch (IOException ignored) {
        }
        // An empty string means both failure and a successful empty body, so callers cannot tell
        // the two apart.
        return "";
    }

    /**
     * Holder for one form field, taken from one map entry.
     */
    public static class NameValuePair {
        public String key;
        public String value;

        public NameValuePair(String name, String value) {
            this.key = name;
            this.value = value;
        }
    }
}
