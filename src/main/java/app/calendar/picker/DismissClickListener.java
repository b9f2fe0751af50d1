/*
 * Closes a picker dialog and then, when a dateSetListener is attached, hands it the dialog so it
 * can read the selected date through the dialog's getters.
 */
package app.calendar.picker;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final LunarDatePickerDialog dialog;

    public DismissClickListener(LunarDatePickerDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (this.dialog.dateSetListener != null) {
            this.dialog.dateSetListener.onDateSet(this.dialog);
        }
    }
}
