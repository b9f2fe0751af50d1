package app.calendar.picker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A solar date in the Chinese lunar calendar (lunar years 1900-2049), with the month and day
 * names the pickers show.
 */
public class ChineseCalendar {

    /**
     * One entry a lunar year from 1900: the low 4 bits give the leap month (0 for none), bit
     * 0x8000 >> (m - 1) is set when month m has 30 days, and 0x10000 when the leap month has 30.
     */
    static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520, // 2020
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
    };

    /** Lunar 1900-01-01 fell on solar 1900-01-31. */
    static final long BASE_DAY = epochDay(1900, 0, 31);

    static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    /** True when the date converted last fell in a leap month. */
    public static boolean leapFlag;

    public final int year;
    public final int month;
    public final int day;
    public final boolean leap;

    /**
     * Converts the solar date of the calendar (its time of day is ignored).
     */
    public ChineseCalendar(Calendar solar) {
        int offset = (int) (epochDay(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH)) - BASE_DAY);
        int y = 1900;
        while (offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        int leapMonth = leapMonth(y);
        int m = 1;
        boolean inLeap = false;
        while (true) {
            int days = inLeap ? leapMonthDays(y) : monthDays(y, m);
            if (offset < days) {
                break;
            }
            offset -= days;
            if (!inLeap && m == leapMonth) {
                inLeap = true;
            } else {
                inLeap = false;
                m++;
            }
        }
        year = y;
        month = m;
        day = offset + 1;
        leap = inLeap;
        leapFlag = inLeap;
    }

    /**
     * The lunar date as text, such as 甲辰年正月初一.
     */
    public String toLunarString() {
        return STEMS[Math.floorMod(year - 4, 10)] + BRANCHES[Math.floorMod(year - 4, 12)] + "年" + monthName(month, leap) + dayName(day);
    }

    /** The leap month of the lunar year, or 0 when it has none. */
    public static int leapMonth(int year) {
        return LUNAR_INFO[year - 1900] & 0xf;
    }

    /** Days of the lunar year's leap month, or 0 when it has none. */
    public static int leapMonthDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    /** Days of the regular (not leap) month 1-12 of the lunar year. */
    public static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - 1900] & (0x8000 >> (month - 1))) != 0 ? 30 : 29;
    }

    static int yearDays(int year) {
        int days = leapMonthDays(year);
        for (int m = 1; m <= 12; m++) {
            days += monthDays(year, m);
        }
        return days;
    }

    /** 正月 ... 腊月, with 闰 in front for a leap month. */
    public static String monthName(int month, boolean leap) {
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
    }

    /** 初一 ... 初十, 十一 ... 二十, 廿一 ... 三十. */
    public static String dayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }

    /** Days from 1970-01-01 to the given date (month 0-based), free of time zone shifts. */
    static long epochDay(int year, int month, int day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, day);
        return Math.floorDiv(utc.getTimeInMillis(), 86400000L);
    }
}
