package app.util3;

import android.content.Context;

/**
 * Stand-in for the ad network's event report (ad services are not rebuilt here). The download
 * service calls it when a download that an ad started ("eventUrl") completes; it sends nothing.
 */
public class AdReporter {

    public static void reportAdEvent(Context context, String event, String eventUrl, long time, int value) {
    }
}
