/*
 * Calendar helpers for date arithmetic. describeInterval orders the two dates and can optionally
 * count the end day. It fills a DateDiffResult with the gap as days, minutes, hours and minutes,
 * years-months-days, months-days, weeks-days and workdays, each formatted by StringHelpers with a
 * sign prefix and a Chinese unit word. weekdayName maps a Calendar to a short Chinese weekday
 * name, Sunday first, and isSameDay tests a date against today.
 */
package app.util3;

import app.calc.engine.DateDiffResult;
import app.util.StringHelpers;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    static {
        Calendar.getInstance();
    }

    public static DateDiffResult describeInterval(Date startDate, Date endDate, boolean inclusive) {
        Calendar calendarForward = Calendar.getInstance();
        Calendar calendarBackward = Calendar.getInstance();

        // calendarForward ends up holding the earlier point and calendarBackward the later one. In
        // the negative branch, when inclusive is false, both ends shift by one day, so the span
        // stays the same; when inclusive is true, only the later end moves ahead by one day.
        long diffMillis = endDate.getTime() - startDate.getTime();
        String signPrefix;
        if (diffMillis >= 0) {
            calendarForward.setTime(startDate);
            calendarBackward.setTime(endDate);
            if (inclusive) calendarBackward.add(Calendar.DATE, 1);
            signPrefix = "";
        } else {
            calendarForward.setTime(endDate);
            if (!inclusive) calendarForward.add(Calendar.DATE, 1);
            calendarBackward.setTime(startDate);
            calendarBackward.add(Calendar.DATE, 1);
            signPrefix = "-";
        }

        // Snapshot of the later end, taken before the month borrow below moves calendarBackward;
        // it supplies the end weekday for the workday count.
        Calendar endCalendarCopy = (Calendar) calendarBackward.clone();
        DateDiffResult result = new DateDiffResult();
        Calendar startCal = (Calendar) calendarForward.clone();
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        Calendar endCal = (Calendar) calendarBackward.clone();
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        // Both ends are cut to midnight and the millisecond gap is rounded, so a 23- or 25-hour
        // day across a clock change still counts as one day.
        int dayDiff = (int) Math.round((endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 86400000.0);

        String dayStr = dayDiff == 0 ? dayDiff + "天" : StringHelpers.joinWithInt(signPrefix, dayDiff, "天");
        result.days = dayStr;

        // Hours and minutes use the raw instants, not the inclusive-shifted calendars. For a gap
        // of -90 minutes, hours is -1 and the remainder is -30, which are printed as 1 and 30
        // after the minus prefix.
        long diff = endDate.getTime() - startDate.getTime();
        int hours = (int)(diff / 3600000);
        int remainingMins = (int)((diff % 3600000) / 60000);
        int totalMins = (int)(diff / 60000);
        int posMins = remainingMins < 0 ? -remainingMins : remainingMins;
        int posHours = hours < 0 ? -hours : hours;

        String totalMinStr = StringHelpers.joinWithInt(signPrefix, totalMins < 0 ? -totalMins : totalMins, "分钟");
        result.totalMinutes = totalMinStr;

        String hoursMinsStr = StringHelpers.joinWithTwoInts(signPrefix, posHours, "小时", posMins, "分钟");
        result.hoursMinutes = hoursMinsStr;

        // A zero-day gap drops the minus sign from every field below.
        if (dayDiff == 0) signPrefix = "";

        int year1 = calendarForward.get(Calendar.YEAR);
        int month1 = calendarForward.get(Calendar.MONTH) + 1;
        int day1 = calendarForward.get(Calendar.DAY_OF_MONTH);
        int year2 = calendarBackward.get(Calendar.YEAR);
        int month2 = calendarBackward.get(Calendar.MONTH) + 1;
        int day2 = calendarBackward.get(Calendar.DAY_OF_MONTH);

        int yearDiff = year2 - year1;
        int monthDiff = month2 - month1;
        int dayDiffOfMonth = day2 - day1;

        // Borrows a month when the day difference is negative. Example: start day 20 and end day 5
        // two months later, with 28 days in the month before the end, turn 2 months and -15 days
        // into 1 month and 13 days.
        if (dayDiffOfMonth < 0) {
            monthDiff -= 1;
            calendarBackward.add(Calendar.MONTH, -1);
            dayDiffOfMonth += calendarBackward.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        // A negative month gap borrows a year: month 11 to month 2 of the next year gives 0 years
        // and 3 months.
        if (monthDiff < 0) {
            monthDiff += 12;
            yearDiff -= 1;
        }

        result.yearsMonthsDays = StringHelpers.appendIntAndString(
                StringHelpers.newBuilderMixed(signPrefix, yearDiff, "年", monthDiff, "月"),
                dayDiffOfMonth, "天");

        int totalMonthDiff = yearDiff > 0 ? monthDiff + 12 * yearDiff : monthDiff;
        result.monthsDays = StringHelpers.joinWithTwoInts(signPrefix, totalMonthDiff, "月", dayDiffOfMonth, "天");

        // For example, 17 days give 2 weeks and 3 days.
        int weekCount = dayDiff / 7;
        result.weeksDays = StringHelpers.joinWithTwoInts(signPrefix, weekCount, "周", dayDiff % 7, "天");

        int workdaysDiff;
        if (dayDiff > 6) {
            // For spans of a week or more, workdays are counted in closed form. The sum is: the
            // workdays from the start through its Friday, plus five per full week after the next
            // Monday, plus the weekdays before the end day. Starting on a Wednesday with 10 days
            // gives 3 + 0 + 5 = 8.
            int startDow = calendarForward.get(Calendar.DAY_OF_WEEK);
            int endDow = endCalendarCopy.get(Calendar.DAY_OF_WEEK);

            // Remaps Sunday=1..Saturday=7 to Monday=1..Sunday=7. DAY_OF_WEEK values do not depend
            // on the locale's first day of week.
            startDow = startDow == 1 ? 7 : startDow - 1;
            endDow = endDow == 1 ? 7 : endDow - 1;

            int countBefore = startDow > 5 ? 0 : 6 - startDow;
            int remainder = dayDiff - (8 - startDow);
            workdaysDiff = countBefore + (remainder / 7) * 5 + (endDow > 5 ? 5 : endDow - 1);
        } else {
            workdaysDiff = 0;
            // Shorter spans are walked day by day from the earlier end, skipping Sunday (1) and
            // Saturday (7); this advances calendarForward, which is not read afterwards.
            for (int i = 0; i < dayDiff; i++) {
                if (calendarForward.get(Calendar.DAY_OF_WEEK) != 1 &&
                        calendarForward.get(Calendar.DAY_OF_WEEK) != 7) {
                    workdaysDiff++;
                }
                calendarForward.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        result.workdays = StringHelpers.joinWithInt(signPrefix, workdaysDiff, "天");
        return result;
    }

    public static String weekdayName(Calendar c) {
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 1: return "周日";
            case 2: return "周一";
            case 3: return "周二";
            case 4: return "周三";
            case 5: return "周四";
            case 6: return "周五";
            case 7: return "周六";
            default: return "";
        }
    }

    /**
     * Compares the year and day of year with the current time in the default time zone.
     */
    public static boolean isSameDay(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar input = Calendar.getInstance();
        input.setTime(date);
        return input.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && input.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
