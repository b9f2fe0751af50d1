package app.calc.engine;

/**
 * The span between two dates as DateUtils.describeInterval words it, one text per unit.
 */
public class DateDiffResult {
    public String days;
    public String totalMinutes;
    public String hoursMinutes;
    public String yearsMonthsDays;
    public String monthsDays;
    public String weeksDays;
    public String workdays;
}
