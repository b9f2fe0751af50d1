/*
 * Lets history rows be swiped away but not dragged. A swiped row fades as it moves and is removed
 * from the adapter's list. When the list becomes empty, the owner's guide popup is closed and its
 * last-result layout is hidden. A selected row is tinted, and clearView resets it.
 */
package app.util3;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.latex.view.HistoryClearListener;
import app.ui.adapter.HistoryTextAdapter;

import com.xmovlot.studentcomputers1.R;

public class SwipeDeleteCallback extends ItemTouchHelper.Callback {
    public final HistoryTextAdapter adapter;

    public SwipeDeleteCallback(HistoryTextAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 只允许左右滑动，不允许拖动
        return 12336;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Opacity falls with distance: on a 1000 px wide row, a dX of 500 gives 1 - 500.5/1000,
        // about 0.5.
        float alpha =
                1.0f - (Math.abs(dX) + 0.5f) / viewHolder.itemView.getWidth();
        viewHolder.itemView.setAlpha(alpha);

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        HistoryTextAdapter adapter = this.adapter;
        int position = viewHolder.getAdapterPosition();
        // A negative position means the holder is no longer bound to an item, so nothing is
        // removed.
        if (position >= 0 && position <= adapter.getItemCount()) {
            adapter.items.remove(position);
            adapter.notifyItemRangeRemoved(position, 1);
            // 列表删空后通知外部关闭弹窗并隐藏
            if (adapter.items.size() == 0) {
                HistoryTextAdapter.OnItemsEmptyListener listener = adapter.onItemsEmptyListener;
                if (listener != null) {
                    // The empty listener is cast to HistoryClearListener to reach its owner; any
                    // other listener type throws ClassCastException here.
                    HistoryClearListener clearListener = (HistoryClearListener) listener;
                    clearListener.owner.guidePopup.dismiss();
                    clearListener.owner.lastResultLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state tints the row with the divider color until clearView removes the
        // background.
        if (actionState != 0) {

            viewHolder.itemView.setBackgroundResource(R.color.divider);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
        viewHolder.itemView.setBackground(null);
    }

}
