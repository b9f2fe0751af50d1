package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for UMeng's analytics agent, a service that isn't served here: it only logs the page
 * events that MainActivity reports, and sends nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName());
    }
}
