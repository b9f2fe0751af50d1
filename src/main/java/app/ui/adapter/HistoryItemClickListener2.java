/*
 * Sends the tapped history entry back to the screen that owns the adapter by casting the adapter's
 * listener to HistoryActivity and calling returnSelectedFormula with the entry's TextMessage.
 */
package app.ui.adapter;

import android.view.View;

import app.calendar.model.TextMessage;

import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;

public class HistoryItemClickListener2 implements View.OnClickListener {
    public final HistoryAdapter outer;
    public final TextMessage item;

    public HistoryItemClickListener2(HistoryAdapter outer, TextMessage item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HistoryAdapter.HistoryListener listener = outer.listener;
        ((HistoryActivity) listener).returnSelectedFormula(item);
    }
}
