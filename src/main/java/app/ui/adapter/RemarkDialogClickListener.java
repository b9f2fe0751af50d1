/*
 * Opens a dialog to edit the remark of a history entry when its remark area is tapped. The edit
 * box starts with the entry's current link text. Its save, cancel and delete buttons are handled
 * by separate listeners that each receive the activity, the dialog and, where they need it, the
 * entry. The soft keyboard is requested by ShowKeyboardTask, posted on a Handler to run 300 ms
 * after show(), once the dialog is on screen.
 */
package app.ui.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.calendar.model.TextMessage;
import app.latex.view.FormulaDialog;
import app.ui.ClearItemClickListener;
import app.ui.HistoryDismissClickListener;
import app.ui.HistoryFuncSaveClickListener;
import app.ui.ShowKeyboardTask;

import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;
import com.xmovlot.studentcomputers1.R;

public class RemarkDialogClickListener implements View.OnClickListener {
    public final HistoryAdapter outer;
    public final TextMessage item;

    public RemarkDialogClickListener(HistoryAdapter outer, TextMessage item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HistoryAdapter.HistoryListener listener = outer.listener;
        // The adapter's listener must be the HistoryActivity, because it serves as both the
        // dialog's context and the target of the button listeners.
        HistoryActivity activity = (HistoryActivity) listener;
        // A null entry opens no dialog.
        if (item != null) {
            // 备注编辑对话框
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.remark_dialog_layout, null);
            FormulaDialog dialog = new FormulaDialog(activity, R.style.customAlertDialog);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);
            EditText editText = (EditText) dialogView.findViewById(R.id.edit);
            editText.setText(item.link);
            editText.setFocusable(true);
            ((Button) dialogView.findViewById(R.id.positiveButton))
                    .setOnClickListener(new HistoryFuncSaveClickListener(activity, editText, item, dialog));
            ((Button) dialogView.findViewById(R.id.negativeButton))
                    .setOnClickListener(new HistoryDismissClickListener(activity, dialog));
            ((Button) dialogView.findViewById(R.id.deleteButton))
                    .setOnClickListener(new ClearItemClickListener(activity, item, dialog));
            dialog.show();
            new Handler().postDelayed(new ShowKeyboardTask(activity, editText), 300L);
        }
    }
}
