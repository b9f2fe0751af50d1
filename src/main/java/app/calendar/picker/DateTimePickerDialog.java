/*
 * Bottom-anchored dialog for picking a date, plus an hour and minute unless all-day, on scrolling
 * wheels that show either Gregorian or Chinese lunar dates. The constructor passes a Calendar to
 * init, which wires the buttons and calls setDate to fill the wheels; setDate runs again later to
 * reset the wheels to the stored fields. getYear, getMonth and getItemCount read the wheels back
 * as a Gregorian year, zero-based month and day, converting lunar picks through
 * LunarCalendar.toSolar. Wheel listeners keep the day list (and in lunar mode the month list)
 * consistent with the chosen year and month, and refresh the weekday label. Confirming writes the
 * fields and hands a Date to the listener.
 */
package app.calendar.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalridor.practice.supercalculatorjava.datepicker.WheelView;
import com.xmovlot.studentcomputers1.R;

import app.util.StringHelpers;
import app.util3.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog extends Dialog implements DialogInterface.OnCancelListener {

    public LinearLayout weekLayout;
    public TextView weekText;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public WheelView hourWheel;
    public WheelView minuteWheel;
    /**
     * True when hour or minute is negative; it hides the hour and minute wheels and makes a
     * confirmed pick land at 9:00.
     */
    public boolean allDay;
    /**
     * Last confirmed date: month is zero-based as in Calendar, and hour and minute are -1 for an
     * all-day pick; cancel and the negative button rebuild the wheels from these fields.
     */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int mode;
    /**
     * When true the wheels hold Gregorian values; when false the year, month and day wheels show
     * lunar values, and every read converts them to Gregorian.
     */
    public boolean solar;

    /**
     * May be null; the positive button builds and sends a Date only when it is set.
     */
    public OnDateSetListener listener;

    /**
     * Gets the confirmed date and time.
     */
    public interface OnDateSetListener {
        void onDateTimeSet(Date date);
    }

    /**
     * An all-day request passes -1 for hour and minute, which init turns back into the allDay
     * flag; otherwise hour and minute come from the calendar.
     */
    public DateTimePickerDialog(Context context, boolean solar, boolean allDay, Calendar calendar, boolean isLunar, int mode) {
        super(context);
        this.mode = mode;
        if (allDay) {
            init(solar, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), -1, -1,
                    isLunar);
        } else {
            init(solar, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), isLunar);
        }
    }

    /**
     * Stores the starting values, then inflates the layout and finds weekText before calling
     * setDate, because setDate and its listeners look up the wheels and write into that label.
     */
    public final void init(boolean solar, int year, int month, int day, int hour, int minute, boolean isLunar) {
        this.setCanceledOnTouchOutside(true);
        this.setOnCancelListener(this);
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.solar = solar;
        allDay = hour < 0 || minute < 0;
        // Android rejects a feature request once content has been added, so this has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.picker_date_time_allday_layout);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The live window attributes are edited so the dialog spans the full width and sits at the
        // bottom of the screen.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;

        TextView weekText1 = (TextView) findViewById(R.id.week_text1);
        TextView weekText2 = (TextView) findViewById(R.id.week_text2);
        // Only the third label is kept as a field; updateWeekText writes the weekday or the today
        // label into it.
        weekText = (TextView) findViewById(R.id.week_text3);
        TextView weekText4 = (TextView) findViewById(R.id.week_text4);
        TextView weekText5 = (TextView) findViewById(R.id.week_text5);
        weekLayout = (LinearLayout) findViewById(R.id.week_layout);

        ((TextView) findViewById(R.id.title)).setText("时间选择");
        weekText.setTextColor(getContext().getResources().getColor(R.color.main_text_color));
        weekLayout.setVisibility(View.VISIBLE);

        // Cancel path: the wheels are reset to the last confirmed fields so the next show starts
        // from them, and the listener is not called.
        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTimePickerDialog dialog = DateTimePickerDialog.this;
                dialog.allDay = dialog.hour < 0 || dialog.minute < 0;
                dialog.setDate(dialog.year, dialog.month, dialog.day, dialog.hour, dialog.minute);
                DateTimePickerDialog.this.dismiss();
            }
        });

        // Confirm path: the wheels are read back as Gregorian values into the fields, the dialog
        // closes, and only then does the listener get the Date.
        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTimePickerDialog dialog = DateTimePickerDialog.this;
                dialog.year = getYear();
                dialog.month = getMonth();
                // getItemCount returns the Gregorian day of month of the selection, not a count.
                dialog.day = getItemCount();
                // A hidden wheel stores -1, so the all-day state carries over to the next setDate.
                dialog.hour = hourWheel.getVisibility() == View.VISIBLE ? hourWheel.getCurrentItem() : -1;
                dialog.minute = minuteWheel.getVisibility() == View.VISIBLE ? minuteWheel.getCurrentItem() : -1;

                DateTimePickerDialog.this.dismiss();

                if (listener != null) {
                    Calendar picked = Calendar.getInstance();
                    // The six-field set below leaves the milliseconds from getInstance untouched,
                    // so they are cleared here to give a whole second.
                    picked.set(Calendar.MILLISECOND, 0);
                    if (allDay) {
                        // 全天事件默认为9点
                        picked.set(getYear(), getMonth(), getItemCount(), 9, 0, 0);
                    } else {
                        picked.set(getYear(), getMonth(), getItemCount(),
                                hourWheel.getVisibility() == View.VISIBLE ? hourWheel.getCurrentItem() : -1,
                                minuteWheel.getVisibility() == View.VISIBLE ? minuteWheel.getCurrentItem() : -1, 0);
                    }
                    listener.onDateTimeSet(picked.getTime());
                }
            }
        });

        setDate(year, month, day, hour, minute);
    }

    /**
     * Rebuilds every wheel for the given date; the arguments follow the field conventions
     * (zero-based month, -1 for no time). In lunar mode the Gregorian date is first turned into a
     * ChineseCalendar, and its lunar year, month and day choose the wheel positions.
     */
    public void setDate(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        ChineseCalendar cc = new ChineseCalendar(c);
        // One-based month numbers with 31 and with 30 days, held as strings so they can be matched
        // against String.valueOf of a month; February is the one month in neither list.
        final String[] months_big = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        final String[] months_little = new String[]{"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        // 年
        yearWheel = (WheelView) findViewById(R.id.year);
        // Wheel index i stands for year 1901 + i, e.g. 2024 sits at index 123; every read adds
        // 1901 back.
        StringHelpers.setWheelRange(1901, 2049, yearWheel);// 设置"年"的显示数据
        yearWheel.setCyclic(false);

        if (solar) {
            yearWheel.setCurrentItem(year - 1901);
        } else {
            yearWheel.setCurrentItem(cc.year - 1901);
        }
        // 月
        monthWheel = (WheelView) findViewById(R.id.month);
        if (solar) {
            StringHelpers.setWheelRange(1, 12, monthWheel);
            // month is zero-based, so it equals the index of its label on a 1 to 12 wheel.
            monthWheel.setCurrentItem(month);
        } else {
            // In a year with a leap month this list holds 13 entries.
            ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<>(buildMonthItems(cc.year));
            monthWheel.setAdapter(arrayWheelAdapter);
            int currentItem = cc.month - 1 + 1;
            // Positions after the leap month shift by one entry: with leap month 4, lunar month 6
            // gives currentItem 7 and so wheel index 6. By precedence this reads (a && b) ||
            // leapFlag.
            if (currentItem > ChineseCalendar.leapMonth(cc.year) && ChineseCalendar.leapMonth(cc.year) > 0 || ChineseCalendar.leapFlag) {
                currentItem += 1;
            }
            monthWheel.setCurrentItem(currentItem - 1);// 默认为当前月
        }

        monthWheel.setCyclic(true);
        // 日
        dayWheel = (WheelView) findViewById(R.id.day);
        dayWheel.setCyclic(true);
        if (solar) {
            // month + 1 of 2 (February) is in neither list, so it falls to the leap-year rule:
            // 2000 gets 29 days, 2023 gets 28.
            if (list_big.contains(String.valueOf(month + 1))) {
                StringHelpers.setWheelRange(1, 31, dayWheel);
            } else if (list_little.contains(String.valueOf(month + 1))) {
                StringHelpers.setWheelRange(1, 30, dayWheel);
            } else {
                // 闰年
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    StringHelpers.setWheelRange(1, 29, dayWheel);
                } else {
                    StringHelpers.setWheelRange(1, 28, dayWheel);
                }
            }
            dayWheel.setCurrentItem(day - 1);
        } else {
            // Built after the year and month wheels are positioned, because it reads their current
            // items.
            ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<>(buildDayItems(yearWheel.getCurrentItem() + 1901, monthWheel.getCurrentItem() + 1));
            dayWheel.setAdapter(arrayWheelAdapter);
            int currentItem = cc.day - 1;
            dayWheel.setCurrentItem(currentItem);
        }


        // Runs once all three date wheels exist, since it reads them.
        updateWeekText();
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.min);

        // The visibility set here is what the positive button later checks to choose between a
        // wheel value and -1.
        if (!allDay) {
            hourWheel.setVisibility(View.VISIBLE);
            minuteWheel.setVisibility(View.VISIBLE);
            yearWheel.setVisibility(View.VISIBLE);
            monthWheel.setVisibility(View.VISIBLE);
            // 时
            StringHelpers.setWheelRange(0, 23, hourWheel);// 设置"时"的显示数据
            hourWheel.setCyclic(true);// 可循环滚动
            hourWheel.setCurrentItem(hour);

            // 分
            StringHelpers.setWheelRange(0, 59, minuteWheel);// 设置"分"的显示数据
            minuteWheel.setCyclic(true);// 可循环滚动
            minuteWheel.setCurrentItem(minute);
        } else {
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
            yearWheel.setVisibility(View.VISIBLE);
            monthWheel.setVisibility(View.VISIBLE);
        }

        // On a year change the day range is recomputed: in solar mode only February depends on the
        // year, while in lunar mode both lists are rebuilt because the leap month and the month
        // lengths vary by year. Positions past the new end are then moved to the last entry.
        final OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + 1901;
                if (solar) {
                    if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        StringHelpers.setWheelRange(1, 31, dayWheel);
                    } else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        StringHelpers.setWheelRange(1, 30, dayWheel);
                    } else {
                        if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                            StringHelpers.setWheelRange(1, 29, dayWheel);
                        } else {
                            StringHelpers.setWheelRange(1, 28, dayWheel);
                        }
                    }
                } else {
                    monthWheel.setAdapter(new ArrayWheelAdapter<>(buildMonthItems(year_num)));
                    dayWheel.setAdapter(new ArrayWheelAdapter<>(buildDayItems(year_num, monthWheel.getCurrentItem() + 1)));
                }
                // E.g. leaving a 13-month lunar year at index 12 for a 12-month year moves the
                // month wheel to index 11.
                if (monthWheel.getCurrentItem() >= monthWheel.getAdapter().getItemCount()) {
                    monthWheel.setCurrentItem(monthWheel.getAdapter().getItemCount() - 1, true);
                }
                // E.g. 29 February (index 28) in a year changed to a non-leap one gives 28 items,
                // so the day moves to index 27.
                if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemCount()) {
                    dayWheel.setCurrentItem(dayWheel.getAdapter().getItemCount() - 1);
                }
                updateWeekText();
            }
        };

        // On a month change only the day list is rebuilt, using the year wheel for February in
        // solar mode and for the lunar month lengths otherwise.
        final OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (solar) {
                    if (list_big.contains(String.valueOf(month_num))) {
                        StringHelpers.setWheelRange(1, 31, dayWheel);
                    } else if (list_little.contains(String.valueOf(month_num))) {
                        StringHelpers.setWheelRange(1, 30, dayWheel);
                    } else {
                        if (((yearWheel.getCurrentItem() + 1901) % 4 == 0 && (yearWheel.getCurrentItem() + 1901) % 100 != 0)
                                || (yearWheel.getCurrentItem() + 1901) % 400 == 0) {
                            StringHelpers.setWheelRange(1, 29, dayWheel);
                        } else {
                            StringHelpers.setWheelRange(1, 28, dayWheel);
                        }
                    }
                } else {
                    dayWheel.setAdapter(new ArrayWheelAdapter<>(buildDayItems(yearWheel.getCurrentItem() + 1901, month_num)));
                }
                // E.g. moving from 31 January (index 30) to April gives 30 items, so the day wheel
                // moves to index 29.
                if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemCount()) {
                    dayWheel.setCurrentItem(dayWheel.getAdapter().getItemCount() - 1);
                }
                updateWeekText();
            }
        };
        final OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateWeekText();
            }
        };
        // setDate runs again on cancel and on the negative button; the listeners of the last run go first.
        yearWheel.changingListeners.clear();
        monthWheel.changingListeners.clear();
        dayWheel.changingListeners.clear();
        yearWheel.changingListeners.add(wheelListener_year);
        monthWheel.changingListeners.add(wheelListener_month);
        dayWheel.changingListeners.add(wheelListener_day);
        yearWheel.setIsScroll(true);
        monthWheel.setIsScroll(true);
        dayWheel.setIsScroll(true);
        hourWheel.setIsScroll(true);
        minuteWheel.setIsScroll(true);

        yearWheel.scroll(0);
        monthWheel.scroll(0);
        dayWheel.scroll(0);
        hourWheel.scroll(0);
        minuteWheel.scroll(0);

    }

    /**
     * Shows a fixed label when the picked date is today, otherwise the weekday.
     */
    public final void updateWeekText() {
        // Reading through getYear, getMonth and getItemCount means a lunar pick is compared as its
        // Gregorian date.
        int year = getYear();
        int month = getMonth();
        int day = getItemCount();
        Calendar now = Calendar.getInstance();
        Calendar instance = Calendar.getInstance();
        // Only the date fields are set and compared, so the current time of day left in this
        // Calendar does not matter.
        instance.set(year, month, day);
        if (instance.get(Calendar.YEAR) == now.get(Calendar.YEAR) && instance.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && instance.get(Calendar.DATE) == now.get(Calendar.DATE)) {
            weekText.setText("今天");
        } else {
            weekText.setText(DateUtils.weekdayName(instance));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on back or on a touch outside, which init enables; it resets the wheels just
        // like the negative button.
        allDay = hour < 0 || minute < 0;
        setDate(year, month, day, hour, minute);
        this.dismiss();
    }

    /**
     * Returns the Gregorian day of month of the selection. In lunar mode the month index is turned
     * back into a lunar month number: with leap month 4, index 4 becomes 5, then 4, then 16 (the
     * leap month), while index 5 becomes 5. The lunar date then goes through
     * LunarCalendar.toSolar, and element 2 of its result is taken as the day.
     */
    public int getItemCount() {
        if (solar) {
            return dayWheel.getCurrentItem() + 1;
        } else {
            int currentItem = monthWheel.getCurrentItem() + 1;
            int cm = ChineseCalendar.leapMonth(yearWheel.getCurrentItem() + 1901);
            if (cm > 0 && currentItem > cm) {
                currentItem -= 1;
                // 闰月以月份加12表示
                if (cm == currentItem) {
                    currentItem += 12;
                }
            }
            int d = dayWheel.getCurrentItem() + 1;
            return LunarCalendar.toSolar(yearWheel.getCurrentItem() + 1901, currentItem, d)[2];
        }
    }

    /**
     * Zero-based Gregorian month, ready for Calendar.set; lunar mode uses the same index mapping
     * as getItemCount and subtracts 1 from element 1 of the toSolar result.
     */
    public int getMonth() {
        if (solar) {
            return monthWheel.getCurrentItem();
        } else {
            int currentItem = monthWheel.getCurrentItem() + 1;
            int cm = ChineseCalendar.leapMonth(yearWheel.getCurrentItem() + 1901);
            if (cm > 0 && currentItem > cm) {
                currentItem -= 1;
                if (cm == currentItem) {
                    currentItem += 12;
                }
            }
            int d = dayWheel.getCurrentItem() + 1;
            return LunarCalendar.toSolar(yearWheel.getCurrentItem() + 1901, currentItem, d)[1] - 1;
        }
    }

    /**
     * In lunar mode the year comes from element 0 of the conversion rather than from the wheel,
     * because the last lunar months of a year can fall in the next Gregorian year.
     */
    public int getYear() {
        if (solar) {
            return yearWheel.getCurrentItem() + 1901;
        } else {
            int currentItem = monthWheel.getCurrentItem() + 1;
            int cm = ChineseCalendar.leapMonth(yearWheel.getCurrentItem() + 1901);
            if (cm > 0 && currentItem > cm) {
                currentItem -= 1;
                if (cm == currentItem) {
                    currentItem += 12;
                }
            }
            int d = dayWheel.getCurrentItem() + 1;
            return LunarCalendar.toSolar(yearWheel.getCurrentItem() + 1901, currentItem, d)[0];
        }
    }

    /**
     * month is the one-based wheel position, which counts the leap entry. With leap month 4,
     * position 5 is the leap month and uses leapMonthDays; positions from 6 on step back one to
     * reach the lunar month number, e.g. 6 gives monthDays(year, 5). Without a leap month the
     * position is the month itself.
     */
    public final String[] buildDayItems(int year, int month) {
        ArrayList<String> items = new ArrayList<>();
        int cm = ChineseCalendar.leapMonth(year);
        int numDays;
        if (cm != 0 && month == cm + 1) {
            numDays = ChineseCalendar.leapMonthDays(year);
        } else {
            if (cm != 0 && month > cm) {
                month -= 1;
            }
            numDays = ChineseCalendar.monthDays(year, month);
        }
        for (int i = 1; i <= numDays; i++) {
            items.add(ChineseCalendar.dayName(i));
        }
        String[] data = new String[items.size()];
        items.toArray(data);
        return data;
    }

    /**
     * Lists the twelve month names, inserting the leap month's name right after its ordinary
     * month, which gives 13 entries in a leap year; every 月 is removed from the names.
     */
    public final String[] buildMonthItems(int year) {
        ArrayList<String> items = new ArrayList<>();
        int cm = ChineseCalendar.leapMonth(year);
        for (int i = 1; i <= 12; i++) {
            String name = ChineseCalendar.monthName(i, false).replaceAll("月", "");
            items.add(name);
            if (i == cm) {
                name = ChineseCalendar.monthName(i, true).replaceAll("月", "");
                items.add(name);
            }
        }
        String[] data = new String[items.size()];
        items.toArray(data);
        return data;
    }
}
