/*
 * Groups four related strings: name, text, hint and unit. It has no behavior of its own.
 */
package app.calendar.model;

public class Labels {
    public String name;
    public String text;
    public String hint;
    public String unit;
}
