package com.zalridor.practice.supercalculatorjava.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.calc.engine.UpdateCheckDialog;
import app.util3.ContextHolder;
import app.util3.ProgressTask;
import app.util3.UpdateChecker;

import a.b.k.r;

import com.xmovlot.studentcomputers1.R;

import localserver.LocalServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

    @After
    public void stopServer() {
        LocalServers.stop();
    }

    /** The next service the app started of the given class, as the system would start it. */
    static Intent started(Application app, Class<?> service) {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + service.getName());
    }

    @Test
    public void updateButtonDownloadsTheApkUnderItsNameAndHandsItToTheInstaller() throws Exception {
        LocalServers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressTask task = new UpdateCheckDialog(activity, false, new ContextHolder(activity));
        new UpdateChecker(task).run();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.update_bt).performClick();

        Robolectric.buildService(DownLoadManagerService.class, started(app, DownLoadManagerService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Robolectric.buildService(DownLoadService.class, started(app, DownLoadService.class)).create().startCommand(0, 1);

        String apkUrl = LocalServers.base() + "/app/download/calculator.apk";
        File apk = new File(app.getExternalFilesDir(null), "apk/" + r.m1(apkUrl.getBytes(StandardCharsets.UTF_8))
                + "$#&" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".apk");
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(apk.exists());
        assertArrayEquals(Files.readAllBytes(new File("stubs/localserver/calculator.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.example.mathapp.fileprovider/apk/" + apk.getName().replace("$", "%24").replace("#", "%23").replace("&", "%26"), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
