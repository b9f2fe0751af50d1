/*
 * Click listener that HistoryAdapter attaches to each entry's lock icon; it does nothing with its
 * adapter argument and takes no action when clicked.
 */
package app.ui.adapter;

import android.view.View;

public class LockIconClickListener implements View.OnClickListener {
    public LockIconClickListener(HistoryAdapter adapter) {
    }

    @Override
    public void onClick(View v) {
    }
}
