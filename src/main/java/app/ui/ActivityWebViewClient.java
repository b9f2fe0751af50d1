/*
 * Connects a WebViewActivity's WebView to the activity. It decides where each clicked link opens,
 * and it writes the activity's shared flags (navigated, loadFailed, loadSucceeded, scale). It also
 * switches the activity's progress bar, content view and error view. The error callbacks set
 * loadFailed and hide the content, and onPageFinished reads that flag to choose which view to show
 * before resetting it for the next load.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;

public class ActivityWebViewClient extends WebViewClient {

    public final WebViewActivity activity;

    public ActivityWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true means this client handled the URL, and false lets the WebView load it itself.
     * For example, a URL ending in ".apk" takes the first branch and loads here, while "tel:123"
     * falls to the last branch and goes out as an intent.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret;
        if (url.endsWith(".apk")) {
            view.loadUrl(url);
            ret = true;
        }
        else if (url.startsWith("http://") || url.startsWith("https://")) {
            if (url.contains("partnersite") || url.contains("partnermirror")) {
                view.loadUrl(url);
                ret = true;
            }
            else {
                // Records that the user followed an outside http(s) link rather than one of the
                // listed markers.
                activity.navigated = true;
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // With no hit-test result, false is returned and the WebView loads the URL itself.
                if (hitTestResult != null) {
                    hitTestResult.getType();
                    if (activity.shareEnabled) {
                        new WebViewActivity();
                        String shareLogo = activity.shareLogo;
                        // The new activity receives the URL, an empty title and empty share text,
                        // share set to true and this activity's share logo, so sharing stays on
                        // there.
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("KEY_URL", url);
                        intent.putExtra("KEY_TITLE", "");
                        intent.putExtra("KEY_SHARE", true);
                        intent.putExtra("share_title", "");
                        intent.putExtra("share_content", "");
                        intent.putExtra("share_logo", shareLogo);
                        activity.startActivity(intent);
                    }
                    else {
                        new WebViewActivity().openWebPage(activity, url, "");
                    }
                    ret = true;
                }
                else {
                    ret = false;
                }
            }
        }
        else {
            try {
                // Any scheme other than http(s) goes to whatever app handles a VIEW intent. If
                // starting it throws, false is returned and the WebView tries the URL itself.
                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                activity.startActivity(intent);
                ret = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
        // loadFailed is cleared after each finished page, so a single failure does not keep hiding
        // the content on later loads.
        if (!activity.loadFailed) {
            activity.loadSucceeded = true;
            activity.contentView.setVisibility(View.VISIBLE);
            activity.errorView.setVisibility(View.GONE);
        }
        else {
            activity.contentView.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }
        activity.loadFailed = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors on subresources leave the page visible; only main-frame failures show the error view.
        if (request != null && !request.isForMainFrame()) {
            return;
        }
        // WebResourceError.getErrorCode is only read on API 23 or later. Error code -1 is skipped
        // here and in the older overload, which leaves the views as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null && error.getErrorCode() == -1) {
            return;
        }
        activity.loadFailed = true;
        activity.loadSucceeded = false;
        activity.contentView.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        activity.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (errorCode == -1) {
            return;
        }
        activity.loadFailed = true;
        activity.loadSucceeded = false;
        activity.contentView.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        activity.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling the handler refuses the certificate error, so the page does not load, and a
        // toast is shown instead.
        sslErrorHandler.cancel();
        Toast.makeText(activity, "\u7f51\u7edc\u73af\u5883\u6709\u98ce\u9669", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // Keeps the activity's stored scale in step with the WebView's zoom.
        activity.scale = newScale;
    }
}
