/*
 * A click listener that ignores every click; its constructor keeps nothing from the adapter it is
 * given.
 */
package app.ui.adapter;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(FormulaListAdapter adapter) {
    }

    @Override
    public void onClick(View view) {
        // do nothing
    }
}
