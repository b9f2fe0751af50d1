package app.util3;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

public class HttpPoster {

    public static HttpPoster instance;
    public static j.s client;

    static {
        j.r.a("application/json; charset=utf-8");
    }

    public HttpPoster() {
        j.s.b_2 builder = new j.s.b_2();
        builder.a(10000, TimeUnit.MILLISECONDS);
        builder.b(30000, TimeUnit.MILLISECONDS);
        client = new j.s(builder);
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
        NameValuePair[] pairList = new NameValuePair[params.size()];
        int cnt = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairList[cnt++] = new NameValuePair(entry.getKey(), entry.getValue());
        }
        String charsetsToBeEncoded = " \"':;<=>@[]^`{}|/\\?#&!$(),~";
        ArrayList<String> encodedNames = new ArrayList<>();
        ArrayList<String> encodedValues = new ArrayList<>();
        for (NameValuePair pair : pairList) {
            String name = pair.key;
            String value = pair.value;
            encodedNames.add(HttpUrl.b(name, charsetsToBeEncoded, false, false, true, true));
            encodedValues.add(HttpUrl.b(value, charsetsToBeEncoded, false, false, true, true));
        }
        j.n formBody = new j.n(encodedNames, encodedValues, null);
        j.u.b_2 requestBuilder = new j.u.b_2();
        requestBuilder.d(url);
        requestBuilder.c("POST", formBody);
        j.u request = requestBuilder.a();
        try {
            j.t call = new j.t(client, request);
            j.w response = call.a();
            int code = response.c_4;
            if (code >= 200 && code < 300) {
                return response.g.l();
            }
        } catch (SocketTimeoutException ignored) {
        }
        return "";
    }

    public static class NameValuePair {
        public String key;
        public String value;

        public NameValuePair(String name, String value) {
            this.key = name;
            this.value = value;
        }
    }
}
