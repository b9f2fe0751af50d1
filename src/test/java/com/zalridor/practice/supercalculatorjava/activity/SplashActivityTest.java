/*
 * SplashActivity asks the local config server for its config and then shows the agreement dialog.
 * The tests press each of the dialog's three buttons and check which screen is started, whether
 * the splash finishes, and what is stored for the agreement and visitor mode. The servers are
 * started before each test and stopped after. The first test also builds the main screen from the
 * started intent and prints a summary of what it shows.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import localserver.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: SplashActivity fetches the config from the local config server, asks for
 * consent, then opens the main screen. Run alone, it is the README's start command: it prints
 * what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void startServers() throws Exception {
        LocalServers.start();
    }

    @After
    public void stopServers() {
        LocalServers.stop();
    }

    /** Lets the config request finish and returns the agreement dialog it leads to. */
    static Dialog agreement() throws InterruptedException {
        // Waits up to 200 rounds of 25 ms, about 5 seconds, for any dialog, and returns null if
        // none appeared.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAppStartsThroughTheAgreementOnTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = agreement();
        // baseUrl is filled from the config server's answer.
        assertEquals("k3Fz8QpL2vX9mN4a", splash.baseUrl);
        assertEquals(4, MyApplication.counter);

        dialog.findViewById(R.id.positive_button).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Preferences preferences = new Preferences(splash);
        // Agreeing stores show_agreement as false and leaves visitor mode off.
        assertFalse(preferences.prefs.getBoolean("show_agreement", true));
        assertFalse(preferences.isVisitorMode());

        // Built from the intent the splash started, as the app itself would open it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ScienceFragment science = main.scienceFragment;
        assertTrue(science.isAdded());
        assertNotNull(science.keyboardLayout);
        // Printed so that a single run of this test shows what the main screen displays.
        System.out.println("Main screen: title \"" + main.titleText.getText() + "\", "
                + main.getSupportFragmentManager().getFragments() + " in the container, keyboard "
                + science.keyboardLayout.recyclerView.getAdapter().getItemCount() + " key pages, drawer items "
                + ((TextView) main.findViewById(R.id.text_cal)).getText() + ", "
                + main.fractionText.getText() + ", ...");
    }

    @Test
    public void browseOnlyStartsInVisitorModeAndDisagreeingLeaves() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        agreement().findViewById(R.id.browse_only).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The browse-only button also opens the main screen, but in visitor mode.
        assertTrue(new Preferences(splash).isVisitorMode());

        // consent is asked once: the next start goes straight on
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Clears the dialog kept from the earlier start, so a null below means this start showed
        // none.
        ShadowDialog.reset();
        assertNull(agreement());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Resets the stored flag so the dialog is asked again and the refusal path can be reached.
        new Preferences(splash).setShowAgreement(true);
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        agreement().findViewById(R.id.negative_button).performClick();
        assertTrue(refused.isFinishing());
        // Refusing finishes the splash without starting any screen.
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void anUnreachableConfigServerStillLeadsToTheAgreement() throws Exception {
        // The calc.server property points at loopback port 1, where the test expects no server to
        // answer.
        System.setProperty("calc.server", "http://127.0.0.1:1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(agreement());
        // The dialog still appears, but baseUrl stays null because no config arrived.
        assertNull(splash.baseUrl);
    }
}
