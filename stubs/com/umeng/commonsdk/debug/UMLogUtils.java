package com.umeng.commonsdk.debug;

/**
 * Stand-in for the UMeng SDK's debug log helper (UMeng is not served); only the member the app
 * calls. The link a log line shows is the given URL itself.
 */
public class UMLogUtils {

    public static String makeUrl(String url) {
        return url;
    }
}
