package app.contour.model;

/**
 * A point of a contour, filled in field by field.
 */
public class Point2 {
    public double x, y;
}
