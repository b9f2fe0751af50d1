package com.zalridor.practice.supercalculatorjava.util;

import app.plot.curve.PathBuilder;
import app.plot.curve.PlotCurve;
import app.plot.curve.Point2D;
import app.plot.sampling.Sampler;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces the level lines of sampled data cell by cell. data[r][c] is the value at (xs[c], ys[r]);
 * cell (r, c) has row r on its Top side, row r + 1 on its Bottom side, column c on its Left side
 * and column c + 1 on its Right side. A crossing is placed by bisection with the sampler, so a
 * change of sign across a pole, where the value grows instead of vanishing, is no crossing.
 */
public class PolylineTracer {

    /**
     * The sides of a cell, in the order in which a trace looks for its way out: from the side
     * after the one it came in by.
     */
    public enum FlagType {
        Top(1), Left(2), Bottom(4), Right(8);

        public final int value;

        FlagType(int value) {
            this.value = value;
        }

        FlagType next() {
            return values()[(ordinal() + 1) % 4];
        }

        FlagType opposite() {
            return values()[(ordinal() + 2) % 4];
        }
    }

    /**
     * A crossing, on the Top or Left side of cell (row, col).
     */
    public static class TracePoint extends Point2D {

        public static final TracePoint NONE = new TracePoint(Double.NaN, Double.NaN, -1, -1, null);

        public final int row, col;
        public final FlagType side;

        public TracePoint(double x, double y, int row, int col, FlagType side) {
            super(x, y);
            this.row = row;
            this.col = col;
            this.side = side;
        }

        public TracePoint(TracePoint other) {
            this(other.x, other.y, other.row, other.col, other.side);
        }
    }

    public final PlotCurve source;
    public final int rows, cols;
    /** Per grid point: Left.value once the crossing below it is used, Top.value for the one right of it. */
    public final int[][] flags;
    private final double[][] data;
    private final double[] xs, ys;
    private final double min;
    private final Sampler sampler;

    /**
     * min is the value that stands in for samples where the function is undefined.
     */
    public PolylineTracer(PlotCurve source, double[][] data, double[] xs, double[] ys, double min, Sampler sampler) {
        this.source = source;
        this.data = data;
        this.xs = xs;
        this.ys = ys;
        this.min = min;
        this.sampler = sampler;
        this.rows = data.length - 1;
        this.cols = data.length > 0 ? data[0].length - 1 : -1;
        this.flags = new int[Math.max(0, rows + 1)][Math.max(0, cols + 1)];
    }

    /** The crossing on the Left side of cell (row, col), or NONE; a used one only if used is set. */
    public TracePoint nextOnRow(boolean used, int row, int col, double level, double eps) {
        if (row < 0 || row >= rows || col < 0 || col > cols
                || (!used && (flags[row][col] & FlagType.Left.value) != 0)) {
            return TracePoint.NONE;
        }
        double y = crossing(ys[row], data[row][col], ys[row + 1], data[row + 1][col], level, eps, xs[col], true);
        return Double.isNaN(y) ? TracePoint.NONE : new TracePoint(xs[col], y, row, col, FlagType.Left);
    }

    /** The crossing on the Top side of cell (row, col), or NONE; a used one only if used is set. */
    public TracePoint nextOnColumn(boolean used, int row, int col, double level, double eps) {
        if (row < 0 || row > rows || col < 0 || col >= cols
                || (!used && (flags[row][col] & FlagType.Top.value) != 0)) {
            return TracePoint.NONE;
        }
        double x = crossing(xs[col], data[row][col], xs[col + 1], data[row][col + 1], level, eps, ys[row], false);
        return Double.isNaN(x) ? TracePoint.NONE : new TracePoint(x, ys[row], row, col, FlagType.Top);
    }

    public void markFlag(TracePoint point) {
        flags[point.row][point.col] |= point.side.value;
    }

    /**
     * Follows the line through the last point of curve, which the caller found with next
     * naming the side after the one it lies on (Bottom for a Left point, Left for a Top point),
     * until it leaves the grid or comes back to a used crossing; an open line is then followed
     * from its first point the other way as well.
     */
    public void traceLine(PathBuilder curve, FlagType next, double level, double eps) {
        TracePoint start = (TracePoint) curve.points.get(0);
        FlagType in = FlagType.values()[(next.ordinal() + 3) % 4];
        if (follow(curve, start, in, level, eps)) {
            return;
        }
        PathBuilder back = new PathBuilder();
        back.addPoint(start);
        follow(back, start, in.opposite(), level, eps);
        List<Point2D> forward = new ArrayList<>(curve.points);
        curve.points.clear();
        for (int i = back.points.size() - 1; i >= 0; i--) {
            curve.addPoint(back.points.get(i));
        }
        for (int i = 1; i < forward.size(); i++) {
            curve.addPoint(forward.get(i));
        }
    }

    /**
     * Adds the crossings after point, which the trace enters its cell by side in, to curve; true
     * when the line closed on a used crossing.
     */
    private boolean follow(PathBuilder curve, TracePoint point, FlagType in, double level, double eps) {
        int row = point.row;
        int col = point.col;
        // A Top point of cell (row, col) is the Bottom point of the cell above, and a Left point
        // the Right point of the cell to the left.
        if (in == FlagType.Bottom) {
            row--;
        } else if (in == FlagType.Right) {
            col--;
        }
        while (row >= 0 && row < rows && col >= 0 && col < cols) {
            TracePoint found = TracePoint.NONE;
            FlagType out = in;
            for (int i = 0; i < 3 && found == TracePoint.NONE; i++) {
                out = out.next();
                found = sideCrossing(row, col, out, level, eps);
            }
            if (found == TracePoint.NONE) {
                return false;
            }
            boolean closed = (flags[found.row][found.col] & found.side.value) != 0;
            curve.addPoint(found);
            if (closed) {
                return true;
            }
            markFlag(found);
            switch (out) {
                case Top: row--; break;
                case Bottom: row++; break;
                case Left: col--; break;
                default: col++; break;
            }
            in = out.opposite();
        }
        return false;
    }

    private TracePoint sideCrossing(int row, int col, FlagType side, double level, double eps) {
        switch (side) {
            case Top: return nextOnColumn(true, row, col, level, eps);
            case Bottom: return nextOnColumn(true, row + 1, col, level, eps);
            case Left: return nextOnRow(true, row, col, level, eps);
            default: return nextOnRow(true, row, col + 1, level, eps);
        }
    }

    /**
     * Where the function crosses level between a (value fa) and b (value fb) along one axis, the
     * other coordinate being fixed; NaN when it doesn't.
     */
    private double crossing(double a, double fa, double b, double fb, double level, double eps,
                            double fixed, boolean alongY) {
        if (!valid(fa) || !valid(fb) || (fa > level) == (fb > level)) {
            return Double.NaN;
        }
        double lo = a, hi = b, flo = fa - level, mid = a, fmid = flo;
        for (int i = 0; i < 40 && Math.abs(fmid) > eps; i++) {
            mid = (lo + hi) / 2;
            double value = alongY ? sampler.sample(fixed, mid) : sampler.sample(mid, fixed);
            if (!valid(value)) {
                return Double.NaN;
            }
            fmid = value - level;
            if ((fmid > 0) == (flo > 0)) {
                lo = mid;
                flo = fmid;
            } else {
                hi = mid;
            }
        }
        return Math.abs(fmid) <= Math.max(Math.abs(fa - level), Math.abs(fb - level)) ? mid : Double.NaN;
    }

    private boolean valid(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v) && v != min;
    }
}
