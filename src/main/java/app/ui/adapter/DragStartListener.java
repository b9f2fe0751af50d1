package app.ui.adapter;

import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.calc.engine.CardItem;
import com.zalridor.practice.supercalculatorjava.activity.AlgorithmSortActivity;

/**
 * Long-press handler that starts dragging a card row. Only rows of type 227 can start a drag, and
 * the long press is always consumed.
 */
public class DragStartListener implements View.OnLongClickListener {

    public final AlgorithmAdapter adapter;
    public final CardItem item;
    public final AlgorithmAdapter.AlgorithmViewHolder holder;

    public DragStartListener(final AlgorithmAdapter adapter, final CardItem item, final AlgorithmAdapter.AlgorithmViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Other row types do nothing but still return true below, so no click follows their long
        // press.
        if (this.item.type == 227) {
            AlgorithmAdapter.OnAlgorithmClickListener listener = this.adapter.listener;
            RecyclerView.a0 dragHolder = this.holder;
            a.n.d.n touchHelper = ((AlgorithmSortActivity) listener).touchHelper;
            // A drag starts only if the callback allows it for this holder and the holder's view
            // is a child of the controlled RecyclerView. Otherwise only an error is logged.
            if (!touchHelper.m.g(touchHelper.r, dragHolder)) {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
            } else if (dragHolder.a_5.getParent() != touchHelper.r) {
                Log.e("ItemTouchHelper",
                        "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
            } else {
                // Any earlier tracker is recycled before a new one is obtained, so each drag
                // starts with its own velocity history.
                VelocityTracker tracker = touchHelper.t;
                if (tracker != null) {
                    tracker.recycle();
                }
                touchHelper.t = VelocityTracker.obtain();
                touchHelper.i = 0.0F;
                touchHelper.h = 0.0F;
                // 2: drag action state
                touchHelper.s(dragHolder, 2);
            }
        }
        return true;
    }
}
