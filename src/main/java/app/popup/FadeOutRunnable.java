/*
 * Dims the history popup's activity window in steps. Every 4 ms it lowers the shared static
 * HistoryPopupHelper.dimAlpha by 0.05 and posts the new value as a what=1 message, which the
 * helper's handler applies to the window.
 */
package app.popup;

import android.os.Message;

public class FadeOutRunnable implements Runnable {
    public final HistoryPopupHelper popupHelper;
    
    public FadeOutRunnable(HistoryPopupHelper pop) {
        this.popupHelper = pop;
    }
    
    @Override
    public void run() {
        // Ends once the alpha is at most 0.4, roughly twelve steps from a start of 1.0.
        while (HistoryPopupHelper.dimAlpha > 0.4f) {
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = this.popupHelper.handler.obtainMessage();
            msg.what = 1;
            msg.obj = Float.valueOf(HistoryPopupHelper.dimAlpha -= 0.05f);
            this.popupHelper.handler.sendMessage(msg);
        }
    }
}
