/*
 * Handles the confirm button of a picker dialog. It can refuse a future date. Otherwise it closes
 * the dialog and writes the selected date and mode into the fields reached through the callback,
 * filling two text views with a formatted date and a lunar string.
 */
package app.calendar.picker;

import android.view.View;

import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment.DateCallback;

import java.util.Calendar;

public class ConfirmClickListener implements View.OnClickListener {
    public final LunarDatePickerDialog dialog;

    public ConfirmClickListener(LunarDatePickerDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // When rejectFuture is set, a date later than now shows a toast and returns with the
        // dialog still open. The selected date has hour and minute 0, so picking today at 10:30
        // compares 00:00 against 10:30 and passes.
        if (this.dialog.rejectFuture) {
            Calendar today = Calendar.getInstance();
            if (this.dialog.getSelectedDate().getTimeInMillis() > today.getTimeInMillis()) {
                new ToastHelper().showToast(this.dialog.getContext(), "选择日期不能超过今天", 0);
                return;
            } else {
                this.dialog.dismiss();
            }
        } else {
            this.dialog.dismiss();
        }
        // Runs only once the dialog was dismissed above. The cast throws ClassCastException
        // for any other DateViewCallback implementation.
        if (this.dialog.callback != null) {
            DateCallback callback = (DateCallback) this.dialog.callback;
            callback.this$0.pickerCalendar = this.dialog.getSelectedDate();
            callback.this$0.showTime = this.dialog.lunarMode;
            String lunarDate = new ChineseCalendar(callback.this$0.pickerCalendar).toLunarString();
            // showTime takes the dialog's lunarMode. When it is true, the first view gets
            // beginPrefix with the formatted date and dateTvEndTime gets endPrefix with the lunar
            // string; otherwise the two are swapped, prefixes included.
            if (callback.this$0.showTime) {
                callback.val$a.setText(com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment.beginPrefix + callback.this$0.dateFormat.format(callback.this$0.pickerCalendar.getTime()));
                callback.this$0.dateTvEndTime.setText(com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment.endPrefix + lunarDate);
                return;
            }
            callback.val$a.setText(com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment.endPrefix + lunarDate);
            callback.this$0.dateTvEndTime.setText(com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment.beginPrefix + callback.this$0.dateFormat.format(callback.this$0.pickerCalendar.getTime()));
        }
    }
}
