/*
 * Holds the state of a popup: a RecyclerView of steps fed by a CalculateStepAdapter, text views
 * for two operands and a result, the popup window and its context. Like HistoryPopupHelper, it
 * dims the activity window through a handler. Here the handler is fed by FadeOutTask, which lowers
 * the instance alpha field, and the showing flag tracks whether the popup is open.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.CalculateStepAdapter;

public class KeypadPopup {
    
    public RecyclerView recyclerView;
    public TextView stepSymbol;
    public TextView stepResultPoint;
    public TextView firstWhole;
    public TextView firstNumerator;
    public TextView firstDenominator;
    public TextView secondWhole;
    public TextView secondNumerator;
    public TextView secondDenominator;
    /**
     * Set to 5 in the constructor; nothing in this class reads it.
     */
    public int decimalLength;
    public TextView resultWhole;
    public TextView resultNumerator;
    public TextView resultDenominator;
    public Context context;
    /**
     * Per-instance fade level that starts at 1.0 and is lowered by FadeOutTask in steps of 0.05.
     */
    public float alpha;
    public CalculateStepAdapter stepAdapter;
    /**
     * Cleared by PopupCloseListener and by PopupDismissRestorer when the popup goes away.
     */
    public boolean showing;
    public PopupWindow popupWindow;
    
    public Handler handler;
    
    public KeypadPopup() {
        this.alpha = 1.0f;
        this.showing = false;
        this.decimalLength = 5;
        // Bound to the constructing thread's looper; only what=1 messages, which carry a Float,
        // are acted on.
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    setWindowAlpha(((Float) message.obj).floatValue());
                }
            }
        };
    }
    
    public void setWindowAlpha(float alpha) {
        // Requires an Activity context; the attributes are read out, changed and written back.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(2);
    }
}
