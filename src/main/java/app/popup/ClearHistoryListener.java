/*
 * Handles the clear-history button of the fraction history popup. With no history it only shows a
 * toast; otherwise it opens a confirmation dialog. The dialog's confirm button wipes the
 * fractionData table and the popup's shared list, refreshes the adapter and closes the popup. All
 * state comes from the HistoryPopupHelper, whose context must be an Activity.
 */
package app.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import app.data.dao.FractionDataHelper;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.fragment.FractionFragment.HistoryCallback;
import com.xmovlot.studentcomputers1.R;

import java.sql.SQLException;

public class ClearHistoryListener implements View.OnClickListener {
    
    public final HistoryPopupHelper popupState;
    public final FractionHistoryHost listener;
    
    public ClearHistoryListener(HistoryPopupHelper popupState, FractionHistoryHost listener) {
        this.popupState = popupState;
        this.listener = listener;
    }
    
    @Override
    public void onClick(View view) {
        // A null list and an empty list both count as no history, so no dialog is built.
        if (popupState.history == null || popupState.history.size() == 0) {
            new ToastHelper().showToast(popupState.context, "暂无历史记录", 1);
            return;
        }
        
        AlertDialog.Builder builder =
                new AlertDialog.Builder(popupState.context, R.style.dialogActivityTheme);
        // The cast requires the popup's context to be an Activity; any other Context throws
        // ClassCastException here.
        View dialogView = ((Activity) popupState.context).getLayoutInflater()
                .inflate(R.layout.history_clear_layout, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        
        dialogView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Restores the activity window from the popup's dimming first, so it is undone
                    // even if a later step fails.
                    popupState.setWindowAlpha(1.0f);
                    
                    if (popupState.database != null) {
                        try {
                            FractionDataHelper helper = popupState.database;
                            // Deletes every row, then resets the table's AUTOINCREMENT counter in
                            // SQLite's sqlite_sequence table; a SQLException is only printed, and
                            // the in-memory list is still cleared below.
                            helper.dao.executeRaw("delete from fractionData");
                            helper.dao.executeRaw(
                                    "update sqlite_sequence SET seq = 0 where name ='fractionData'");
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    popupState.history.clear();
                    popupState.adapterHolder.notifyDataSetChanged();
                    
                    if ((HistoryCallback) listener == null) {
                        throw null;
                    }
                    
                    popupState.popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        
        dialogView.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        dialog.show();
    }
}
