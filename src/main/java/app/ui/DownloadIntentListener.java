/*
 * Hands each WebView download URL to a VIEW intent so another app opens it, instead of downloading
 * inside the WebView. Any exception, such as having no app to handle the URL, is swallowed. The
 * user agent, disposition, MIME type and length arguments are not used.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;

public class DownloadIntentListener implements DownloadListener {

    public final WebViewActivity activity;

    public DownloadIntentListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            final Uri parse = Uri.parse(url);
            final Intent intent = new Intent("android.intent.action.VIEW", parse);
            activity.startActivity(intent);
        }
        catch (Exception ex) {

        }
    }
}
