/*
 * Pairs an int index and a name with a TextMessage, with no behavior of its own.
 */
package app.calendar.model;

public class IndexedItem {
    public int index;
    public String name;
    public TextMessage message;
}
