/*
 * Closes the keypad popup: restores full window alpha, dismisses the popup window and marks the
 * popup as not showing.
 */
package app.popup;

import android.view.View;

public class PopupCloseListener implements View.OnClickListener {
    public final KeypadPopup owner;
    
    public PopupCloseListener(KeypadPopup owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.setWindowAlpha(1.0f);
        owner.popupWindow.dismiss();
        owner.showing = false;
    }
}
