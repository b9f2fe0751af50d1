/*
 * Tests the curve pieces of the plotter: clipping a polyline to a box, a stable order for crossing
 * points, sampling a function up to the edge of its domain, and tracing level lines of implicit
 * functions. Helpers build a one-segment curve from flat x,y pairs and compare a segment's points
 * within 1e-9. Every function is parsed through one static numeric session shared by all tests.
 * Contour tracing keeps only segments of two or more points.
 */
package app.plot.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.calc.engine.ResultPair;
import app.util3.LatexUtils;

import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import mathlib.eval.Evaluator;
import mathlib.eval.numeric.NumericEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurveRulesTest {

    /**
     * Coordinates come as flat pairs x0, y0, x1, y1 and so on, so an odd count would read past the
     * array.
     */
    private static PlotCurve curve(double... xy) {
        PlotCurve curve = new PlotCurve(0);
        PathBuilder segment = curve.addSegment();
        for (int i = 0; i < xy.length; i += 2) {
            segment.addPoint(new Point2D(xy[i], xy[i + 1]));
        }
        return curve;
    }

    private static void assertPoints(PathBuilder segment, double... xy) {
        // The point count is checked first, so a segment of the wrong length fails before any
        // coordinate is compared.
        assertEquals(xy.length / 2, segment.points.size());
        for (int i = 0; i < xy.length; i += 2) {
            assertEquals(xy[i], segment.points.get(i / 2).x, 1e-9);
            assertEquals(xy[i + 1], segment.points.get(i / 2).y, 1e-9);
        }
    }

    @Test
    public void clippingKeepsThePartsInsideTheBoxAndSplitsWhereTheLineLeavesIt() {
        // The polyline runs through (-2,0), (0,0), (2,2), (0.5,2) and (-2,-0.5). The first piece
        // enters the box at (-1,0) and leaves at (1,1). The stretch at y = 2 lies wholly outside.
        // The last line, y = x + 1.5, re-enters at (-0.5,1), which starts a second segment that
        // ends at (-1,0.5).
        PlotCurve curve = curve(-2, 0, 0, 0, 2, 2, 0.5, 2, -2, -0.5);
        curve.clip(new BoundingBox(1, -1, -1, 1));
        assertEquals(2, curve.segments.size());
        assertPoints(curve.segments.get(0), -1, 0, 0, 0, 1, 1);
        // from (0.5, 2) to (-2, -0.5) the line only cuts the box's top left corner
        assertPoints(curve.segments.get(1), -0.5, 1, -1, 0.5);

        // A line along y = 2 never meets the box, and clipping is expected to leave one empty
        // segment instead of removing it.
        curve = curve(-2, 2, 2, 2);
        curve.clip(new BoundingBox(1, -1, -1, 1));
        assertTrue(curve.segments.get(0).isEmpty());
    }

    @Test
    public void crossingsSortInOneOrderWhateverOrderTheyComeIn() {
        // each x lies within EPSILON of the next one, but not of the one after
        IntersectionPoint a = new IntersectionPoint((byte) 4, 0, 2);
        // a is near b (3e-8 apart) and b is near c, but a and c are 6e-8 apart. The sort must
        // still give one result for both input orders, so the comparator has to stay consistent
        // even though nearness is not transitive.
        IntersectionPoint b = new IntersectionPoint((byte) 4, 3e-8, 1);
        IntersectionPoint c = new IntersectionPoint((byte) 4, 6e-8, 0);
        List<IntersectionPoint> one = new ArrayList<>(Arrays.asList(a, b, c));
        List<IntersectionPoint> other = new ArrayList<>(Arrays.asList(b, a, c));
        one.sort(IntersectionPoint.POSITION_ORDER);
        other.sort(IntersectionPoint.POSITION_ORDER);
        assertEquals(one, other);
    }

    /**
     * Its first member parses the expressions that the samplers and the contour tracer evaluate.
     */
    private static final ResultPair SESSION = new ResultPair(new NumericEngine(), new Evaluator());

    /** A function of x and y, parsed as GraphPlotter.updateExpressions parses a piece. */
    private static PlotFunction function(String symbol) {
        PlotFunction fn = new PlotFunction("x");
        fn.numericExpr = SESSION.first.parse(LatexUtils.normalizeExpression(symbol));
        return fn;
    }

    @Test
    public void samplingCloseToWhereTheFunctionEndsReachesItsEnd() {
        // sqrt(4 − x²) exists only on [-2, 2]. Starting at x = 1.9, where y = sqrt(0.39), and
        // going 0.2 further would pass x = 2, yet the last point is expected exactly at the end x
        // = 2 with y near 0.
        CurveSampler leaving = new CurveSampler(SESSION, function("sqrt(4-x**2)"));
        leaving.subdivideAlt(Math.sqrt(4 - 1.9 * 1.9), 1.9, 0.2, 0, 0);
        Point2D end = leaving.points.get(leaving.points.size() - 1);
        assertEquals(2, end.x, 1e-6);
        assertTrue(end.y < 0.01);

        CurveSampler entering = new CurveSampler(SESSION, function("sqrt(4-x**2)"));
        // Going left from -1.9 reaches past -2. The first point is expected at the domain edge -2
        // and the last at -1.9, so the points run in increasing x.
        entering.subdivide(Math.sqrt(4 - 1.9 * 1.9), -1.9, 0.2, 0, 0);
        assertEquals(-2, entering.points.get(0).x, 1e-6);
        assertEquals(-1.9, entering.points.get(entering.points.size() - 1).x, 1e-12);
    }

    /** The level lines of fn = 0 over [-3, 3]², as GraphPlotter traces them. */
    private static List<PathBuilder> trace(String symbol) {
        // The contour tracer writes into the plotter's own canvas over the square [-3, 3]².
        GraphPlotter plotter = new GraphPlotter(0);
        plotter.traceContours(plotter.canvas, SESSION, function(symbol), -3, 3, -3, 3);
        List<PathBuilder> lines = new ArrayList<>();
        for (PathBuilder segment : plotter.canvas.segments) {
            // Single points draw no line, so they are left out.
            if (segment.points.size() > 1) {
                lines.add(segment);
            }
        }
        return lines;
    }

    @Test
    public void levelLinesFollowTheCurveWhereTheFunctionIsDefined() {
        // The application is fetched before MyApplication.instance is used below.
        RuntimeEnvironment.getApplication();
        // y = sqrt(x) is undefined left of the y axis: no line there
        List<PathBuilder> half = trace("y-sqrt(x)");
        assertFalse(half.isEmpty());
        for (PathBuilder line : half) {
            for (Point2D p : line.points) {
                assertTrue(p.x > -1e-9);
                // Each point lies on x = y² within 0.05, and none lies left of the y axis.
                assertEquals(p.x, p.y * p.y, 0.05);
            }
        }
        // the other tracer: one closed line, its points on the circle
        MyApplication.instance.putBooleanPref("hide_trace_algm_enable", true);
        List<PathBuilder> lines = trace("x**2+y**2-4");
        assertEquals(1, lines.size());
        List<Point2D> points = lines.get(0).points;
        // A closed line is expected: its first and last points coincide, and every point is within
        // 1e-4 of radius 2.
        assertTrue(points.size() > 40);
        assertEquals(points.get(0).x, points.get(points.size() - 1).x, 1e-9);
        assertEquals(points.get(0).y, points.get(points.size() - 1).y, 1e-9);
        for (Point2D p : points) {
            assertEquals(2, Math.hypot(p.x, p.y), 1e-4);
        }
    }
}
