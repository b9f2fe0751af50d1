package app.contour.model;

/**
 * The grid point at which a level line was started or ended.
 */
public class SeedPoint {
    public final Point2 point = new Point2();
}
