package app.popup;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A linear layout manager whose h() override always returns false.
 */
public class NonScrollingLinearLayoutManager extends LinearLayoutManager {

    public NonScrollingLinearLayoutManager(KeypadPopup owner, Context context, int orientation, boolean reverseLayout) {
        super(orientation, reverseLayout);
    }
    
    @Override
    public boolean h() {
        return false;
    }
}
