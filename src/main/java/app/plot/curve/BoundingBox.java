/*
 * Holds a mutable axis-aligned box as four public bounds; it counts as empty once either max falls
 * below its min. Boxes start empty, from one point or as a copy, and then grow through extend. The
 * shared EMPTY instance refuses to grow, so a growable empty box must come from empty().
 * intersectSegment pushes a segment's line out from its first endpoint to the box edges.
 */
package app.plot.curve;

import app.util.StringHelpers;

public class BoundingBox {

    public static final BoundingBox EMPTY = empty();
    public double maxY, minY, minX, maxX;

    /**
     * Arguments map top to maxY, bottom to minY, left to minX and right to maxX.
     */
    public BoundingBox(double top, double bottom, double left, double right) {
        this.maxY = top;
        this.minY = bottom;
        this.minX = left;
        this.maxX = right;
    }

    public static BoundingBox empty() {
        // Here maxY is -1, below minY 0, and maxX is -1, below minX 0, so isEmpty() is true.
        return new BoundingBox(-1, 0, 0, -1);
    }

    public BoundingBox(Point2D p) {
        maxY = minY = p.y;
        minX = maxX = p.x;
    }

    /**
     * All bounds stay 0, which gives a non-empty zero-size box at the origin.
     */
    public BoundingBox() {
    }

    public BoundingBox(BoundingBox other) {
        maxY = other.maxY;
        minY = other.minY;
        minX = other.minX;
        maxX = other.maxX;
    }

    /**
     * Projects the segment v1→v2 onto the edges of this box.
     * Returns null for a degenerate segment or when the edge parameter is negative.
     */
    public Point2D intersectSegment(Point2D v1, Point2D v2) {
        // The segment is treated as a ray from v1 through v2. Parameters above 1 are accepted, and
        // only parameters below 0 yield null.
        if (PathBuilder.approxEqual(v1.x, v2.x, PathBuilder.EPSILON) && PathBuilder.approxEqual(v1.y, v2.y, PathBuilder.EPSILON)) {
            return null;
        }

        double dx = v2.x - v1.x, dy = v2.y - v1.y;
        if (PathBuilder.approxEqual(v1.x, v2.x, PathBuilder.EPSILON)) {
            // For a vertical segment, t1 and t2 are how many segment lengths from v1 reach maxY
            // and minY, and the larger one is the edge ahead. Example: v1=(0,0), v2=(0,1),
            // minY=-2, maxY=3 give t1=3, t2=-2 and return (0,3).
            double t1 = (maxY - v1.y) / dy, t2 = (minY - v1.y) / dy;
            if (t1 < 0 && t2 < 0) {
                return null;
            }
            return new Point2D(v1.x, (t1 > t2) ? maxY : minY);
        } else if (PathBuilder.approxEqual(v1.y, v2.y, PathBuilder.EPSILON)) {
            double t1 = (minX - v1.x) / dx, t2 = (maxX - v1.x) / dx;
            if (t1 < 0 && t2 < 0) {
                return null;
            }
            return new Point2D((t1 > t2) ? minX : maxX, v1.y);
        }

        // At this point, we know the segment isn't parallel to the edges of this bounding box.
        double t1 = (maxY - v1.y) / dy,
                t2 = (minY - v1.y) / dy,
                t3 = (minX - v1.x) / dx,
                t4 = (maxX - v1.x) / dx;
        // The largest of the four edge parameters picks the edge line that the ray reaches last.
        double t = Math.max(Math.max(t1, t2), Math.max(t3, t4));
        if (t < 0) {
            return null;
        }

        double newX = StringHelpers.linearInterp(v2.x, v1.x, t, v1.x);
        double newY = StringHelpers.linearInterp(v2.y, v1.y, t, v1.y);
        return new Point2D(newX, newY);
    }

    public boolean isEmpty() {
        return maxX < minX || maxY < minY;
    }

    public void extend(Point2D p) {
        // Refusing here keeps the shared EMPTY constant unchanged for all its users.
        if (this == EMPTY) {
            throw new RuntimeException("无法在公共空对象上做运算");
        }
        if (isEmpty()) {
            maxY = minY = p.y;
            minX = maxX = p.x;
        } else {
            maxY = Math.max(maxY, p.y);
            minY = Math.min(minY, p.y);
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
        }
    }

    /**
     * 以容差判断两包围盒是否分离。@param other 另一个包围盒。
     *
     * @return 任一包围盒为空或两者相距超过容差时为 true，否则 false。
     */
    public boolean intersects(BoundingBox other) {
        if (isEmpty() || other.isEmpty()) {
            return true;
        }
        // Each test widens the gap on one side by EPSILON, so boxes that touch or overlap by
        // rounding give false.
        return maxY < other.minY - PathBuilder.EPSILON
                || minY > other.maxY + PathBuilder.EPSILON
                || maxX < other.minX - PathBuilder.EPSILON
                || minX > other.maxX + PathBuilder.EPSILON;
    }
}
