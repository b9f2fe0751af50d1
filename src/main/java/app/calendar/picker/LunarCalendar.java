package app.calendar.picker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Turns lunar dates back into solar ones.
 */
public class LunarCalendar {

    /**
     * The solar date of a lunar date, as {year, month 1-12, day}. month is 1-12, or month + 12
     * for the year's leap month.
     */
    public static int[] toSolar(int year, int month, int day) {
        long offset = 0;
        for (int y = 1900; y < year; y++) {
            offset += ChineseCalendar.yearDays(y);
        }
        boolean leap = month > 12;
        int target = leap ? month - 12 : month;
        int leapMonth = ChineseCalendar.leapMonth(year);
        for (int m = 1; m < target; m++) {
            offset += ChineseCalendar.monthDays(year, m);
            if (m == leapMonth) {
                offset += ChineseCalendar.leapMonthDays(year);
            }
        }
        if (leap) {
            offset += ChineseCalendar.monthDays(year, target);
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis((ChineseCalendar.BASE_DAY + offset + day - 1) * 86400000L);
        return new int[]{utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH)};
    }
}
