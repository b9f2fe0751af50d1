package app.util3;

import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.calc.engine.CardItem;
import app.ui.adapter.AlgorithmAdapter;

import com.zalridor.practice.supercalculatorjava.activity.AlgorithmSortActivity;
import com.xmovlot.studentcomputers1.R;

import java.util.List;

/**
 * Drag callback over the algorithm card list, holding the host and the items.
 */
public class AlgorithmDragCallback extends ItemTouchHelper.Callback {
    public final DragAdapterHost host;
    public final List<CardItem> items;

    /**
     * The adapter of the dragged rows; RecyclerView.Adapter's notifyItemMoved fills it.
     */
    public interface DragAdapterHost {
        void notifyItemMoved(int fromPosition, int toPosition);
    }

    public AlgorithmDragCallback(DragAdapterHost host, List<CardItem> items) {
        this.host = host;
        this.items = items;
    }

    /**
     * Key cards (type 227) move up and down; headers stay, and nothing is swiped.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() != 227) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * A card may pass any row but the first, the header of the first page, which stays on top.
     */
    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return target.getAdapterPosition() > 0;
    }

    /**
     * The dragged card takes the target's place in items; the rows between shift by one.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        items.add(to, items.remove(from));
        host.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * After the drop all rows are bound again, so a card takes the colours of its new position.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ((AlgorithmAdapter) host).new RefreshThread().start();
    }
}
