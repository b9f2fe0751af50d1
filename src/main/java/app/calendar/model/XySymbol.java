package app.calendar.model;

/**
 * One term of a polynomial in X and Y: its coefficient text and its X/Y part ("X",
 * "\\power[X]{2}", "X×Y"); type 1 marks a constant term, 2 one with X or Y.
 */
public class XySymbol {
    public int type;
    public String coefficient;
    public String xSymbol;
}
