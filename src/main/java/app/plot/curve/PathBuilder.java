/*
 * Builds a polyline point by point and caches its bounding box on demand. It drops repeated points
 * and, on open paths, folds collinear middle points. The static EPSILON sets the tolerance for the
 * approximate comparisons across these classes. intersectSegments tests every segment of one point
 * list against every segment of another and appends each crossing or overlap end as a kind-4
 * IntersectionPoint tagged with both path orders. getBounds fills cachedBounds only while it is
 * null, so code that changes points must call updateBounds or clear the cache to see new bounds.
 */
package app.plot.curve;

import app.util.StringHelpers;

import java.util.ArrayList;
import java.util.List;

public class PathBuilder {

    // 用于坐标比较与路径构建时的浮点容差
    public static double EPSILON = 4.0e-8;

    // 记录构建中的点序列
    public List<Point2D> points = new ArrayList<>();

    // 闭合路径不合并共线点
    public boolean closed;

    /**
     * isValid treats 0 as not ready.
     */
    public int mode;

    // 缓存的边界框
    public BoundingBox cachedBounds;

    public List<BoundingBox> subBounds;

    /**
     * Both a nonzero mode and a set subBounds are required; points and cachedBounds play no part.
     */
    public final boolean isValid() {
        return mode != 0 && subBounds != null;
    }

    /**
     * 判断 v 是否位于 v1 与 v2 之间（含容差）。
     */
    public static boolean isBetween(double v1, double v2, double v) {
        // Swapping lets callers pass the bounds in either order. Example: isBetween(5, 2,
        // 1.99999998) is true because 2 - 4e-8 lies below it.
        if (!(v1 < v2)) {
            double t = v1;
            v1 = v2;
            v2 = t;
        }
        return (v >= v1 - EPSILON) && (v <= v2 + EPSILON);
    }

    public static void intersectSegments(
            List<IntersectionPoint> pts,
            int i, List<Point2D> a, int startA, int endA,
            int j, List<Point2D> b, int startB, int endB
    ) {

        // Each index ia pairs a.get(ia) with a.get(ia+1), so endA and endB must be at most one
        // less than their list sizes. i and j are the path orders written into each result's
        // spans.
        for (int ia=startA; ia<endA; ia++) {

            for (int ib=startB; ib<endB; ib++) {

                Point2D a0 = a.get(ia), a1 = a.get(ia+1),
                        b0 = b.get(ib), b1 = b.get(ib+1);

                // FastFail测试—使用轴向包围跳过不相交段
                // 两段的包围并不相交，可快速跳过
                double maxXA = Math.max(a0.x, a1.x), minXA = Math.min(a0.x, a1.x),
                        maxYA = Math.max(a0.y, a1.y), minYA=Math.min(a0.y, a1.y),
                        maxXB = Math.max(b0.x, b1.x), minXB = Math.min(b0.x, b1.x),
                        maxYB = Math.max(b0.y, b1.y), minYB=Math.min(b0.y, b1.y);
                if (
                        minXA > maxXB + EPSILON
                        || maxXA < minXB - EPSILON
                        || maxYA < minYB - EPSILON
                        || minYA > maxYB + EPSILON
                ) {
                    continue;
                }

                // A and B mark segments whose x ends lie within EPSILON of each other. Slopes
                // below are computed only for the other segments, which keeps the division away
                // from zero.
                boolean A = approxEqual(a0.x, a1.x, EPSILON),
                        B = approxEqual(b0.x, b1.x, EPSILON);
                if (A && B) {
                    // 两条为近似垂直的线段—必若位于同一条线上，那么才可能有交点。
                    if (!approxEqual(a0.x, b0.x, EPSILON)) {
                        continue;
                    }
                    double minYATmp = Math.min(a0.y, a1.y),
                            maxYATmp=Math.max(a0.y, a1.y),
                            minYBTmp= Math.min(b0.y, b1.y),
                            maxYBTmp=Math.max(b0.y, b1.y);

                    // 在y轴方向并非重叠，则退出
                    if (
                            maxYATmp < minYBTmp
                            || maxYBTmp < minYATmp
                    ) {
                        continue;
                    }

                    // The overlap runs from the higher lower end to the lower upper end. Example:
                    // a from y 0 to 4 and b from y 2 to 6 at x=1 yield (1,2) and (1,4).
                    double x = a0.x,
                            y1Tmp = Math.max(minYATmp, minYBTmp),
                            y2Tmp = Math.min(maxYATmp, maxYBTmp);

                    IntersectionPoint tmp = new IntersectionPoint((byte)4, x, y1Tmp);
                    tmp.addSpan(i, a0, a1);
                    tmp.addSpan(j, b0, b1);
                    pts.add(tmp);

                    // Only one point is added when the overlap shrinks to a single spot.
                    if (!approxEqual(y1Tmp, y2Tmp, EPSILON)) {
                        tmp = new IntersectionPoint((byte)4, x, y2Tmp);
                        tmp.addSpan(i, a0, a1);
                        tmp.addSpan(j, b0, b1);
                        pts.add(tmp);
                    }
                } else {
                    // 计算线段斜率，垂直记为 Double.MAX_VALUE
                    double sa = !A ? (a0.y - a1.y) / (a0.x - a1.x) : Double.MAX_VALUE,
                            sb = !B ? (b0.y - b1.y) / (b0.x - b1.x) : Double.MAX_VALUE;

                    // Exact slope equality sends parallel segments here. c is the y-intercept of
                    // a's line, and b lies on that line when its first endpoint fits it within
                    // EPSILON.
                    if (sa == sb) {
                        // 两条直线的斜率相同，检查是否合并
                        double c = a0.y - sa * a0.x;
                        if (!approxEqual(sb * b0.x + c, b0.y, EPSILON)) {
                            // 并不是同一条直线，跳过
                            continue;
                        }
                        double minXATmp= Math.min(a0.x, a1.x), maxXATmp=Math.max(a0.x, a1.x),
                                minXBTmp=Math.min(b0.x, b1.x), maxXBTmp=Math.max(b0.x, b1.x);

                        if (
                                maxXATmp < minXBTmp
                                || maxXBTmp < minXATmp
                        ) {
                            // 在x轴方向并非重叠，则退出
                            continue;
                        }

                        // Both overlap ends are placed on a's line, so their y values come from sa
                        // and c.
                        double x1Tem = Math.max(minXATmp, minXBTmp),
                                x2Tem = Math.min(maxXATmp, maxXBTmp),
                                y1Tem = sa * x1Tem + c,
                                y2Tem = sa * x2Tem + c;

                        IntersectionPoint tmp1 = new IntersectionPoint((byte)4, x1Tem, y1Tem);
                        tmp1.addSpan(i, a0, a1);
                        tmp1.addSpan(j, b0, b1);
                        pts.add(tmp1);
                        if (approxEqual(x1Tem, x2Tem, EPSILON)) {
                            continue;
                        }
                        IntersectionPoint tmp2 = new IntersectionPoint((byte)4, x2Tem, y2Tem);
                        tmp2.addSpan(i, a0, a1);
                        tmp2.addSpan(j, b0, b1);
                        pts.add(tmp2);

                    } else {
                        // 斜率不相等，边可能相交——求交点

                        double x, y;
                        // 其中一条直线是水平或是垂直的，则常规方法不可行——用另一个方法
                        if (A) {
                            // A vertical a fixes x and reads y from b's line; a horizontal b gives
                            // b0.y directly. The B branch mirrors this.
                            x = a0.x;
                            y = (sb==0) ? b0.y : b1.y + (x - b1.x) * sb;
                        } else if (B) {
                            x = b0.x;
                            y = (sa==0) ? a0.y : a1.y + (x - a1.x) * sa;
                        } else {
                            // With neither segment vertical, a horizontal one fixes y, and x comes
                            // from the other line by inverting its slope.
                            if (sa == 0) {
                                y = a0.y;
                                x = b1.x + (y - b1.y) / sb;
                            } else if (sb == 0) {
                                y = b0.y;
                                x = a1.x + (y - a1.y) / sa;
                            } else {
                                // Equating y = a1.y + sa(x - a1.x) with y = b1.y + sb(x - b1.x)
                                // gives x = (d_a - a1.y)/(sa - sb). Example: a from (0,0) to (2,2)
                                // and b from (0,2) to (2,0) give sa=1, sb=-1, d_a=4 and x=1. y
                                // then comes from StringHelpers.linearInterp with a's slope and
                                // point a1.
                                double d_a = sa * a1.x - b1.x * sb + b1.y;
                                x = ((d_a - a1.y) / (sa - sb));
                                y = StringHelpers.linearInterp(x, a1.x, sa, a1.y);
                            }
                        }
                        // The crossing of the two infinite lines counts only when it lies within
                        // both segments' x and y ranges, each widened by EPSILON.
                        if (
                                isBetween(a0.x, a1.x, x) &&
                                        isBetween(a0.y, a1.y, y) &&
                                        isBetween(b0.x, b1.x, x) &&
                                        isBetween(b0.y, b1.y, y)
                        ) {
                            IntersectionPoint tmp = new IntersectionPoint((byte) 4, x, y);
                            tmp.addSpan(i, a0, a1);
                            tmp.addSpan(j, b0, b1);
                            pts.add(tmp);
                        }
                    }
                }

            }
        }
    }

    /**
     * 判断两个浮点数在给定误差范围内是否相等。
     *
     * @param a   第一个数
     * @param b   第二个数
     * @param eps 允许的最大误差
     * @return 如果两数之差的绝对值小于等于 eps，返回 true；否则返回 false
     */
    public static boolean approxEqual(double a, double b, double eps) {
        return Math.abs(a - b) <= eps;
    }

    /**
     * add a point.
     * if the point coincides with the last point it is skipped; on an open path,
     * if the last point lies approximately on the line from the point before it
     * to the new point, the last point is replaced by the new one instead of
     * adding another point.
     *
     * @param p the point to add.
     */
    public void addPoint(Point2D p) {
        // Example on an open path: with points (0,0),(1,1), adding p=(2,2) gives |dx| = |dy|, so
        // the vertical branch runs. 1 lies between 0 and 2, and 0 + (1-0)/2·2 = 1 matches last.x,
        // so (1,1) is replaced and the path becomes (0,0),(2,2).
        boolean shouldAppend = true;
        if (points.size() > 0) {
            Point2D last = points.get(points.size() - 1);
            if (approxEqual(last.x, p.x, EPSILON) && approxEqual(last.y, p.y, EPSILON)) {
                shouldAppend = false;
            } else if (!closed && points.size() > 1) {
                Point2D prev = points.get(points.size() - 2);
                double dx = p.x - prev.x,
                        dy = p.y - prev.y;
                // Dividing by the larger of dx and dy keeps the divisor away from zero. The test
                // asks whether last lies between prev and p on the major axis and, within EPSILON,
                // on their line on the minor axis.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // 以水平方向为主
                    if (
                            isBetween(prev.x, p.x, last.x) &&
                                    approxEqual(prev.y + (last.x - prev.x) / dx * dy, last.y, EPSILON)
                    ) {
                        points.set(points.size() - 1, p);    // 更新最后一个点
                        shouldAppend = false;
                    }
                } else {
                    // 以垂直方向为主
                    if (
                            isBetween(prev.y, p.y, last.y) &&
                                    approxEqual(prev.x + (last.y - prev.y) / dy * dx, last.x, EPSILON)
                    ) {
                        points.set(points.size() - 1, p);    // 更新最后一个点
                        shouldAppend = false;
                    }
                }
            }
        }

        if (shouldAppend) {
            points.add(p);
        }
    }

    /**
     * 用当前点重新计算并缓存边界框。
     * 当路径为空时使用一个新的空边界框。
     */
    public void updateBounds() {
        if (isEmpty()) {
            // This is a fresh empty box rather than the shared EMPTY, so callers can extend it
            // without the exception extend throws for EMPTY.
            cachedBounds = BoundingBox.empty();
            return;
        }
        // Seeding from the first point skips extend's empty-box branch; each later point widens
        // the box.
        cachedBounds = new BoundingBox(points.get(0));
        for (int i=1; i < points.size(); i++) {
            Point2D p = points.get(i);
            cachedBounds.extend(p);
        }
    }

    /**
     * 获取当前路径的边界框。
     * 若缓存未命中则触发一次边界重算，返回值为内部引用。
     *
     * @return 当前路径的边界框
     */
    public BoundingBox getBounds() {
        if (cachedBounds == null) {
            updateBounds();
        }
        return cachedBounds;
    }

    /**
     * 判定当前构建器是否为空路径。
     * @return 若未设置点序列或点序列为空则返回 true。
     */
    public boolean isEmpty() {
        return points == null || points.isEmpty();
    }
}
