/*
 * Checks the screens that show web pages or hand links on: the settings rows, the drawer's
 * tutorial item, the feedback form and the two WebViewClient subclasses. Most tests start a
 * screen, click a view and drain the main looper. They then take the next started intent from the
 * application's shadow and build the target activity from it, so its WebView's last loaded URL can
 * be compared with the expected one. Page events such as a received title or a load error are
 * called on the clients directly.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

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
        // openWebPage is called on a bare WebViewActivity with the application as context; the
        // screen it starts is read back from the application's queue of started activities.
        new WebViewActivity().openWebPage(app, url, "");
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    /** Starts the app's main screen, taps the drawer item and returns the intent of the screen it starts. */
    private Intent fromDrawer(int item) {
        // The agreement flag is cleared before MainActivity is built so setup sees it; the drawer
        // is then opened and the looper drained before the item is tapped.
        new Preferences(app).setShowAgreement(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.calculator_sidebar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tap(main, item);
    }

    private Intent tap(Activity screen, int row) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent the click started, or null when it started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private FeedBackActivity feedback(Intent started, String typed) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, started).setup().get();
        // The text is set straight on the edit field and the looper drained before the first row
        // of the screen's RecyclerView is clicked.
        activity.feedbackEdit.setText(typed);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void settingsRowsOpenTheirPagesWithTheUrlsTheCodeBuilds() {
        Intent settingsIntent = fromDrawer(R.id.slide_setting);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        // The record-number row opens RecordNumWebViewActivity, which loads the fixed address
        // checked below.
        RecordNumWebViewActivity record = Robolectric.buildActivity(RecordNumWebViewActivity.class,
                tap(settings, R.id.record_number_text)).setup().get();
        assertEquals("https://beian.miit.gov.cn/", shadowOf(record.webView).getLastLoadedUrl());

        int[] rows = {R.id.personal_infor_layout, R.id.third_party_info_layout, R.id.setting_user_protocol, R.id.setting_privacy_policy};
        String[] urls = {"https://www.calcapp.example/appchanneldata/Personalinfo-collect?source=official&aidx=22_",
                "https://www.calcapp.example/appchanneldata/partners_info?source=official&aidx=22_",
                "https://www.calcapp.example/docs/userAgreement.html",
                "https://www.calcapp.example/appchanneldata/app_privacy?source=official&aidx=22_"};
        // Rows and urls are paired by index; none of these pages is given a title, so titleView
        // stays empty.
        for (int i = 0; i < rows.length; i++) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, tap(settings, rows[i])).setup().get();
            assertEquals(urls[i], shadowOf(page.webView).getLastLoadedUrl());
            assertEquals("", page.titleView.getText().toString());
        }

        feedback(tap(settings, R.id.setting_feedback), "The sine key is too small");
        // Sending wraps a mail intent in a chooser; the typed text travels as EXTRA_TEXT and the
        // address as the mailto data.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@calcapp.example", mail.getDataString());
        assertEquals("The sine key is too small", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The praise row starts an intent whose data is a store link built from the package name.
        assertEquals("market://details?id=com.xmovlot.studentcomputers1", tap(settings, R.id.setting_praise).getDataString());

        // the about row shows on the "xiaodu" channel only
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BaiduMobAd_CHANNEL", "xiaodu");
        settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        assertEquals(View.VISIBLE, settings.aboutLayout.getVisibility());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(settings, R.id.about_layout)).setup().get();
        assertEquals("V 3.1", ((TextView) about.findViewById(R.id.update_version)).getText().toString());
    }

    @Test
    public void tutorialFromTheDrawerOpensTheHelpPage() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, fromDrawer(R.id.slide_course)).setup().get();
        assertEquals("https://docs.example/appchanneldata/help_doc?aidx=22_&style=light", shadowOf(page.webView).getLastLoadedUrl());
        // No heading was given: the page's own title becomes it.
        shadowOf(page.webView).getWebChromeClient().onReceivedTitle(page.webView, "Help");
        assertEquals("Help", page.titleView.getText().toString());
    }

    @Test
    public void feedbackIsCutAtThreeHundredCharactersAndRefusedWhenEmpty() {
        // Three spaces count as empty: nothing is started and the empty-feedback toast shows.
        FeedBackActivity activity = feedback(new Intent(app, FeedBackActivity.class), "   ");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        EditText edit = activity.feedbackEdit;
        // 301 copies of 'a': the field keeps only 300 and the counter shows 300/300; the counter
        // follows later edits, 2/300 for ab.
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

        // A non-web scheme returns true and is handed on as an ACTION_VIEW intent with the same
        // URI.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:12345"));
        Intent handedOn = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("tel:12345", handedOn.getDataString());

        // The starting address with a further path returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://beian.miit.gov.cn/state"));
        // An https address elsewhere returns true but is loaded into the same WebView instead of
        // starting any activity.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://partnersite.example/a"));
        assertEquals("https://partnersite.example/a", shadowOf(activity.webView).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLinkOnAPageOpensInANewPageAndAFailedLoadShowsTheErrorPanel() {
        WebViewActivity page = openWebPage("https://docs.example/appchanneldata/help_doc?aidx=22_&style=dark");
        WebView web = page.webView;
        ActivityWebViewClient client = (ActivityWebViewClient) shadowOf(web).getWebViewClient();
        // The hit test result marks the navigation as a tapped anchor, so the client opens the
        // target in a new page rather than in this one.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));

        assertTrue(client.shouldOverrideUrlLoading(web, "https://docs.example/other"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://docs.example/other", next.getStringExtra("KEY_URL"));

        // Error first, then page finished: after both, the error panel shows and the content view
        // is gone.
        client.onReceivedError(web, -2, "host lookup", "https://docs.example/other");
        client.onPageFinished(web, "https://docs.example/other");
        assertEquals(View.VISIBLE, page.errorView.getVisibility());
        assertEquals(View.GONE, page.contentView.getVisibility());
    }
}
