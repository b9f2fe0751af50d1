/*
 * Spaces a grid of spanCount columns so every column gets the same total horizontal inset, and
 * every row after the first gets spacing above it.
 */
package app.popup;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    
    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // Prefers the adapter position and falls back to the layout position while that is
        // NO_POSITION; a view with no position gets no offsets.
        int position = holder != null ? holder.getAdapterPosition() : -1;
        if (position == RecyclerView.NO_POSITION && holder != null) {
            position = holder.getLayoutPosition();
        }
        if (position < 0) {
            return;
        }
        int column = position % this.spanCount;
        
        // With 3 columns and spacing 30, columns 0, 1 and 2 get left/right insets of 0/20, 10/10
        // and 20/0, each summing to 20.
        outRect.left = (this.spacing * column) / this.spanCount;
        outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
        
        if (position >= this.spanCount) {
            outRect.top = this.spacing;
        }
    }
}
