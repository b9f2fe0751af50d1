package app.ui.adapter;

import android.view.View;

import app.calendar.model.TextMessage;
import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;

/**
 * Click listener for an item of the history list.
 */
public class HistoryItemClickListener implements View.OnClickListener {
    /**
     * the adapter holding the history listener
     */
    public final HistoryAdapter outer;
    /**
     * the clicked history item
     */
    public final TextMessage item;

    public HistoryItemClickListener(HistoryAdapter outer, TextMessage textMessage) {
        this.outer = outer;
        this.item = textMessage;
    }

    @Override
    public void onClick(View v) {
        // The listener is read when the row is clicked, not when this is built. It must be a
        // HistoryActivity at that moment, or the cast throws.
        HistoryAdapter.HistoryListener listener = this.outer.listener;
        TextMessage textMessage = this.item;
        ((HistoryActivity) listener).returnSelectedFormula(textMessage);
    }
}
