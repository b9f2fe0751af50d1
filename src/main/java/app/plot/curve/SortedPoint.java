/*
 * Pairs a point with a numeric sort key and a label list; ORDER_BY_VALUE sorts ascending by value
 * using Double.compare, which places NaN last.
 */
package app.plot.curve;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SortedPoint {
    public Point2D point;
    public double value;
    public List<String> labels = new ArrayList<>();

    public static final Comparator<SortedPoint> ORDER_BY_VALUE =
            (lhs, rhs) -> Double.compare(lhs.value, rhs.value);

    public SortedPoint(Point2D point) {
        this.point = point;
    }
}
