/*
 * Node with optional parent and child links, a symbol, a weight and flags. The first constructor
 * sets the links and symbol; the second sets only weight and active, leaving the links null, the
 * symbol as the zero char and visible false.
 */
package app.calendar.model;

public class Token {
    public boolean visible;
    public double weight;
    public boolean active;
    public Token parent;
    public Token child;
    public char symbol;

    public Token(Token parent, Token child, char symbol, boolean active) {
        super();
        this.parent = parent;
        this.child = child;
        this.symbol = symbol;
        this.active = active;
    }

    public Token(double weight, boolean active) {
        this.weight = weight;
        this.active = active;
    }
}
