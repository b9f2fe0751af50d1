/*
 * Click listener that undoes the history popup's dimming by setting the window alpha back to 1.0,
 * then dismisses the popup window.
 */
package app.popup;

import android.view.View;

public class PopupDismissClickListener implements View.OnClickListener {
    public final HistoryPopupHelper popupHelper;
    
    public PopupDismissClickListener(HistoryPopupHelper historyPopupHelper) {
        this.popupHelper = historyPopupHelper;
    }
    
    @Override
    public void onClick(View v) {
        this.popupHelper.setWindowAlpha(1.0f);
        this.popupHelper.popupWindow.dismiss();
    }
}
