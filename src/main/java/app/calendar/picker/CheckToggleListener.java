/*
 * Flips a picker dialog between its two wheel modes while keeping the selected date, and swaps the
 * check box image to match.
 */
package app.calendar.picker;

import android.view.View;
import android.widget.ImageView;

import com.xmovlot.studentcomputers1.R;

public class CheckToggleListener implements View.OnClickListener {
    public final LunarDatePickerDialog dialog;

    public CheckToggleListener(LunarDatePickerDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The date is read before lunarMode flips because the getters interpret wheel positions by
        // the current mode. setDate then rebuilds the wheels for the new mode from these values,
        // including the zero-based month.
        int year = this.dialog.getSelectedYear();
        int month = this.dialog.getSelectedMonth();
        int day = this.dialog.getSelectedDay();
        this.dialog.lunarMode = !this.dialog.lunarMode;
        ImageView imageView = (ImageView) view.findViewById(R.id.box);
        if (this.dialog.lunarMode) {
            imageView.setImageResource(R.drawable.picker_box);
        } else {
            imageView.setImageResource(R.drawable.picker_box_checked);
        }
        this.dialog.setDate(year, month, day);
    }
}
