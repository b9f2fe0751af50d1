package com.zalridor.practice.supercalculatorjava.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.popup.HelpWebView;
import app.ui.ActivityWebViewClient;
import app.ui.DownloadIntentListener;
import app.ui.WebViewChromeClient;
import app.util3.FontLoader;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

/**
 * Shows the page named by the "KEY_URL" extra in a WebView, with the "KEY_TITLE" extra as its
 * heading (the page's own title when that is empty). Links are followed by ActivityWebViewClient,
 * progress and titles by WebViewChromeClient, downloads handed on by DownloadIntentListener.
 */
public class WebViewActivity extends AppCompatActivity {
    public WebView webView;
    public TextView titleView;
    public ProgressBar progressBar;
    /** Holds the WebView; shown once a page has loaded, hidden when loading failed. */
    public View contentView;
    public View errorView;
    public String initialTitle;
    public String pageTitle;
    public boolean loadFailed;
    public boolean loadSucceeded;
    /** Set once the user followed a link from the first page. */
    public boolean navigated;
    public float scale;
    public boolean shareEnabled;
    public String shareTitle;
    public String shareContent;
    public String shareLogo;

    /** Opens url in a new WebViewActivity under the given heading ("" for the page's own title). */
    public void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_TITLE", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontLoader.setStatusBar(this, 0, new Preferences(this).getThemeType().equals("light"));
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra("KEY_URL");
        initialTitle = intent.getStringExtra("KEY_TITLE");
        pageTitle = initialTitle;
        shareEnabled = intent.getBooleanExtra("KEY_SHARE", false);
        shareTitle = intent.getStringExtra("share_title");
        shareContent = intent.getStringExtra("share_content");
        shareLogo = intent.getStringExtra("share_logo");

        titleView = findViewById(R.id.title_text);
        titleView.setText(initialTitle);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        errorView = findViewById(R.id.lay_content);
        FrameLayout container = findViewById(R.id.container);
        contentView = container;

        webView = new HelpWebView(this);
        container.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setDownloadListener(new DownloadIntentListener(this));
        webView.setWebViewClient(new ActivityWebViewClient(this));
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
