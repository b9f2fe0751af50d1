package app.calc.engine;

/**
 * The span between two dates, as the texts the date-interval page shows.
 */
public class DateDiffResult {
    public String days;
    public String workdays;
    public String weeksDays;
    public String monthsDays;
    public String yearsMonthsDays;
    public String hoursMinutes;
    public String totalMinutes;
}
