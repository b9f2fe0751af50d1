package app.plot.curve;

/**
 * A point of a plotted curve, in the plot's own units.
 */
public class Point2D {
    public final double x, y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
