/*
 * Forwards a tapped list item's position and id to a two-argument callback, then dismisses the
 * dialog.
 */
package app.util3;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.helper.callback.BiConsumerCallback;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {

    public final BiConsumerCallback owner;
    public final AlertDialog dialog;

    public DialogItemClickListener(BiConsumerCallback owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The callback runs before dismiss, so it still sees the dialog showing.
        owner.accept(position, id);
        dialog.dismiss();
    }
}
