/*
 * Click listener that only dismisses its AlertDialog; the owner passed to the constructor is not
 * kept.
 */
package app.popup;

import android.app.AlertDialog;
import android.view.View;

public class DialogDismissListener implements View.OnClickListener {
    
    public final AlertDialog dialog;
    
    public DialogDismissListener(ItemActionHandler owner, AlertDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
