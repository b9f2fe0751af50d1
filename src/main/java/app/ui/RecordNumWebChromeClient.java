/*
 * Copies WebView load progress into a RecordNumWebViewActivity's progress bar and the page title
 * into its title text.
 */
package app.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalridor.practice.supercalculatorjava.activity.RecordNumWebViewActivity;

public class RecordNumWebChromeClient extends WebChromeClient {
    public final RecordNumWebViewActivity activity;

    public RecordNumWebChromeClient(RecordNumWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int n) {
        super.onProgressChanged(webView, n);
        // The bar is hidden at 0 and at its maximum, so it shows only while a load is under way.
        // The progress value is set in either case.
        if (n == this.activity.progressBar.getMax() || n == 0) {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
        else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        activity.progressBar.setProgress(n);
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        activity.titleText.setText(s);
    }
}
