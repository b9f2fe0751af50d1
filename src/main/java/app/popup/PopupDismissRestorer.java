/*
 * Dismiss listener for KeypadPopup: marks it as not showing, drops queued fade messages so none
 * dims the window again, then restores alpha to 1.0.
 */
package app.popup;

import android.widget.PopupWindow;

public class PopupDismissRestorer implements PopupWindow.OnDismissListener {
    public final KeypadPopup owner;
    
    public PopupDismissRestorer(KeypadPopup owner) {
        this.owner = owner;
    }
    
    @Override
    public void onDismiss() {
        owner.showing = false;
        owner.handler.removeCallbacksAndMessages(null);
        owner.setWindowAlpha(1.0f);
    }
}
