package app.plot.curve;

import java.util.List;

public class Span implements Comparable {
    // coded order of path
    public final int pathOrder;
    // true if both segment endpoints were polar points (an arc), false otherwise
    public final boolean isCircularArc;
    // the intersection expressed as polar points on the arc (empty for straight segments)
    public final List<PolarPoint> points;

    public Span(int pathOrder, boolean isCircularArc, List<PolarPoint> points) {
        this.pathOrder = pathOrder;
        this.isCircularArc = isCircularArc;
        this.points = points;
    }

    @Override
    public int compareTo(Object o) {
        Span other = (Span) o;
        // Spans sort by ascending pathOrder. Equal orders give 0, and Collections.sort is stable,
        // so such spans keep their list order.
        return pathOrder - other.pathOrder;
    }
}
