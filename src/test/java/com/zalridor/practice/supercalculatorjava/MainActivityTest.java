/*
 * Drives the main screen under Robolectric. It covers the drawer and the screens its entries
 * start, the shake and theme toggles, visitor mode, recreation, an install request passed as an
 * extra, and first-start files with a double back press. start() turns off the agreement notice
 * before any activity is built. open() and tap() drain the main looper after each step, so queued
 * work finishes before the assertions. assertStarts pops the next started intent from the
 * activity's shadow, so each call checks exactly one start.
 */
package com.zalridor.practice.supercalculatorjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.activity.AlgorithmSortActivity;
import com.zalridor.practice.supercalculatorjava.activity.DateActivity;
import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;
import com.zalridor.practice.supercalculatorjava.activity.SettingActivity;
import com.zalridor.practice.supercalculatorjava.activity.UnitConversionActivity;
import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;
import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;
import com.zalridor.practice.supercalculatorjava.fragment.FractionFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.services.DownLoadManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;

/** The main screen's drawer, its quick toggles and the visitor-mode gate. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This instance reads the same stored preferences the activity writes, so it sees the toggles'
     * effects.
     */
    private Preferences preferences;
    private MainActivity main;

    @Before
    public void start() {
        preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setShowAgreement(false);
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStarts(int id, Class<?> screen) {
        tap(id);
        Intent started = shadowOf(main).getNextStartedActivity();
        // If the tap started nothing, started is null, and the test fails with an exception.
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensAndEachItemStartsItsScreen() {
        open();
        tap(R.id.calculator_sidebar);
        // Robolectric draws no frames: each computeScroll is the step a drawn frame would take.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.mDrawerLayout.computeScroll();
        }
        assertTrue(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        assertStarts(R.id.fraction_calculator, FractionFragment.class);
        assertStarts(R.id.slide_conversion, UnitConversionActivity.class);
        assertStarts(R.id.date_conversion, DateActivity.class);
        assertStarts(R.id.algorithm_setting, AlgorithmSortActivity.class);
        assertStarts(R.id.userfunc_setting, UserFunctionActivity.class);
        assertStarts(R.id.slide_course, WebViewActivity.class);
        assertStarts(R.id.slide_setting, SettingActivity.class);
        assertStarts(R.id.calculator_history, HistoryActivity.class);
    }

    @Test
    public void theToggleSwitchesThemeAndVibrationExceptInVisitorMode() {
        open();
        boolean shake = preferences.isShakeEnabled();
        tap(R.id.shake_icon);
        assertEquals(!shake, preferences.isShakeEnabled());
        // the theme change recreates the screen in the dark theme
        tap(R.id.theme_setting_icon);
        // The toggle changes both the stored theme and the global night mode.
        assertEquals("dark", preferences.getThemeType());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The theme is already "dark" here, so an unchanged value after the tap shows the toggle
        // was refused.
        preferences.setVisitorMode(true);
        open();
        tap(R.id.theme_setting_icon);
        assertEquals("dark", preferences.getThemeType());
        tap(R.id.calculator_history);
        // Every queued start is drained. Some intents have no component, hence the null check
        // before the class name is compared.
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
            assertFalse(HistoryActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
        // the notice offers the agreement: agreeing ends visitor mode
        View notice = ShadowDialog.getLatestDialog().findViewById(R.id.positive_button);
        assertNotNull(notice);
        notice.performClick();
        assertFalse(preferences.isVisitorMode());
    }

    @Test
    public void aRecreatedScreenHoldsOneCalculator() {
        // A restored fragment plus a newly added one would give two, so exactly one
        // ScienceFragment must remain after recreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate(); // as a rotation does
        int calculators = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScienceFragment) calculators++;
        }
        assertEquals(1, calculators);
    }

    @Test
    public void anInstallIntentOpensOnlyAPackageFromTheDownloadFolder() throws Exception {
        // One file lies in the files directory and one in the download service's package
        // directory.
        File outside = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        File inside = new File(DownLoadManagerService.getApkDir(RuntimeEnvironment.getApplication()), "update.apk");
        for (File file : new File[]{outside, inside}) {
            assertTrue(file.createNewFile());
            // The path goes in the "tempUrl" extra, and the focus change is the event the test
            // fires so the activity handles it.
            main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tempUrl", file.getPath())).setup().get();
            main.onWindowFocusChanged(true);
            Intent install = null;
            // The test polls the application's shadow every 25 ms, for about two seconds at most.
            for (int i = 0; i < 80 && install == null; i++) {
                Thread.sleep(25);
                install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // An ACTION_VIEW start is expected for the file inside only.
            assertEquals(file == inside, install != null && Intent.ACTION_VIEW.equals(install.getAction()));
        }
    }

    @Test
    public void theDeviceIdComesAtTheFirstStartAndBackTwiceLeaves() throws Exception {
        open();
        // On first start a certificate file sits beside the files directory, and the "oaid"
        // preference holds 36 characters.
        assertTrue(new java.io.File(main.getFilesDir().getParent(), "com.example.mathapp.cert.pem").exists());
        assertEquals(36, preferences.prefs.getString("oaid", "").length());
        // Two back presses in a row are expected to kill the process.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
