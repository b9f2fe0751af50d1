/*
 * Lazily created singleton over a SharedPreferences file named decimal_places, opened in mode 0
 * through the application context, with a setter for the stored decimal length.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;

public class DecimalPrefs {
    public static SharedPreferences prefs;
    public static volatile DecimalPrefs instance;

    public static DecimalPrefs getInstance(Context context) {
        // Double-checked locking: the volatile instance is tested again inside the lock, so only
        // one thread creates it and sets prefs.
        if (instance == null) {
            synchronized (DecimalPrefs.class) {
                if (instance == null) {
                    prefs = context.getApplicationContext()
                            .getSharedPreferences("decimal_places", 0);
                    instance = new DecimalPrefs();
                }
            }
        }
        return instance;
    }

    public void setDecimalLength(int length) {
        // apply() writes asynchronously and reports no failure.
        prefs.edit().putInt("decimalLength", length).apply();
    }
}
