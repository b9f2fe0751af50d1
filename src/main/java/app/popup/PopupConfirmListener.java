/*
 * Confirm listener for the history popup that uses the HistoryPopupHelper's shared state to
 * restore the window and close the popup.
 */
package app.popup;

import android.view.View;

import com.zalridor.practice.supercalculatorjava.fragment.FractionFragment.HistoryCallback;

public class PopupConfirmListener implements View.OnClickListener {
    public final HistoryPopupHelper popupHelper;
    public final FractionHistoryHost host;
    
    public PopupConfirmListener(HistoryPopupHelper historyPopupHelper, FractionHistoryHost host) {
        this.popupHelper = historyPopupHelper;
        this.host = host;
    }
    
    @Override
    public void onClick(View v) {
        // Alpha is restored before the dismiss, so the activity window is not left dimmed once the
        // popup is gone.
        this.popupHelper.setWindowAlpha(1.0f);
        this.popupHelper.popupWindow.dismiss();
        if ((HistoryCallback) this.host == null) {
            throw null;
        }
    }
}
