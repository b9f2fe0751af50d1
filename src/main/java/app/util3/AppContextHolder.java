/*
 * Holds a context for OaidListener, which casts its callback to this type to reach shared
 * preferences.
 */
package app.util3;

import android.content.Context;

public final class AppContextHolder implements OaidListener.OaidCallback {

    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }
}
