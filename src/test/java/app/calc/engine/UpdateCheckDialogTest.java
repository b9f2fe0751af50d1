/*
 * Runs the start-up update check against the local servers, which are started before each test and
 * stopped after it. Each outcome is read from the dialog shown, the activity started, and the
 * "update_preference" shared preferences. The tests expect a prompt once the served interval has
 * passed since appUpdateTime and while appUpdateCount is under the served limit. The xiaodu
 * channel moves the prompt to the UpdateDialog activity, and an unreachable server leaves
 * everything untouched.
 */
package app.calc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.util3.ContextHolder;
import app.util3.ProgressTask;
import app.util3.UpdateChecker;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.UpdateDialog;
import com.zalridor.practice.supercalculatorjava.services.DownLoadManagerService;

import localserver.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckDialogTest {

    Activity activity;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = activity.getSharedPreferences("update_preference", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        LocalServers.stop();
    }

    /** The start-up check as MainActivity runs it (its rules); the update prompt it shows, or null. */
    Dialog check() {
        // Resetting here makes getLatestDialog report only a dialog shown by this check, not one
        // from an earlier call.
        ShadowDialog.reset();
        ProgressTask task = new UpdateCheckDialog(activity, false, new ContextHolder(activity));
        task.params = new Object[0];
        task.start();
        // The check runs on this thread, not in the background. Idling the main looper then lets
        // the work posted to it show any prompt before the dialog is read.
        new UpdateChecker(task).run();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void promptWaitsUpdateRateDaysAndStopsAfterUpdateTimesPrompts() {
        // served: updaterate 1 day, updatetimes 2
        assertNotNull(check());
        assertNull(check());
        // Backdating the last prompt by one day makes the interval pass again.
        prefs.edit().putLong("appUpdateTime", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        assertNotNull(check());
        assertEquals(2, prefs.getInt("appUpdateCount", 0));
        prefs.edit().putLong("appUpdateTime", 0).commit();
        // appUpdateTime is cleared, but the count has reached the limit of 2, so no further prompt
        // appears.
        assertNull(check());
    }

    @Test
    public void xiaoduChannelPromptsInUpdateDialogWhoseButtonStartsTheDownload() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("BaiduMobAd_CHANNEL", "xiaodu");
        // For this channel no dialog appears; the prompt is an UpdateDialog activity carrying the
        // stored apkUrl.
        assertNull(check());
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateDialog.class.getName(), prompt.getComponent().getClassName());
        assertEquals(prefs.getString("apkUrl", null), prompt.getStringExtra("apkUrl"));

        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, prompt).setup().get();
        dialog.findViewById(R.id.update_bt).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(DownLoadManagerService.class.getName(), shadowOf(dialog).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unreachableServerStaysQuiet() {
        LocalServers.stop();
        // The check is pointed at a local port where no test server runs, so nothing is shown and
        // no preference is written. The property is cleared in finally so it does not carry into
        // later tests.
        System.setProperty("calc.server", "http://127.0.0.1:9");
        try {
            assertNull(check());
            assertEquals(0, prefs.getAll().size());
        } finally {
            System.clearProperty("calc.server");
        }
    }
}
