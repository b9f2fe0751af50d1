/*
 * Binds one TextMessage to the adapter that built it. Each callback reads the adapter's listener
 * when the event fires, not at construction, so a listener assigned later is still reached.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import app.calendar.model.TextMessage;
import app.richtext.spans.RichTextBase;
import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;
import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;

/**
 * Link clicks, image clicks and focus changes in a history entry's rich text all go to
 * returnSelectedFormula, just like tapping the row. The adapter's listener must be a HistoryActivity.
 */
public class HistoryRichTextListener implements FlexibleRichTextView.OnRichTextClickListener {
    public final HistoryAdapter outer;
    public final TextMessage item;

    public HistoryRichTextListener(HistoryAdapter outer, TextMessage textMessage) {
        this.outer = outer;
        this.item = textMessage;
    }

    /**
     * Which formula item was clicked is ignored; only the stored message is returned.
     */
    @Override
    public void onFormulaItemClick(FlexibleRichTextView richTextView, RichTextBase richTextBase) {
        HistoryAdapter.HistoryListener listener = this.outer.listener;
        TextMessage textMessage = this.item;
        ((HistoryActivity) listener).returnSelectedFormula(textMessage);
    }

    /**
     * The focus flag is not checked, so both gaining and losing focus return the formula.
     */
    @Override
    public void onLatexFocusChanged(FlexibleRichTextView richTextView, View view, boolean z) {
        HistoryAdapter.HistoryListener listener = this.outer.listener;
        TextMessage textMessage = this.item;
        ((HistoryActivity) listener).returnSelectedFormula(textMessage);
    }

    /**
     * The touched image view is not used either.
     */
    @Override
    public void onLatexIconTouched(FlexibleRichTextView richTextView, ImageView imageView) {
        HistoryAdapter.HistoryListener listener = this.outer.listener;
        TextMessage textMessage = this.item;
        ((HistoryActivity) listener).returnSelectedFormula(textMessage);
    }
}
