/*
 * Holds a key, value, level and selection state; a new option starts unselected, with
 * selectedIndex at -1, below any valid list position.
 */
package app.calendar.model;

public class Option {
    public String key;
    public String value;
    public int level;
    public boolean selected;
    public int selectedIndex;

    public Option() {
        super();
        this.selected = false;
        this.selectedIndex = -1;
    }
}
