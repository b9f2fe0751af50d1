/*
 * Carries a year, a weekday, month and day names, a solar term, a festival, a char stem and a
 * String branch.
 */
package app.calendar.model;

public class LunarDate {
    public int year;
    public int weekday;
    public String monthName;
    public String dayName;
    public String solarTerm;
    public String festival;
    public char stem;
    public String branch;
}
