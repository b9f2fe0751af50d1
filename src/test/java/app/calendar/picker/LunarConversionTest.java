package app.calendar.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class LunarConversionTest {

    private static ChineseCalendar lunar(int year, int month, int day) {
        Calendar solar = Calendar.getInstance();
        solar.set(year, month - 1, day, 23, 59);
        return new ChineseCalendar(solar);
    }

    @Test
    public void leapMonthAndYearEndConvertBothWays() {
        // 2023 has a leap second month: 闰二月初一 is 2023-03-22, 三月初一 2023-04-20.
        ChineseCalendar leap = lunar(2023, 3, 22);
        assertTrue(leap.leap);
        assertEquals("癸卯年闰二月初一", leap.toLunarString());
        assertArrayEquals(new int[]{2023, 3, 22}, LunarCalendar.toSolar(2023, 2 + 12, 1));
        assertArrayEquals(new int[]{2023, 4, 20}, LunarCalendar.toSolar(2023, 3, 1));
        assertFalse(lunar(2023, 4, 20).leap);
        // The eve of the lunar new year 2024 is the 30th of the twelfth month of 2023.
        assertEquals("癸卯年腊月三十", lunar(2024, 2, 9).toLunarString());
        assertArrayEquals(new int[]{2024, 2, 9}, LunarCalendar.toSolar(2023, 12, 30));
        // The first day of the pickers' range.
        assertArrayEquals(new int[]{1901, 2, 19}, LunarCalendar.toSolar(1901, 1, 1));
    }
}
