/*
 * Layout manager whose vertical-scroll answer is fixed to false, so RecyclerView does no vertical
 * scrolling; horizontal behaviour is inherited unchanged.
 */
package app.popup;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A linear layout manager whose list never scrolls vertically.
 */
public class NonScrollingLinearLayoutManager extends LinearLayoutManager {

    /**
     * The KeypadPopup argument is not stored; only the other three arguments reach the superclass.
     */
    public NonScrollingLinearLayoutManager(KeypadPopup owner, Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
