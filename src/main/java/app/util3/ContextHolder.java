/*
 * UpdateCheckDialog.UpdateCallback implementation that only keeps a Context and declares no
 * methods of its own.
 */
package app.util3;

import android.content.Context;

import app.calc.engine.UpdateCheckDialog;

public final class ContextHolder implements UpdateCheckDialog.UpdateCallback {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
