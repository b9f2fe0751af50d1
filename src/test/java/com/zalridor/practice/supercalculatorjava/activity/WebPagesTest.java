package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActivityWebViewClient;
import app.ui.RecordNumWebViewClient;
import app.util3.ClearCacheHelper;
import app.util3.FontLoader;

import com.xmovlot.studentcomputers1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens url the way the app's callers do and returns the WebViewActivity that the call starts. */
    private WebViewActivity openWebPage(String url) {
        new WebViewActivity().openWebPage(app, url, "");
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    private FeedBackActivity feedback(String typed) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(app, FeedBackActivity.class)).setup().get();
        activity.feedbackEdit.setText(typed);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void settingsPagesOpenWithTheUrlsTheCodeBuilds() {
        Intent recordIntent = new Intent(app, RecordNumWebViewActivity.class);
        recordIntent.putExtra("url", "https://beian.miit.gov.cn/");
        RecordNumWebViewActivity record = Robolectric.buildActivity(RecordNumWebViewActivity.class, recordIntent).setup().get();
        assertEquals("https://beian.miit.gov.cn/", shadowOf(record.webView).getLastLoadedUrl());

        String channel = FontLoader.readString(app, "BaiduMobAd_CHANNEL");
        String personalUrl = "https://www.calcapp.example/appchanneldata/Personalinfo-collect?" + "source=" + channel + "&aidx=" + "22_";
        assertEquals("https://www.calcapp.example/appchanneldata/Personalinfo-collect?source=official&aidx=22_", personalUrl);
        for (String url : new String[]{personalUrl,
                "https://www.calcapp.example/appchanneldata/partners_info?source=" + channel + "&aidx=22_",
                "https://www.calcapp.example/docs/userAgreement.html",
                "https://www.calcapp.example/appchanneldata/app_privacy?source=" + channel + "&aidx=22_"}) {
            WebViewActivity page = openWebPage(url);
            assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
            assertEquals("", page.titleView.getText().toString());
        }

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        assertEquals("V 3.1", ((TextView) about.findViewById(R.id.update_version)).getText().toString());

        feedback("The sine key is too small");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@calcapp.example", mail.getDataString());
        assertEquals("The sine key is too small", mail.getStringExtra(Intent.EXTRA_TEXT));

        ClearCacheHelper.h(about);
        assertEquals("market://details?id=com.xmovlot.studentcomputers1", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void tutorialOpensTheHelpPage() {
        String url = "https://docs.example/appchanneldata/help_doc?aidx=22_&style=light";
        WebViewActivity page = openWebPage(url);
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // No heading was given: the page's own title becomes it.
        shadowOf(page.webView).getWebChromeClient().onReceivedTitle(page.webView, "Help");
        assertEquals("Help", page.titleView.getText().toString());
    }

    @Test
    public void feedbackIsCutAtThreeHundredCharactersAndRefusedWhenEmpty() {
        FeedBackActivity activity = feedback("   ");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        EditText edit = activity.feedbackEdit;
        edit.setText(new String(new char[301]).replace('\0', 'a'));
        assertEquals(300, edit.getText().length());
        assertEquals("300/300", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        edit.setText("ab");
        assertEquals("2/300", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
    }

    @Test
    public void recordNumberClientHandsNonWebLinksOn() {
        Intent intent = new Intent(app, RecordNumWebViewActivity.class);
        intent.putExtra("url", "https://beian.miit.gov.cn/");
        RecordNumWebViewActivity activity = Robolectric.buildActivity(RecordNumWebViewActivity.class, intent).setup().get();
        RecordNumWebViewClient client = (RecordNumWebViewClient) shadowOf(activity.webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:12345"));
        Intent handedOn = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("tel:12345", handedOn.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://beian.miit.gov.cn/state"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://partnersite.example/a"));
        assertEquals("https://partnersite.example/a", shadowOf(activity.webView).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLinkOnAPageOpensInANewPageAndAFailedLoadShowsTheErrorPanel() {
        WebViewActivity page = openWebPage("https://docs.example/appchanneldata/help_doc?aidx=22_&style=dark");
        WebView web = page.webView;
        ActivityWebViewClient client = (ActivityWebViewClient) shadowOf(web).getWebViewClient();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));

        assertTrue(client.shouldOverrideUrlLoading(web, "https://docs.example/other"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://docs.example/other", next.getStringExtra("KEY_URL"));

        client.onReceivedError(web, -2, "host lookup", "https://docs.example/other");
        client.onPageFinished(web, "https://docs.example/other");
        assertEquals(View.VISIBLE, page.errorView.getVisibility());
        assertEquals(View.GONE, page.contentView.getVisibility());
    }
}
