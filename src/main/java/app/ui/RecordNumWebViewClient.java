/*
 * Decides how links open in a RecordNumWebViewActivity's WebView. Http(s) links containing one of
 * the listed markers load in this view, other http(s) links are left to the WebView, and any other
 * scheme goes out as a VIEW intent. It also unblocks network images when a page finishes and
 * refuses pages that have certificate errors.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalridor.practice.supercalculatorjava.activity.RecordNumWebViewActivity;

public class RecordNumWebViewClient extends WebViewClient {
    public final RecordNumWebViewActivity activity;

    public RecordNumWebViewClient(RecordNumWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean b = false;
        // For example, an https link containing "mediapartner" is loaded here and returns true.
        // Any other https link returns false at once, so the WebView loads it the default way.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (url.contains("partnersite") || url.contains("partnermirror") || url.contains("mediapartner")) {
                view.loadUrl(url);
                b = true;
            } else {
                return false;
            }
        } else {
            // Every scheme other than http(s) returns true whether or not an app started, so the
            // WebView never tries to load it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Only URLs with this payment prefix show a toast when no app can open them. Other
            // schemes just print the failure.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            b = true;
        }
        return b;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Network images are unblocked when the page finishes, so any image loading that was
        // blocked resumes.
        view.getSettings().setBlockNetworkImage(false);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // cancel refuses the certificate error, so the page does not load, and a toast is shown.
        sslErrorHandler.cancel();
        Toast.makeText(activity, "\u7f51\u7edc\u73af\u5883\u6709\u98ce\u9669", Toast.LENGTH_LONG).show();
    }
}
