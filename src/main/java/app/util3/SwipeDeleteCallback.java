package app.util3;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.latex.view.HistoryClearListener;
import app.ui.adapter.HistoryTextAdapter;

import com.xmovlot.studentcomputers1.R;

/**
 * Removes the entry at the row's position from the adapter's list in n. While the row is being
 * moved sideways it fades.
 */
public class SwipeDeleteCallback extends a.n.d.n.d_2 {
    public final HistoryTextAdapter adapter;

    public SwipeDeleteCallback(HistoryTextAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean l(RecyclerView recyclerView, RecyclerView.a0 viewHolder, RecyclerView.a0 target) {
        return false;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public boolean i() {
        return true;
    }

    @Override
    public int f(RecyclerView recyclerView, RecyclerView.a0 viewHolder) {
        // 只允许左右滑动，不允许拖动
        return 12336;
    }

    @Override
    public boolean a(RecyclerView recyclerView, RecyclerView.a0 viewHolder, RecyclerView.a0 target) {
        return false;
    }

    @Override
    public void k(Canvas c, RecyclerView recyclerView, RecyclerView.a0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Alpha falls linearly with horizontal travel. Example: width 1000, dX=500 gives
        // 1-500.5/1000 = 0.4995. The 0.5 keeps it just under 1 even at rest.
        float alpha =
                1.0f - (Math.abs(dX) + 0.5f) / viewHolder.a_5.getWidth();
        viewHolder.a_5.setAlpha(alpha);

        super.k(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void n(RecyclerView.a0 viewHolder, int direction) {
        HistoryTextAdapter adapter = this.adapter;
        int position = viewHolder.e();
        // A negative position is ignored.
        if (position >= 0 && position <= adapter.a()) {
            adapter.dataList.remove(position);
            adapter.a_5.c(position, 1);
            // 列表删空后通知外部关闭弹窗并隐藏
            if (adapter.dataList.size() == 0) {
                HistoryTextAdapter.OnItemsEmptyListener listener = adapter.onItemsEmptyListener;
                if (listener != null) {
                    // The listener must be a HistoryClearListener. Any other implementation throws
                    // ClassCastException here.
                    HistoryClearListener clearListener = (HistoryClearListener) listener;
                    clearListener.owner.historyDialog.dismiss();
                    clearListener.owner.historyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void m(RecyclerView.a0 viewHolder, int actionState) {
        // Only a non-zero action state sets the highlight. b clears it again.
        if (actionState != 0) {

            viewHolder.a_5.setBackgroundResource(R.color.divider);
        }
    }

    @Override
    public void b(RecyclerView recyclerView, RecyclerView.a0 viewHolder) {
        super.b(recyclerView, viewHolder);
        // The row's scale and background are reset because RecyclerView reuses the view for
        // another item.
        viewHolder.a_5.setScaleX(1f);
        viewHolder.a_5.setScaleY(1f);
        viewHolder.a_5.setBackground(null);
    }

}
