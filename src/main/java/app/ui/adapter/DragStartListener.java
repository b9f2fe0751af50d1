package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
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
            RecyclerView.ViewHolder dragHolder = this.holder;
            ItemTouchHelper touchHelper = ((AlgorithmSortActivity) listener).touchHelper;
            // The helper starts the drag only if the callback gives this holder a drag flag and
            // the holder's view is a child of its RecyclerView; otherwise it only logs an error.
            touchHelper.startDrag(dragHolder);
        }
        return true;
    }
}
