/*
 * Orders Point2D objects by ascending x with Double.compare, ignoring y; other object types fail
 * the cast.
 */
package app.plot.curve;

import java.util.Comparator;

// 按X坐标比较两点（升序）
public final class PointXComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Point2D a = (Point2D) o1;
        Point2D b = (Point2D) o2;
        return Double.compare(a.x, b.x);
    }
}
