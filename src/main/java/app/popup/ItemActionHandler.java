/*
 * Adapter action listener for history items that holds the popup state and the host fragment;
 * DeleteItemClickListener reads the popup state through it.
 */
package app.popup;

import app.ui.adapter.FractionHistoryAdapter;

public class ItemActionHandler implements FractionHistoryAdapter.OnHistoryActionListener {
    
    public final HistoryPopupHelper popupState;
    public final FractionHistoryHost hostFragment;
    
    public ItemActionHandler(HistoryPopupHelper popupState, FractionHistoryHost hostFragment) {
        this.popupState = popupState;
        this.hostFragment = hostFragment;
    }
}
