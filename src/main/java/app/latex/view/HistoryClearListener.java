package app.latex.view;

import app.ui.adapter.HistoryTextAdapter;

import com.zalridor.practice.supercalculatorjava.widget.KeyboardLayout;

/**
 * When swiping has removed the last past result, the keyboard's popup closes and its strip hides.
 */
public class HistoryClearListener implements HistoryTextAdapter.OnItemsEmptyListener {
    public final KeyboardLayout owner;

    public HistoryClearListener(KeyboardLayout owner) {
        this.owner = owner;
    }
}
