/*
 * Dismiss callback for the history popup that clears pending handler messages and then restores
 * full window alpha.
 */
package app.popup;

import android.widget.PopupWindow;

public class PopupDismissHandler implements PopupWindow.OnDismissListener {
    public final HistoryPopupHelper popupHelper;
    
    public PopupDismissHandler(HistoryPopupHelper historyPopupHelper) {
        this.popupHelper = historyPopupHelper;
    }
    
    @Override
    public void onDismiss() {
        // Removing queued fade messages first keeps a late one from dimming the window again after
        // the restore.
        this.popupHelper.handler.removeCallbacksAndMessages(null);
        this.popupHelper.setWindowAlpha(1.0f);
    }
}
