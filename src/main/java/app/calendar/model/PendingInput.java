/*
 * Holds a label, an expression, an int position and a result string, with no behavior of its own.
 */
package app.calendar.model;

public class PendingInput {
    public String label;
    public String expression;
    public int position;
    public String result;
}
