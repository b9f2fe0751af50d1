/*
 * Drives the app in Robolectric against the local stub servers to check the promo icon, the update
 * offer and the APK download. Each test starts the servers in setUp with the agreement screen
 * turned off. launch() goes through the splash screen to the main screen that the splash starts,
 * so every test sees the config and update replies read from stubs/localserver. Because the app
 * works on other threads, await, nextStarted and prompt poll the main looper for a bounded time
 * instead of waiting once. started() and nextStarted() drain Robolectric's queues of started
 * services and activities and discard the entries that don't match.
 */
package com.zalridor.practice.supercalculatorjava;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Helpers;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.activity.SettingActivity;
import com.zalridor.practice.supercalculatorjava.activity.SplashActivity;
import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.services.DownLoadManagerService;
import com.zalridor.practice.supercalculatorjava.services.DownLoadService;

import localserver.LocalServers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The promo icon, the update check and the APK download and install. */
@RunWith(RobolectricTestRunner.class)
public class PromoAndUpdateTest {

    Application app;
    /**
     * The update reply the stub server serves, read from disk so the assertions compare against
     * the same values, such as updatedesc, versionCode and apk.
     */
    JSONObject offer;

    @Before
    public void setUp() throws Exception {
        // Started before anything launches, because the splash screen's config fetch and the
        // update check go to these servers; stopServers stops them after each test.
        LocalServers.start();
        app = RuntimeEnvironment.getApplication();
        // Turned off so the start-up path reaches the main screen without the agreement step.
        new Preferences(app).setShowAgreement(false);
        offer = json("stubs/localserver/update.json");
    }

    @After
    public void stopServers() {
        LocalServers.stop();
    }

    /**
     * The path is resolved against the directory the tests run in, and the bytes are decoded as
     * UTF-8.
     */
    static JSONObject json(String path) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms give the limit of about five seconds. On timeout it returns quietly,
        // so callers check the outcome themselves. Each round idles the main looper so that
        // callbacks posted by background work get to run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity the app starts that the test accepts; earlier ones are passed over. */
    Intent nextStarted(java.util.function.Predicate<Intent> wanted) throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each started intent is taken off the queue whether it matches or not, so an unwanted
            // earlier start cannot be returned by a later call.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Null if nothing matching started within the await limit.
        return found[0];
    }

    static java.util.function.Predicate<Intent> screen(Class<?> activity) {
        // An intent without an explicit component, such as a view intent for a URI, never matches.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName());
    }

    /** The app's start: the splash fetches the config and opens the main screen. */
    MainActivity launch() throws InterruptedException {
        // The splash's setup starts the config fetch. The MainActivity is then built from the very
        // intent the splash started, so any extras it passed are kept.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(screen(MainActivity.class))).setup().get();
    }

    /** The update prompt the start-up check shows, or null once the check is over without one. */
    static Dialog prompt() throws InterruptedException {
        // Waits up to about five seconds; when no dialog appears, getLatestDialog is still null
        // and that null is returned.
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePromoIconShowsTheServedImageAndATapOpensItsPage() throws Exception {
        MainActivity main = launch();
        ImageView icon = main.findViewById(R.id.digit_game);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The served image's pixel (0, 0) is the fingerprint: the icon counts as loaded once its
        // bitmap shows the same pixel, which tells it apart from whatever drawable it held before.
        int served = BitmapFactory.decodeFile("stubs/localserver/promo.png").getPixel(0, 0);
        await(() -> {
            Drawable shown = icon.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == served;
        });
        assertEquals(served, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));

        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click guard's reset, before the next test's taps
        Intent page = nextStarted(screen(WebViewActivity.class));
        // The web screen must receive the config's theClickUrl as its KEY_URL extra.
        assertEquals(json("stubs/localserver/config.json").getString("theClickUrl"), page.getStringExtra("KEY_URL"));
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateAtStartAndInSettingsAndTheCurrentOneIsNot() throws Exception {
        MainActivity main = launch();
        // The installed version is older than the offer's versionCode here, so the start-up check
        // is expected to show the prompt with the offer's description.
        Dialog update = prompt();
        assertNotNull(update);
        assertEquals(offer.getString("updatedesc"), ((TextView) update.findViewById(R.id.dialog_msg)).getText().toString());
        main.findViewById(R.id.slide_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(screen(SettingActivity.class))).setup().get();
        settings.findViewById(R.id.setting_update).performClick();
        // With an update available, the settings button starts a market URI for this package
        // instead of showing a toast.
        assertNotNull(nextStarted(i -> ("market://details?id=" + app.getPackageName()).equals(i.getDataString())));

        // Drops the first prompt and clears update_preference, so nothing the first check recorded
        // affects the second launch.
        ShadowDialog.reset();
        app.getSharedPreferences("update_preference", Context.MODE_PRIVATE).edit().clear().commit();
        // Makes the installed versionCode equal to the offer's, so the offer is no longer newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = offer.getInt("versionCode");
        launch();
        // Null here means the wait of about five seconds ended with no dialog.
        assertNull(prompt());
        // The settings activity from the first launch is reused; its check now ends in the
        // no_update toast.
        settings.findViewById(R.id.setting_update).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoNetworkTheStartUpCheckStaysQuiet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test goes offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertNull(prompt());
        // An offline check must leave update_preference with no entries at all.
        assertEquals(0, app.getSharedPreferences("update_preference", Context.MODE_PRIVATE).getAll().size());
    }

    /** The next service the app started of the given class, as the system would start it. */
    Intent started(Class<?> service) {
        // Drains the started-service queue and discards other services; the test fails if the
        // wanted one never started.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + service.getName());
    }

    @Test
    public void thePromptsUpdateButtonDownloadsTheApkUnderItsNameAndHandsItToTheInstaller() throws Exception {
        // The download is saved under the external files directory, so storage must report as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        prompt().findViewById(R.id.update_bt).performClick();
        // Robolectric does not run a started service by itself, so each one is built from the
        // intent the app started and given one start command.
        Robolectric.buildService(DownLoadManagerService.class, started(DownLoadManagerService.class)).create().startCommand(0, 1);
        // A second of main-looper time lets the manager service's posted work run; that work is
        // what starts DownLoadService, and started() would throw otherwise.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Robolectric.buildService(DownLoadService.class, started(DownLoadService.class)).create().startCommand(0, 1);

        // The URL the app is expected to fetch, built from the stub server's base and the offer's
        // apk name.
        String apkUrl = LocalServers.base() + "/app/download/" + offer.getString("apk");
        // The expected name is the MD5 hex of that URL, then the literal "$#&", then today's date
        // as yyyy-MM-dd, then ".apk".
        File apk = new File(app.getExternalFilesDir(null), "apk/" + Helpers.md5Hex(apkUrl.getBytes(StandardCharsets.UTF_8))
                + "$#&" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".apk");
        Intent install = nextStarted(i -> "application/vnd.android.package-archive".equals(i.getType()));
        // The saved file must match the stub APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/localserver", offer.getString("apk")).toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // In the content URI, the name's $, # and & appear percent-encoded as %24, %23 and %26,
        // under the provider's apk path.
        assertEquals("content://com.example.mathapp.fileprovider/apk/" + apk.getName().replace("$", "%24").replace("#", "%23").replace("&", "%26"), install.getDataString());
        // The installer must be granted read access to the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
