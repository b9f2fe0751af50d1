/*
 * Runs the same stepwise fade as the history popup, but on KeypadPopup's own alpha field. It drops
 * the alpha by 0.05 every 4 ms and posts each value to the popup's handler as a what=1 message,
 * until the alpha is at most 0.4.
 */
package app.popup;

import android.os.Message;

public class FadeOutTask implements Runnable {
    public final KeypadPopup owner;
    
    public FadeOutTask(KeypadPopup owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        while (owner.alpha > 0.4f) {
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = owner.handler.obtainMessage();
            msg.what = 1;
            // The float is autoboxed to a Float, which the handler unboxes.
            msg.obj = owner.alpha -= 0.05f;
            owner.handler.sendMessage(msg);
        }
    }
}
