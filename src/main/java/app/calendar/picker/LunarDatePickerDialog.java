/*
 * Shows a dialog with year, month and day wheels that work in two modes chosen by lunarMode. When
 * lunarMode is true, the wheels hold a year, a zero-based month and a day directly, with Gregorian
 * month lengths. When it is false, they list Chinese-calendar month and day names, and each getter
 * converts the wheel positions to a solar date through LunarCalendar.toSolar. setDate builds all
 * three wheels and wires their change listeners, so it must run before any getter or updateLabels.
 * The click listener classes call back into setDate, the getters and dismiss.
 */
package app.calendar.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.StringHelpers;
import app.util3.DateUtils;

import com.zalridor.practice.supercalculatorjava.datepicker.WheelView;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LunarDatePickerDialog extends Dialog {
    public OnDateSetListener dateSetListener;
    /**
     * ConfirmClickListener casts this to its fragment callback type before writing the picked date
     * into it.
     */
    public DateViewCallback callback;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public boolean lunarMode;
    public boolean deadlineMode;
    /**
     * When true, ConfirmClickListener refuses dates after the current moment.
     */
    public boolean rejectFuture;
    /**
     * leapEnabled is fixed at construction and decides whether leap months count at all.
     * leapMonthsOn starts true and decides whether the leap month gets its own wheel entry. The
     * getters apply the leap shift only when both are true.
     */
    public final boolean leapEnabled;
    public boolean leapMonthsOn;
    public TextView todayLabel;
    public TextView dayMinus1Label;
    public TextView dayMinus2Label;
    public TextView dayPlus1Label;
    public TextView dayPlus2Label;
    public int weekStart;

    public LunarDatePickerDialog(Context context, boolean useLeap, boolean useLunar, int year, int month, int day, int weekStart, boolean... flags) {
        super(context);
        this.leapMonthsOn = true;
        this.deadlineMode = false;
        this.leapEnabled = useLeap;
        this.weekStart = weekStart;
        this.lunarMode = useLunar;
        this.requestWindowFeature(1);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.picker_date_layout);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Width -1 and height -2 are the LayoutParams values MATCH_PARENT and WRAP_CONTENT.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = -1;
        params.height = -2;
        params.gravity = Gravity.BOTTOM;
        // These five labels show weekdays from two days before to two days after the selection;
        // updateLabels fills them.
        this.dayMinus2Label = (TextView) this.findViewById(R.id.week_text1);
        this.dayMinus1Label = (TextView) this.findViewById(R.id.week_text2);
        this.todayLabel = (TextView) this.findViewById(R.id.week_text3);
        this.dayPlus1Label = (TextView) this.findViewById(R.id.week_text4);
        this.dayPlus2Label = (TextView) this.findViewById(R.id.week_text5);
        // In deadline mode, the deadline row closes the dialog and reports through
        // dateSetListener, and the lunar row is hidden. Otherwise, the lunar row toggles the mode
        // and the deadline row is hidden.
        if (this.deadlineMode) {
            ViewGroup deadlineLayout = (ViewGroup) this.findViewById(R.id.dead_line_select_layout);
            deadlineLayout.setOnClickListener(new DismissClickListener(this));
            ViewGroup lunarLayout = (ViewGroup) this.findViewById(R.id.lunar_select_layout);
            lunarLayout.setVisibility(View.GONE);
        } else {
            ViewGroup lunarLayout2 = (ViewGroup) this.findViewById(R.id.lunar_select_layout);
            ImageView checkBox = (ImageView) lunarLayout2.findViewById(R.id.box);
            // The box image reflects the starting mode; CheckToggleListener swaps it the same way
            // on each click.
            if (useLunar) {
                checkBox.setImageResource(R.drawable.picker_box);
            } else {
                checkBox.setImageResource(R.drawable.picker_box_checked);
            }
            lunarLayout2.setOnClickListener(new CheckToggleListener(this));
            ViewGroup deadline2 = (ViewGroup) this.findViewById(R.id.dead_line_select_layout);
            deadline2.setVisibility(View.GONE);
        }
        View negativeButton = this.findViewById(R.id.negative_button);
        // Cancel restores the mode and date passed to this constructor, not the ones the user
        // scrolled to.
        negativeButton.setOnClickListener(new ApplyClickListener(this, useLunar, year, month, day));
        View positiveButton = this.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new ConfirmClickListener(this));
        // setDate assigns the three wheel fields, so nothing that reads the wheels may run before
        // this line.
        this.setDate(year, month, day);
        View yearContainer = this.findViewById(R.id.year_select_layout);
        yearContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the day of month of the selection: the wheel position plus one in lunarMode,
     * otherwise the day part of the converted solar date.
     */
    public int getSelectedDay() {
        if (this.lunarMode) {
            return this.dayWheel.getCurrentItem() + 1;
        } else {
            int adjustedMonth = this.monthWheel.getCurrentItem() + 1;
            if (this.leapMonthsOn && this.leapEnabled) {
                // Wheel positions after the leap month are shifted by one; the leap month itself is encoded as month + 12.
                int leap = ChineseCalendar.leapMonth(this.yearWheel.getCurrentItem() + 1901);
                // With leap month 4, the wheel reads 1, 2, 3, 4, leap 4, 5 and so on. Position 4
                // gives 5, drops to 4 and becomes 16 for leap 4; position 5 gives 6 and drops to
                // 5. A leap value of 0 skips the shift.
                if (leap > 0 && adjustedMonth > leap) {
                    --adjustedMonth;
                    if (adjustedMonth == leap) {
                        adjustedMonth += 12;
                    }
                }
            }
            // Position 0 of the year wheel stands for 1901, matching the range set in setDate. The
            // returned array is read here as year, one-based month and day.
            int[] lineDate = LunarCalendar.toSolar(this.yearWheel.getCurrentItem() + 1901, adjustedMonth, this.dayWheel.getCurrentItem() + 1);
            return lineDate[2];
        }
    }

    /**
     * Lists day names for the month at one-based wheel position month, where the leap month counts
     * as its own entry. With leap month 4, position 5 is the leap month and uses leapMonthDays,
     * while position 6 is ordinary month 5. With leapEnabled false, every year is treated as
     * having no leap month.
     */
    public final String[] buildDayNames(int year, int month) {
        ArrayList dayNames = new ArrayList();
        int leapMonth = ChineseCalendar.leapMonth(year);
        if (!this.leapEnabled) {
            leapMonth = 0;
        }
        int count;
        if (this.leapMonthsOn && leapMonth != 0 && month == leapMonth + 1) {
            count = ChineseCalendar.leapMonthDays(year);
        } else {
            int realMonth = month;
            if (leapMonth != 0 && month > leapMonth) {
                realMonth = month - 1;
            }
            count = ChineseCalendar.monthDays(year, realMonth);
        }
        for (int day = 1; day <= count; ++day) {
            dayNames.add(ChineseCalendar.dayName(day));
        }
        String[] result = new String[dayNames.size()];
        dayNames.toArray(result);
        return result;
    }

    /**
     * Returns 12 names, or 13 when leap months are enabled and shown in a year that has one. The
     * leap name sits right after its ordinary month, so leap month 4 lands at index 4.
     */
    public final String[] buildMonthNames(int year) {
        ArrayList monthNames = new ArrayList();
        int leapMonth = ChineseCalendar.leapMonth(year);
        if (!this.leapEnabled) {
            leapMonth = 0;
        }
        for (int month = 1; month <= 12; ++month) {
            monthNames.add(ChineseCalendar.monthName(month, false));
            if (!this.leapMonthsOn || month != leapMonth) continue;
            monthNames.add(ChineseCalendar.monthName(month, true));
        }
        String[] result = new String[monthNames.size()];
        monthNames.toArray(result);
        return result;
    }

    /**
     * Returns a zero-based month, as Calendar expects: the wheel position in lunarMode, otherwise
     * the converted one-based month minus one.
     */
    public int getSelectedMonth() {
        if (this.lunarMode) {
            return this.monthWheel.getCurrentItem();
        } else {
            int adjusted = this.monthWheel.getCurrentItem() + 1;
            if (this.leapMonthsOn && this.leapEnabled) {
                int leap = ChineseCalendar.leapMonth(this.yearWheel.getCurrentItem() + 1901);
                if (leap > 0 && adjusted > leap) {
                    --adjusted;
                    if (adjusted == leap) {
                        adjusted += 12;
                    }
                }
            }
            int[] lineDate = LunarCalendar.toSolar(this.yearWheel.getCurrentItem() + 1901, adjusted, this.dayWheel.getCurrentItem() + 1);
            return lineDate[1] - 1;
        }
    }

    /**
     * Hour and minute are set to 0, but seconds and milliseconds keep the values of now. Outside
     * lunarMode, each of the three getters runs its own toSolar conversion of the same wheel
     * positions.
     */
    public Calendar getSelectedDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(this.getSelectedYear(), this.getSelectedMonth(), this.getSelectedDay(), 0, 0);
        return cal;
    }

    /**
     * In lunarMode, the year is the wheel position plus 1901. Otherwise it is the year part of the
     * converted solar date, which need not equal the wheel's year.
     */
    public int getSelectedYear() {
        if (this.lunarMode) {
            return this.yearWheel.getCurrentItem() + 1901;
        } else {
            int adjustedMonth = this.monthWheel.getCurrentItem() + 1;
            if (this.leapMonthsOn && this.leapEnabled) {
                int leap = ChineseCalendar.leapMonth(this.yearWheel.getCurrentItem() + 1901);
                if (leap > 0 && adjustedMonth > leap) {
                    --adjustedMonth;
                    if (adjustedMonth == leap) {
                        adjustedMonth += 12;
                    }
                }
            }
            int[] lineDate = LunarCalendar.toSolar(this.yearWheel.getCurrentItem() + 1901, adjustedMonth, this.dayWheel.getCurrentItem() + 1);
            return lineDate[0];
        }
    }

    /**
     * Takes a year, a zero-based month and a day, as Calendar.set does, and rebuilds all three
     * wheels around them before replacing their change listeners. In lunarMode, the values go onto
     * the wheels directly. Otherwise the date is converted through ChineseCalendar, and the wheels
     * take its year, month and day.
     */
    public void setDate(int year, int month, int day) {
        Calendar calIsBigMonth = Calendar.getInstance();
        calIsBigMonth.set(year, month, day);
        ChineseCalendar cal = new ChineseCalendar(calIsBigMonth);
        // These are Gregorian month lengths keyed by one-based month text. The only month in
        // neither list is February, which gets 29 or 28 days by the leap-year rule below.
        String[] month31 = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] month30 = new String[]{"4", "6", "9", "11"};
        final List<String> list31 = Arrays.asList(month31);
        final List<String> list30 = Arrays.asList(month30);

        this.yearWheel = (WheelView) this.findViewById(R.id.year);
        if (!this.leapEnabled) {
            this.yearWheel.setVisibility(View.GONE);
        } else {
            this.yearWheel.setVisibility(View.VISIBLE);
        }
        // Range 1901 to 2048 means position p stands for year p + 1901, the offset every getter
        // uses.
        StringHelpers.setWheelRange(1901, 2048, this.yearWheel);
        this.yearWheel.setCyclic(false);
        if (this.lunarMode) {
            this.yearWheel.setCurrentItem(year - 1901);
        } else {
            this.yearWheel.setCurrentItem(cal.year - 1901);
        }

        this.monthWheel = (WheelView) this.findViewById(R.id.month);
        if (this.lunarMode) {
            StringHelpers.setWheelRange(1, 12, this.monthWheel);
            // month is zero-based and the wheel starts at 1, so position equals month: month 0
            // selects 1.
            this.monthWheel.setCurrentItem(month);
        } else {
            this.monthWheel.setAdapter(new app.calendar.picker.ArrayWheelAdapter<>(this.buildMonthNames(cal.year)));
            // cal.month - 1 + 1 is simply cal.month, one-based. Since && binds tighter than ||,
            // the shift applies when the month lies after a leap month or ChineseCalendar.leapFlag
            // is set, and only while leapEnabled and leapMonthsOn both hold. Leap month 4 with
            // month 6 gives cur 7, which is position 6, the seventh entry: 1, 2, 3, 4, leap 4, 5,
            // 6.
            int cur = cal.month - 1 + 1;
            if (this.leapEnabled && this.leapMonthsOn && (cur > ChineseCalendar.leapMonth(cal.year) && ChineseCalendar.leapMonth(cal.year) > 0 || ChineseCalendar.leapFlag)) {
                ++cur;
            }
            this.monthWheel.setCurrentItem(cur - 1);
        }
        this.monthWheel.setCyclic(true);

        this.dayWheel = (WheelView) this.findViewById(R.id.day);
        this.dayWheel.setCyclic(true);
        if (this.lunarMode) {
            if (list31.contains(String.valueOf(month + 1))) {
                StringHelpers.setWheelRange(1, 31, this.dayWheel);
            } else if (list30.contains(String.valueOf(month + 1))) {
                StringHelpers.setWheelRange(1, 30, this.dayWheel);
            } else if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
                StringHelpers.setWheelRange(1, 29, this.dayWheel);
            } else {
                StringHelpers.setWheelRange(1, 28, this.dayWheel);
            }
            this.dayWheel.setCurrentItem(day - 1);
        } else {
            // This is built after the month wheel so that it uses the position just chosen there.
            this.dayWheel.setAdapter(new app.calendar.picker.ArrayWheelAdapter<>(this.buildDayNames(this.yearWheel.getCurrentItem() + 1901, this.monthWheel.getCurrentItem() + 1)));
            this.dayWheel.setCurrentItem(cal.day - 1);
        }
        this.yearWheel.scroll(0);
        this.monthWheel.scroll(0);
        this.dayWheel.scroll(0);
        // The labels need all three wheels set, so they update last.
        LunarDatePickerDialog.this.updateLabels();
        // On a year change, this resizes the day list in lunarMode, or rebuilds the month and day
        // name lists for the new year otherwise. It then pulls the month and day positions back
        // inside the new lists. For example, position 12 of a 13-month year becomes 11 in a
        // 12-month year, and day position 29 becomes 28 when the month shrinks to 29 days.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year = newValue + 1901;
                if (LunarDatePickerDialog.this.lunarMode) {
                    if (list31.contains(String.valueOf(LunarDatePickerDialog.this.monthWheel.getCurrentItem() + 1))) {
                        StringHelpers.setWheelRange(1, 31, LunarDatePickerDialog.this.dayWheel);
                    } else if (list30.contains(String.valueOf(LunarDatePickerDialog.this.monthWheel.getCurrentItem() + 1))) {
                        StringHelpers.setWheelRange(1, 30, LunarDatePickerDialog.this.dayWheel);
                    } else if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
                        StringHelpers.setWheelRange(1, 29, LunarDatePickerDialog.this.dayWheel);
                    } else {
                        StringHelpers.setWheelRange(1, 28, LunarDatePickerDialog.this.dayWheel);
                    }
                } else {
                    // The month list is rebuilt before the day list because the day names read the
                    // month wheel position.
                    LunarDatePickerDialog.this.monthWheel.setAdapter(new app.calendar.picker.ArrayWheelAdapter<>(LunarDatePickerDialog.this.buildMonthNames(year)));
                    LunarDatePickerDialog.this.dayWheel.setAdapter(new app.calendar.picker.ArrayWheelAdapter<>(LunarDatePickerDialog.this.buildDayNames(year, LunarDatePickerDialog.this.monthWheel.getCurrentItem() + 1)));
                }
                if (LunarDatePickerDialog.this.monthWheel.getCurrentItem() >= LunarDatePickerDialog.this.monthWheel.getAdapter().getItemCount()) {
                    LunarDatePickerDialog.this.monthWheel.setCurrentItem(LunarDatePickerDialog.this.monthWheel.getAdapter().getItemCount() - 1, true);
                }
                if (LunarDatePickerDialog.this.dayWheel.getCurrentItem() >= LunarDatePickerDialog.this.dayWheel.getAdapter().getItemCount()) {
                    LunarDatePickerDialog.this.dayWheel.setCurrentItem(LunarDatePickerDialog.this.dayWheel.getAdapter().getItemCount() - 1, true);
                }
                LunarDatePickerDialog.this.updateLabels();
            }
        };
        // setDate runs again on each toggle and cancel; the listeners of the last run go first.
        this.yearWheel.changingListeners.clear();
        this.monthWheel.changingListeners.clear();
        this.dayWheel.changingListeners.clear();
        this.yearWheel.changingListeners.add(listener);
        // On a month change, this resizes the day list for the new month and clamps the day
        // position, so day 31 moved into a 30-day month lands on 30.
        OnWheelChangedListener listener2 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month = newValue + 1;
                if (LunarDatePickerDialog.this.lunarMode) {
                    if (list31.contains(String.valueOf(month))) {
                        StringHelpers.setWheelRange(1, 31, LunarDatePickerDialog.this.dayWheel);
                    } else if (list30.contains(String.valueOf(month))) {
                        StringHelpers.setWheelRange(1, 30, LunarDatePickerDialog.this.dayWheel);
                    } else if ((LunarDatePickerDialog.this.yearWheel.getCurrentItem() + 1901) % 4 == 0 && (LunarDatePickerDialog.this.yearWheel.getCurrentItem() + 1901) % 100 != 0 || (LunarDatePickerDialog.this.yearWheel.getCurrentItem() + 1901) % 400 == 0) {
                        StringHelpers.setWheelRange(1, 29, LunarDatePickerDialog.this.dayWheel);
                    } else {
                        StringHelpers.setWheelRange(1, 28, LunarDatePickerDialog.this.dayWheel);
                    }
                } else {
                    LunarDatePickerDialog.this.dayWheel.setAdapter(new app.calendar.picker.ArrayWheelAdapter<>(LunarDatePickerDialog.this.buildDayNames(LunarDatePickerDialog.this.yearWheel.getCurrentItem() + 1901, month)));
                }
                if (LunarDatePickerDialog.this.dayWheel.getCurrentItem() >= LunarDatePickerDialog.this.dayWheel.getAdapter().getItemCount()) {
                    LunarDatePickerDialog.this.dayWheel.setCurrentItem(LunarDatePickerDialog.this.dayWheel.getAdapter().getItemCount() - 1, true);
                }
                LunarDatePickerDialog.this.updateLabels();
            }
        };
        this.monthWheel.changingListeners.add(listener2);

        // Day changes alter only the weekday labels.
        OnWheelChangedListener listener3 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                LunarDatePickerDialog.this.updateLabels();
            }
        };
        this.dayWheel.changingListeners.add(listener3);
    }

    /**
     * The middle label shows a fixed text when the selection is today and its weekday name
     * otherwise. The four side labels show the weekdays one and two days before and after it.
     */
    public final void updateLabels() {
        int year = LunarDatePickerDialog.this.getSelectedYear();
        int month = LunarDatePickerDialog.this.getSelectedMonth();
        int day = LunarDatePickerDialog.this.getSelectedDay();
        Calendar today = Calendar.getInstance();
        Calendar selected = Calendar.getInstance();
        selected.set(year, month, day);
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, so only the date is
        // compared, not the time.
        if (selected.get(1) == today.get(1) && selected.get(2) == today.get(2) && selected.get(5) == today.get(5)) {
            LunarDatePickerDialog.this.todayLabel.setText("今天");
        } else {
            LunarDatePickerDialog.this.todayLabel.setText(DateUtils.weekdayName(selected));
        }
        // Each side works on its own clone, so two add calls step one, then two days away without
        // changing selected. Calendar.add carries across months, so from March 1 the labels show
        // February 28 or 29 and then February 27 or 28.
        Calendar calendar = (Calendar) selected.clone();
        calendar.add(5, -1);
        LunarDatePickerDialog.this.dayMinus1Label.setText(DateUtils.weekdayName(calendar));
        calendar.add(5, -1);
        LunarDatePickerDialog.this.dayMinus2Label.setText(DateUtils.weekdayName(calendar));
        Calendar calendar2 = (Calendar) selected.clone();
        calendar2.add(5, 1);
        LunarDatePickerDialog.this.dayPlus1Label.setText(DateUtils.weekdayName(calendar2));
        calendar2.add(5, 1);
        LunarDatePickerDialog.this.dayPlus2Label.setText(DateUtils.weekdayName(calendar2));
    }

    /**
     * This is an empty marker type; ConfirmClickListener casts a non-null callback to its concrete
     * fragment type.
     */
    public interface DateViewCallback {
    }

    /**
     * DismissClickListener calls this after dismissing, passing the dialog so the listener can
     * read its getters.
     */
    public static interface OnDateSetListener {
        void onDateSet(LunarDatePickerDialog dialog);
    }
}
