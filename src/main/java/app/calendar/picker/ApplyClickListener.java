/*
 * Restores a picker dialog to a captured mode and date, then closes it.
 */
package app.calendar.picker;

import android.view.View;

public class ApplyClickListener implements View.OnClickListener {
    public final LunarDatePickerDialog dialog;
    public final boolean useLunar;
    public final int month;
    public final int day;
    public final int year;

    public ApplyClickListener(LunarDatePickerDialog dialog, boolean useLunar, int year, int month, int day) {
        super();
        this.dialog = dialog;
        this.useLunar = useLunar;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onClick(View view) {
        // lunarMode is set before setDate because setDate reads it to decide how the wheels hold
        // the date.
        this.dialog.lunarMode = this.useLunar;
        this.dialog.setDate(this.year, this.month, this.day);
        this.dialog.dismiss();
    }
}
