/*
 * Pairs a point with the flag PlotCurve.clip assigns; flag 1 starts a segment.
 */
package app.plot.curve;

public class TaggedPoint {
    public final Point2D point;
    public byte flag = 0;

    public TaggedPoint(Point2D point, byte flag) {
        this.point = point;
        this.flag = flag;
    }
}
