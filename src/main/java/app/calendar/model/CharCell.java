/*
 * Plain holder for a boxed symbol character, a second boxed character and a repeat count; the
 * constructors fill the symbol and optionally the count, leaving the rest null or 0.
 */
package app.calendar.model;

public class CharCell {
    public Character symbol;
    public Character mark;
    public int repeat;

    public CharCell() {
        super();
    }

    public CharCell(Character character) {
        super();
        this.symbol = character;
    }

    public CharCell(Character character, int i) {
        super();
        this.symbol = character;
        this.repeat = i;
    }
}
