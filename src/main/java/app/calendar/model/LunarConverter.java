/*
 * Carries a leap month number along with month text and day text. It holds data only.
 */
package app.calendar.model;

public class LunarConverter {
    public int leapMonth;
    public String monthText;
    public String dayText;
}
