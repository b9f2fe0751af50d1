/*
 * Collects plot points for one PlotFunction by adaptive sampling, then hands them to a
 * PathBuilder. subdivide and subdivideAlt evaluate the function through the shared ResultPair,
 * split intervals into thirds, recurse around troublesome samples and append accepted ones through
 * addPoint. emitTo then replays the list in order, either plain or as polar points.
 */
package app.plot.curve;

import app.util.Helpers;

import app.calc.engine.ResultPair;

import java.util.ArrayList;
import java.util.List;

public class CurveSampler {
    public final ResultPair evaluator;
    public final PlotFunction function;
    public final List<Point2D> points = new ArrayList<>();

    public CurveSampler(ResultPair evaluator, PlotFunction function) {
        this.evaluator = evaluator;
        this.function = function;
    }

    public final void addPoint(Point2D point)
    {
        // Only the last point is compared, so a point repeated after a different one is still
        // added; a point is dropped only when both coordinates match within PathBuilder.EPSILON.
        boolean shouldAdd = this.points.isEmpty();
        if (!shouldAdd)
        {
            Point2D last = this.points.get(this.points.size() - 1);
            shouldAdd = !Helpers.nearlyEqual(last.x, point.x, PathBuilder.EPSILON) ||
                    !Helpers.nearlyEqual(last.y, point.y, PathBuilder.EPSILON);
        }
        if (shouldAdd) {
            this.points.add(point);
        }
    }

    public void emitTo(
            PathBuilder target,
            boolean isPolar) {
        if (this.points.size() < 1) {
            return;
        }
        for (Point2D point : this.points) {
            if (isPolar) {
                // Passes y before x to PolarPoint.
                target.addPoint(new PolarPoint(point.y, point.x));
            } else {
                target.addPoint(point);
            }
        }
    }

    public void subdivide(double startValue, double startX, double interval, int depth, int slope)
    {
        // Past 100 nested levels the start point is recorded and recursion stops.
        if (depth > 100)
        {
            this.addPoint(new Point2D(startX, startValue));
            return;
        }
        double step = interval / 3.0;
        // Stops once a third of the interval no longer changes startX in double arithmetic.
        if (startX + step == startX)
        {
            this.addPoint(new Point2D(startX, startValue));
            return;
        }
        // samples backwards from startX; the first finite value is refined recursively
        boolean flag = true;
        // With interval 3 and startX 10 the samples fall at 7, 8, 9 and exactly 10; at 10 the
        // known startValue replaces the result, once that point evaluates finite.
        double localX = startX - interval;
        for (int idx = 0; idx <= 3; ++idx, localX += step)
        {
            double value;
            try {
                value = this.function.evaluate(this.evaluator, localX);
            } catch (Exception ignored) {
                continue;
            }
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                continue;
            }
            if (3 == idx) {
                value = startValue;
                localX = startX;
            }
            if (flag) {
                try {
                    // Recurses on the one-step interval ending at this sample; if that call
                    // throws, flag stays set and the next finite sample is tried.
                    this.subdivide(value, localX, step, depth + 1, slope);
                    flag = false;
                }
                catch (Exception ignored) {}
            } else if (slope != 0) {
                // With slope known, the scan ends at the first sample whose comparison with
                // startValue disagrees with it; slope is a local copy, so callers keep their own.
                if ((startValue > value) == (slope < 0)) {
                    return;
                }
                try { this.addPoint(new Point2D(localX, value)); }
                catch (Exception ignored) {}
            } else {
                slope = startValue > value ? 1 : -1;
                try { this.addPoint(new Point2D(localX, value)); }
                catch (Exception ignored) {}
            }
        }
    }

    public void subdivideAlt(double startValue, double startX, double interval, int depth, int slope)
    {
        if (depth > 100)
        {
            this.addPoint(new Point2D(startX, startValue));
            return;
        }
        double step = interval / 3.0;
        // With startX 0 and interval 3 the samples fall at 1, 2 and exactly 3; each accepted value
        // becomes the next startValue.
        double localX = startX + step;
        if (localX == startX)
        {
            this.addPoint(new Point2D(startX, startValue));
            return;
        }
        for (int idx = 1; idx <= 3; ++idx, localX += step)
        {
            if (idx == 3) {
                localX = startX + interval;
            }
            double value;
            try {
                value = this.function.evaluate(this.evaluator, localX);
                if (Double.isNaN(value) || Double.isInfinite(value)) {
                    // A non-finite or failing sample restarts the search on the third just before
                    // it, from the last accepted value.
                    this.subdivideAlt(startValue, localX - step, step, depth + 1, slope);
                    return;
                }
                if (slope != 0) {
                    // For slope > 0 only rising values pass, and for slope < 0 only values at or
                    // below startValue; the first other value ends the scan.
                    if ((value > startValue) ^ slope < 0) {
                        this.addPoint(new Point2D(localX, value));
                    } else {
                        return;
                    }
                } else {
                    slope = value > startValue ? 1 : -1;
                    this.addPoint(new Point2D(localX, value));
                }
            } catch (Exception ignored) {
                this.subdivideAlt(startValue, localX - step, step, depth + 1, slope);
                return;
            }
            startValue = value;
        }
    }
}
