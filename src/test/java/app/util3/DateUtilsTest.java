/*
 * Checks the text spans from DateUtils.describeInterval. The date helper clears the calendar so
 * each date falls at midnight, and it takes 1-based months.
 */
package app.util3;

import static org.junit.Assert.assertEquals;

import app.calc.engine.DateDiffResult;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class DateUtilsTest {

    private static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    @Test
    public void endBeforeStartGivesNegativeSpans() {
        // 2024 is a leap year, so Jan 1 to Mar 1 is 31 + 29 = 60 days, or 8 weeks and 4 days. The
        // minus sign stands once in front of each whole span.
        DateDiffResult back = DateUtils.describeInterval(date(2024, 3, 1), date(2024, 1, 1), false);
        assertEquals("-60天", back.days);
        assertEquals("-0年2月0天", back.yearsMonthsDays);
        assertEquals("-8周4天", back.weeksDays);
    }

    @Test
    public void inclusiveCountsTheEndDay() {
        // In inclusive mode the end day counts, so a one-day interval gives 1. The workday case is
        // not inclusive, so Monday the 8th adds nothing.
        DateDiffResult sameDay = DateUtils.describeInterval(date(2024, 1, 1), date(2024, 1, 1), true);
        assertEquals("1天", sameDay.days);
        // Mon 2024-01-01 to Mon 2024-01-08: five workdays.
        assertEquals("5天", DateUtils.describeInterval(date(2024, 1, 1), date(2024, 1, 8), false).workdays);
    }
}
