/*
 * Confirm-button listener of a delete dialog. It removes the history entry at a fixed position
 * from the shared list and from the database, refreshes the adapter and closes the dialog.
 */
package app.popup;

import android.app.AlertDialog;
import android.view.View;

import app.data.dao.FractionDataHelper;

import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;

import java.sql.SQLException;

public class DeleteItemClickListener implements View.OnClickListener {
    
    public final int position;
    public final AlertDialog dialog;
    public final ItemActionHandler owner;
    
    public DeleteItemClickListener(ItemActionHandler owner, int position, AlertDialog dialog) {
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        try {
            // The list entry is removed first, so the item object is at hand for the database
            // delete; a stale position throws here and is caught below.
            FractionData item = owner.popupState.history.remove(position);
            FractionDataHelper database = owner.popupState.database;
            
            if (database == null) {
                throw null;
            }
            try {
                database.dao.delete(item);
            } catch (SQLException e) {
                e.printStackTrace();
                // On a database failure the item is put back at its old index, keeping the list
                // and the table in step.
                owner.popupState.history.add(position, item);
            }
            
            owner.popupState.adapterHolder.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Placed outside the try, so the dialog also closes after any caught Exception.
        dialog.dismiss();
    }
}
