package app.ui;

import app.util.Helpers;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;

public class WebViewChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Hidden at 0 and at the bar's maximum; the value is still set either way.
        if (newProgress == activity.progressBar.getMax() || newProgress == 0) {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
        else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Share title and text are derived from the page title only when sharing is on and the
        // TextUtils.isEmpty check holds for both.
        if (activity.shareEnabled) {
            if (TextUtils.isEmpty(activity.shareContent) && TextUtils.isEmpty(activity.shareTitle)) {
                activity.shareTitle = title;
                activity.shareContent = "我正在看【" + title + "】，分享给你，一起看吧！";
            }
        }
        // The page title replaces the heading only when the TextUtils.isEmpty check holds for the initial
        // title.
        if (TextUtils.isEmpty(activity.initialTitle)) {
            activity.pageTitle = title;
            activity.titleView.setText(title);
        }
    }
}
