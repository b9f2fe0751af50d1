/*
 * Ends the app by finishing and removing each of its tasks from the recents list, then killing its
 * own process.
 */
package com.zalridor.practice.supercalculatorjava;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.zalridor.practice.supercalculatorjava.util.MyApplication;

/**
 * Leaves the app: closes its tasks and ends its process.
 */
public class AppExitHelper {

    public static void exitApp() {
        ActivityManager manager = (ActivityManager) MyApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
        // Runs last, so every task removal is requested before the process dies.
        Process.killProcess(Process.myPid());
    }
}
