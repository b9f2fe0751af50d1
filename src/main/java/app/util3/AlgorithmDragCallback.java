package app.util3;

import a.n.d.n.d_2;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calc.engine.CardItem;
import app.ui.adapter.AlgorithmAdapter;

import com.zalridor.practice.supercalculatorjava.activity.AlgorithmSortActivity;
import com.xmovlot.studentcomputers1.R;

import java.util.List;

/**
 * Drag callback over the algorithm card list, holding the host and the items.
 */
public class AlgorithmDragCallback extends d_2 {
    public final DragAdapterHost host;
    public final List<CardItem> items;

    public AlgorithmDragCallback(DragAdapterHost host, List<CardItem> items) {
        this.host = host;
        this.items = items;
    }

    /**
     * Returns false for every pair of current and target holders, whatever their positions.
     */
    @Override
    public boolean a(RecyclerView recyclerView, RecyclerView.ViewHolderPlaceholder current, RecyclerView.ViewHolderPlaceholder target) {
        return false;
    }
}
