/*
 * Shows a web page whose address arrives in the "url" intent extra, inside an in-app WebView with
 * a back button and a progress bar. onCreate checks connectivity once: when online it configures
 * the WebView, attaches the view and Chrome clients and a download listener, then loads the page;
 * when offline it hides the WebView and progress bar and shows an error message instead. The
 * lifecycle methods pass pause, resume and destroy on to the WebView, so it is released when the
 * activity goes away.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.FinishOnClickListener;
import app.ui.RecordNumWebChromeClient;
import app.ui.RecordNumWebViewClient;
import app.util3.FontLoader;
import app.util3.NetworkUtils2;

import com.xmovlot.studentcomputers1.R;

public class RecordNumWebViewActivity extends AppCompatActivity {
    public TextView titleText;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Set once in onCreate from a single availability check and never re-checked, so a connection
     * that returns while the screen is open does not load the page.
     */
    public boolean networkConnected=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs=getSharedPreferences("student_pref",MODE_PRIVATE);
        // Light status-bar styling is used when the stored theme_type is "light"; "light" is also
        // the default when no theme has been saved.
        FontLoader.setStatusBar(this,0,prefs.getString("theme_type","light").equals("light"));
        setContentView(R.layout.record_num_webview_layout);

        webView=findViewById(R.id.web_view);
        progressBar=findViewById(R.id.progress_bar);
        // Determinate bar with range 0 to 100 so percentage progress can be drawn; it starts
        // empty.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
        titleText=findViewById(R.id.title_text);
        ImageView backImage=findViewById(R.id.back);
        // The back arrow closes this activity through FinishOnClickListener.
        backImage.setOnClickListener(new FinishOnClickListener(this));

        networkConnected=NetworkUtils2.isNetworkAvailable(this);
        if(networkConnected){
            webView.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            // Single-column layout with zoom off, combined with the wide viewport and overview
            // mode below, fits the page to the screen width.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setSupportZoom(false);
            settings.setUseWideViewPort(true);  //调整到适合webview的大小
            settings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小(缩放到当前设备可视区域操作)

            settings.setBlockNetworkImage(true); // false：加载所有的资源：true：所有的网络图片资源将被阻止加载。

            // JS
            settings.setJavaScriptEnabled(true); //WebView是否支持JavaScript执行
            // 设置WebView是否允许访问文件数据
            settings.setAllowFileAccess(true);

            // APP Cache
            settings.setAppCacheEnabled(false);

            settings.setDomStorageEnabled(false);
            // 对于明文和加密后的资源(如 http 与 https 混合)，可通过如下设置来告诉 WebView 是否允许这些类型的资源加载：
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW );
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            //LOAD_DEFAULT: 根据cache-control决定是否从网络上取数据。
            // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据。
            // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据。
            // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
            // Html5 存 localstore必须
            settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
            // js和安卓交互映射的漏洞 searchBoxJavaBridge_
            // searchBoxJavaBridge_ is a leaked system interface that can be used to execute arbitrary Java code
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            // Like searchBoxJavaBridge_ above, these system-added interface names are removed so
            // page scripts cannot call into them.
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");

            /**
             * 设置下载监听
             *
             * 下载链接交给系统打开。
             */
            webView.setDownloadListener(new ViewIntentDownloadListener());
            /**
             * 如果不设置WebViewClient，页面请求url后将跳转到系统的浏览器界面。
             * 调用了WebView.setWebViewClient方法后，页面将在WebView中显示，而不是打开系统浏览器。
             */
            webView.setWebViewClient(new RecordNumWebViewClient(this));
            // Both clients receive this activity, so page events can reach the activity's views.
            RecordNumWebChromeClient mWebChromeClient = new RecordNumWebChromeClient(this);
            webView.setWebChromeClient(mWebChromeClient);
            String url=getIntent().getStringExtra("url");
            // Loading starts only after every setting and client is in place, so the first request
            // already uses them.
            webView.loadUrl(url);

            // The progress bar is shown only on this online path; the offline branch keeps it
            // hidden.
            progressBar.setVisibility(View.VISIBLE);
        }else{
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Offline path: the WebView is never configured or loaded, and the content layout with
            // the error text takes its place.
            LinearLayout contentLayout=findViewById(R.id.lay_content);
            contentLayout.setVisibility(View.VISIBLE);
            TextView errorText=findViewById(R.id.error_text);
            errorText.setText("无网络，请检查网络状态！");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the WebView to prevent resource leaks
        webView.destroy();
        webView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript and layout timers for every WebView in the process, not
        // just this one, which is why onResume pairs it with resumeTimers.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }
    /**
     * Sends each download URL to whatever app handles ACTION_VIEW for it instead of downloading
     * inside the WebView; the user agent, disposition, MIME type and length are ignored.
     */
    public class ViewIntentDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);//将要跳转
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }
}
