/*
 * Holds the shared state of the fraction history popup: its window, list, adapter, database helper
 * and context, which the click and dismiss listeners read. A handler created in the constructor
 * applies alpha values posted as what=1 messages to the activity window. This lets FadeOutRunnable
 * dim the window from another thread.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.data.dao.FractionDataHelper;
import app.ui.adapter.FractionHistoryAdapter;

import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;

import java.util.List;

public class HistoryPopupHelper {
    
    /**
     * Static, so one value is shared by every helper instance and by FadeOutRunnable; it starts at
     * 1.0.
     */
    public static float dimAlpha;
    public FractionHistoryAdapter adapterHolder;
    public PopupWindow popupWindow;
    
    public Context context;
    public List<FractionData> history;
    public FractionDataHelper database;
    public RecyclerView recyclerView;
    
    public Handler handler;
    
    static {
        dimAlpha = 1.0f;
    }
    
    public HistoryPopupHelper() {
        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // messages are handled on that thread.
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    setWindowAlpha(((Float) message.obj).floatValue());
                }
            }
        };
    }
    
    public void setWindowAlpha(float alpha) {
        // Requires an Activity context; the edited attributes only take effect once they are
        // written back with setAttributes.
        WindowManager.LayoutParams attributes = ((Activity) this.context).getWindow().getAttributes();
        attributes.alpha = alpha;
        ((Activity) this.context).getWindow().setAttributes(attributes);
        ((Activity) this.context).getWindow().addFlags(2);
    }
}
