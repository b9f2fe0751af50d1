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

/**
 * Holds the popup's views and its window-dimming state.
 */
public class KeypadPopup {
    
    public RecyclerView tabLayout;
    public TextView dateView;
    public TextView weekView;
    public TextView summaryView;
    public TextView unitView;
    public TextView totalView;
    public TextView resultView;
    public TextView noteView;
    public TextView footerView;
    public TextView subtitleView;
    public int visibleCount;
    public TextView titleView;
    public TextView countView;
    public Context context;
    /**
     * Window alpha, starting at 1.0 and lowered by FadeOutTask toward 0.4.
     */
    public float alpha;
    public CalculateStepAdapter adapter;
    public boolean showing;
    public PopupWindow popupWindow;
    
    public Handler handler;
    
    public KeypadPopup() {
        this.alpha = 1.0f;
        this.showing = false;
        this.visibleCount = 5;
        // The handler binds to the constructing thread's Looper. Messages with what == 1 carry a
        // Float alpha.
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    setWindowAlpha(((Float) message.obj).floatValue());
                }
            }
        };
    }
    
    /**
     * The context must be an Activity. The alpha applies to the whole window.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(2);
    }
}
