package app.calc.ui;

import android.view.View;

import com.zalridor.practice.supercalculatorjava.fragment.FractionFragment;

/**
 * Posted after a result is shown: scrolls the fraction screen's row to its right end, where the
 * result is.
 */
public class FractionScroller implements Runnable {

    public final FractionFragment fragment;

    public FractionScroller(FractionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
