package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * A dialog's "cancel": closes it.
 */
public class DialogDismissClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public DialogDismissClickListener(Activity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
