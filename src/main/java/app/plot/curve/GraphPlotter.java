/*
 * Holds the state of one plotted expression and turns it into drawable segments stored in a
 * PlotCurve. The expression text, domain, polar flag and parsed formula are kept in public fields.
 * updateExpressions builds and parses the PlotFunction list, and that list must be assigned before
 * the call because it is used without a null check. evaluateAt and the two sampleFunctionPair
 * methods read y values from that list. traceContours samples a two-variable function on a 102 by
 * 102 grid and traces its zero level into a curve, converting from polar form when polar is set.
 * addTapDescriptions and collectTapPoints turn a touch into labelled items on a TapPoint, and
 * reset clears the drawn state before a redraw.
 */
package app.plot.curve;

import app.util.Helpers;

import android.graphics.Path;
import android.text.TextUtils;
import android.util.Log;

import app.calc.engine.ExpressionState;
import app.calc.engine.FilterOptions;
import app.calc.engine.ResultPair;
import app.calendar.model.CalcKeys;
import app.calendar.model.Token;
import app.contour.ContourExtractor;
import app.contour.model.CellIndex;
import app.contour.model.Contour;
import app.contour.model.ContourGroup;
import app.contour.model.ContourSegment;
import app.contour.model.Point2;
import app.contour.model.SeedPoint;
import app.core.tools.FormulaUtils;
import app.plot.sampling.Sampler;
import app.util.StringHelpers;
import app.util3.FormulaConverter;
import app.util3.FormulaManager;
import app.util3.LatexUtils;
import app.util3.TimeoutGuard;

import com.zalridor.practice.supercalculatorjava.entity.ExpressionType;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.util.PolylineTracer;
import com.zalridor.practice.supercalculatorjava.widget.draw.TapPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 函数打表控制实体类
 */
public class GraphPlotter {

    /**
     * Raw expression text. updateExpressions converts it through LatexUtils only when it does not
     * build a formula string from the solved coefficients.
     */
    public String expression;                                   //运行的表达式
    public String label;
    /**
     * When true, locateDomainSide always reports "inside" and PlotFunctions are built with the
     * variable θ. traceContours also traces into a scratch curve and then converts each (angle,
     * radius) point to Cartesian.
     */
    public boolean polar;                                       //是否极坐标
    /**
     * Both bounds start infinite, and locateDomainSide ignores any bound that is not finite, so a
     * fresh plotter accepts every x.
     */
    public LabeledRange<Double> domain;
    /**
     * When false, collectTapPoints returns at once and adds nothing to the tap.
     */
    public boolean enabled;
    /**
     * Circle and Oval always have their expression list rebuilt. SingleVarSolve, Hyperbola and
     * Parabola force the solved-formula path even when the individual-function setting is on.
     */
    public ExpressionType type;
    /**
     * The ordinal of its type selects a formula template, and valueAt(n) supplies the coefficients
     * placed into it. It is also bound into both parse sessions for every PlotFunction.
     */
    public ExpressionState formula;                             //解析后的二元方程
    /**
     * Evaluated in list order. evaluateAt takes the first finite value, so several entries can
     * cover separate pieces of a discontinuous curve.
     */
    public List<PlotFunction> expressions;                      //多个式子可显示不连续
    /**
     * Final, so reset empties its segments and bounds instead of replacing it. traceContours
     * writes into the curve passed to it, not necessarily into this one.
     */
    public final PlotCurve canvas;                              //canvas是个路径，用于记录路径
    /**
     * Points that a tap is matched against in crossings mode. reset clears this list.
     */
    public final List<IntersectionPoint> curves = new ArrayList<>();
    /**
     * Also matched in crossings mode, but only when non-empty. reset leaves it untouched.
     */
    public final List<IntersectionPoint> pointsOfInterest = new ArrayList<>();
    /**
     * traceContours calls check() once per grid sample and once per row while replacing invalid
     * samples.
     */
    public TimeoutGuard progress = TimeoutGuard.DISABLED;
    public final Path curvePath = new Path();
    public final Path fillPath = new Path();
    /**
     * reset sets this back to false. No other shown code reads it.
     */
    public boolean dirty = false;
    /**
     * Divides tap pixel coordinates in addTapDescriptions. Only scaleX sets the tolerance, so both
     * axes share a tolerance measured in x units.
     */
    public double scaleX;
    public double scaleY;
    /**
     * Passed to PlotCurve as its colour and shown to the user as colorIndex + 1 in every tap
     * label.
     */
    public final int colorIndex;

    public GraphPlotter(int color) {

        super();

        // The domain starts as the whole real line, so isInDomain is true for any finite value
        // until the bounds are replaced.
        this.domain = new LabeledRange<>(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        this.enabled = true;
        this.canvas = new PlotCurve(color);
        this.colorIndex = color;
    }

    /**
     * x is read as the angle in radians and y as the radius. For example, (π/2, 2) becomes
     * approximately (0, 2) and (π, 1) becomes (-1, 0).
     */
    public static Point2D polarToCartesian(Point2D p) {

        return new Point2D(
                Math.cos(p.x) * p.y,
                Math.sin(p.x) * p.y);
    }

    // 触摸打表，点集中寻找匹配
    public static void addTapDescriptions(TapPoint tap, int colorIndex, List<IntersectionPoint> points, double scalex, double scaley) {

        // A touch radius of 20 pixels at scalex 10 gives 2 plot units. That one tolerance is used
        // for both axes.
        final double tolerance = (TapPoint.touchRadius / scalex);
        final double scaledX = tap.x / scalex;
        final double scaledY = tap.y / scaley;
        // These are written on the tap because the nearest-segment branch of collectTapPoints
        // reads scaledX, scaledY and tolerance back from it. In this class they are written only
        // here.
        tap.scaledX = scaledX;
        tap.scaledY = scaledY;
        tap.tolerance = tolerance;
        for (IntersectionPoint point : points) {
            // The match test is a square window of half-width tolerance around the touch, not a
            // circle. Every point inside the window adds its own item, so one tap can yield
            // several.
            if (Helpers.nearlyEqual(scaledX, point.x, tolerance) && Helpers.nearlyEqual(scaledY, point.y, tolerance)) {
                SortedPoint descr = new SortedPoint(point);
                String desc = null;

                //点用别名
                if (1 == point.kind) {
                    // Kinds 1, 16, 2 and 8 get fixed single-curve labels (centre, vertex, focus
                    // and preset point). These kinds are checked before spans, so such a point is
                    // never described as an intersection.
                    desc = (colorIndex + 1) + "的中心点";
                } else if (16 == point.kind) {
                    desc = (colorIndex + 1) + "的顶点";
                } else if (2 == point.kind) {

                    desc = (colorIndex + 1) + "的焦点";
                } else if (8 == point.kind) {
                    desc = (colorIndex + 1) + "的预置点";
                } else if (point.spans.size() > 0) {
                    //按fx序号，进行排序
                    Collections.sort(point.spans);
                    //主要用于坐标轴作为 交点起始点的特殊处理
                    List<String> func = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < point.spans.size(); j++) {

                        // pathOrder -2 stands for the x axis and -1 for the y axis, so an
                        // intersection with an axis names the axis instead of a function number.
                        if (-2 == point.spans.get(j).pathOrder) {
                            func.add("x轴");
                        } else if (-1 == point.spans.get(j).pathOrder) {
                            func.add("y轴");
                        } else {

                            // For an arc span, each of its points is written in radius∠angle form
                            // followed by the function number and a newline. These coordinate
                            // lines come before the list of function names in the final label.
                            if (point.spans.get(j).isCircularArc) {
                                for (int x = 0; x < point.spans.get(j).points.size(); x++) {
                                    PolarPoint point2d = point.spans.get(j).points.get(x);
                                    if (x > 0) {
                                        sb.append(", ");
                                    }
                                    // Both numbers are rounded to a precision derived from
                                    // PathBuilder.EPSILON and shown with 4 digits. The angle is
                                    // divided by π, so an angle of π/2 is shown as 0.5 followed by
                                    // π.
                                    double precision = CalculatorMethod.magnitudeScale(PathBuilder.EPSILON);
                                    sb.append(CalculatorMethod.formatDouble(CalculatorMethod.roundTo(precision, point2d.radius), 4) + "∠"
                                            + CalculatorMethod.formatDouble(CalculatorMethod.roundTo(precision, point2d.angle / 3.141592653589793), 4)
                                            + "π");
                                }
                                sb.append('(');
                                sb.append(point.spans.get(j).pathOrder + 1);
                                sb.append(')');
                                sb.append('\n');
                            }

                            // Function numbers are pathOrder + 1, so pathOrder 0 is shown as
                            // function 1, matching the colorIndex + 1 numbering used elsewhere.
                            func.add(StringHelpers.newBuilderFrom("").append(point.spans.get(j).pathOrder + 1).toString());
                        }
                    }

                    // The label is any arc coordinate lines, then the names joined by the
                    // enumeration comma, then the intersection suffix. For example, spans with
                    // pathOrder -2 and 0 give x轴、1的交点.
                    desc = sb.toString()
                            + TextUtils.join("、", func) + "的交点";
                } else {
                    // A point with no spans and no special kind is labelled as an intersection of
                    // this curve alone.
                    desc = (colorIndex + 1) + "的交点";
                }
                descr.labels.add(desc);
                tap.addItem(descr);
            }
        }
    }

    /**
     * Samples fn on a 102 by 102 grid covering the given bounds rounded outward to integers, then
     * traces the curve where the sample value crosses 0 into a PlotCurve. The app setting picks
     * between the group-guided tracer coded here and PolylineTracer. In polar mode the points are
     * traced in (angle, radius) space, clipped, and then added to canvas as Cartesian segments.
     */
    public final void traceContours(final PlotCurve canvas, final ResultPair session, final PlotFunction fn, final double left, final double right, double top, double bottom) {

        // The clip box is built from the unrounded bounds and is used only in polar mode, after
        // tracing.
        final BoundingBox clip = new BoundingBox(bottom, top, left, right);

        double widthX = right;
        double widthY = bottom;
        double startX = left;
        double startY = top;
        // Bounds are widened to whole numbers: left and top are floored, right and bottom are
        // ceiled. For example, left -3.7 and right 4.2 become -4 and 5.
        widthX = Math.ceil(widthX);
        startX = Math.floor(startX);

        widthY = Math.ceil(widthY);
        startY = Math.floor(startY);
        // Each span is split into 100 steps. With -4 to 5 the pitch is 0.09, and xs runs from
        // -4.09 to 5.0, giving one extra sample beyond each bound so crossings at the edge are
        // still bracketed.
        double xPitch = (widthX - startX) / (double) 100;
        double yPitch = (widthY - startY) / (double) 100;

        double[] xs = new double[100 + 2];
        double[] ys = new double[100 + 2];

        double[][] data = new double[100 + 2][100 + 2];

        //数据矫正
        double xval = startX - xPitch;
        for (int x = 0; x < 100 + 2; x++) {
            if (x > 0 && x < 100 + 1) {
                if (Math.floor(xval) != Math.floor(xs[x - 1])) {
                    if (xval - Math.floor(xval) < Math.floor(xval) - xs[x - 1]) {
                        xs[x] = Math.floor(xval);
                    } else {
                        xs[x - 1] = Math.floor(xval);
                        xs[x] = xval;
                    }
                } else {
                    xs[x] = xval;
                }
            } else {
                xs[x] = xval;
            }
            xval += xPitch;
        }

        // ys is uniform, with no integer snapping.
        double yval = startY - yPitch;
        for (int y = 0; y < 100 + 2; y++) {
            ys[y] = yval;
            yval += yPitch;
        }

        // Stays Double.MAX_VALUE when no sample is finite.
        double lowest = Double.MAX_VALUE;

        for (int x = 0; x < 100 + 2; x++) {
            for (int y = 0; y < 100 + 2; y++) {
                // The first index selects the ys value and the second the xs value, so
                // data[row][col] lines up with ys[row] and xs[col] everywhere below.
                data[x][y] = fn.evaluate2D(session, polar, xs[y], ys[x]);
                if (!Double.isNaN(data[x][y]) && !Double.isInfinite(data[x][y])) {
                    lowest = Math.min(lowest, data[x][y]);
                }
                progress.check();
            }
        }

        boolean experimentalAlgm = !MyApplication.instance.isHideTraceAlgm();

        // 无效值用比最小值更小的数代替
        double min = lowest - 1;
        if (experimentalAlgm) {
            if (!Double.isNaN(min) && !Double.isInfinite(min)) {
                for (int x = 0; x < 100 + 2; ++x) {
                    for (int y = 0; y < 100 + 2; ++y) {
                        if (Double.isInfinite(data[x][y]) || Double.isNaN(data[x][y])) {
                            data[x][y] = min;
                        }
                    }
                    progress.check();
                }
            } else {
                min = Double.NaN;
            }
        }

        //用于存储采集到的数据
        PlotCurve dest = (this.polar) ? (new PlotCurve(-1)) : canvas;
        dest.connected = polar;

        if (experimentalAlgm) {

            //画线,这里暂时提供一个，生成一条线
            double[] levels = {0};

            // horizontal edges: [0] contour group index, [1] direction
            int[][][] accross = new int[2][data.length][data[0].length - 1];
            // vertical edges: [0] contour group index, [1] direction
            int[][][] up = new int[2][data.length - 1][data[0].length];

            // The mask is filled by extractContours. A node whose mask value is 0 makes every edge
            // touching it count as having no crossing.
            int[][] mask = new int[data.length + 2][data[0].length + 2];
            // Each returned group holds contours whose cellIndices chains are used below to mark
            // grid edges with the owning group and a direction.
            List<ContourGroup> g = ContourExtractor.extractContours(data, xs, ys, mask, min);

            List<ContourSegment> ret = new ArrayList<>();
            int dim1 = data.length;
            int dim2 = data[0].length;

            //微调轮廓时的偏移量
            double z = levels[0] * 0.00001;
            if (z == 0.0)
                z = 0.00001;
            for (int i = 0; i < dim1; i++) {
                for (int j = 0; j < dim2; j++) {

                    if (!ContourExtractor.nearlyEquals(data[i][j], min))
                        data[i][j] += z;
                }
            }

            for (int lv = 0; lv < levels.length; lv++) {
                double level = levels[lv];

                // Every edge is reset to "no group" (-1) before marking, for each level traced.
                for (int i = 0; i < dim1; i++) {
                    for (int j = 0; j < dim2 - 1; j++) {
                        accross[0][i][j] = -1;
                        accross[1][i][j] = -1;
                    }
                }

                for (int i = 0; i < dim1 - 1; i++) {
                    for (int j = 0; j < dim2; j++) {
                        up[0][i][j] = -1;
                        up[1][i][j] = -1;
                    }
                }

                for (int g_index = 0; g_index < g.size(); g_index++) {

                    ContourGroup group = g.get(g_index);
                    for (int k = 0; k < group.contours.size(); k++) {
                        List<CellIndex> contourCell = group.contours.get(k).cellIndices;
                        // Each consecutive pair of cells marks the edge between them. A horizontal
                        // step records the group on accross at the smaller column, with direction
                        // 1 when moving right and 0 when moving left. A vertical step records it
                        // on up at the smaller row, with direction 0 when the row increases and 1
                        // when it decreases.
                        for (int i = 0; i < contourCell.size() - 1; i++) {
                            CellIndex prev = contourCell.get(i);
                            CellIndex next = contourCell.get(i + 1);

                            if (prev.row == next.row) {
                                int prevX = prev.col;
                                int nextX = next.col;

                                int min_X = Math.min(prevX, nextX);
                                int y = prev.row;
                                accross[0][y][min_X] = g_index;

                                accross[1][y][min_X] = (next.col > prev.col) ? 1 : 0;
                            } else {

                                int prevY = prev.row;
                                int nextY = next.row;

                                int min_Y = Math.min(prevY, nextY);
                                int x_2 = prev.col;

                                up[0][min_Y][x_2] = g_index;
                                up[1][min_Y][x_2] = (next.row > prev.row) ? 0 : 1;
                            }
                        }
                    }
                }

                // Each entry holds the fraction along its edge where the level is crossed, or -2.0
                // when there is no crossing or a masked end. For example, neighbours -1 and 3 give
                // (0 - (-1)) / 4 = 0.25. Later passes also set -2.0 to mark an edge as already
                // used as a start.
                double[][] accross_Level = new double[dim1][dim2 - 1];
                double[][] up_Level = new double[dim1 - 1][dim2];

                for (int i = 0; i < dim1; i++) {
                    for (int j = 0; j < dim2; j++) {

                        if (j < dim2 - 1)
                        {
                            if (mask[i][j] == 0 || mask[i][j + 1] == 0) {
                                accross_Level[i][j] = -2.0;
                            } else {

                                double f_X = data[i][j] - level;
                                double f_X2 = data[i][j + 1] - level;

                                if ((f_X2) * (f_X) < 0.0) {
                                    double denom = data[i][j + 1] - data[i][j];
                                    accross_Level[i][j] = (level - data[i][j]) / denom;
                                } else {
                                    accross_Level[i][j] = -2.0;
                                }
                            }
                        }

                        if (i < dim1 - 1) {

                            if (mask[i][j] == 0 || mask[i + 1][j] == 0) {
                                up_Level[i][j] = -2.0;
                            } else {
                                if ((data[i + 1][j] - level) * (data[i][j] - level) < 0.0) {

                                    up_Level[i][j] = (level - data[i][j]) / (data[i + 1][j] - data[i][j]);
                                } else {
                                    up_Level[i][j] = -2.0;
                                }
                            }
                        }
                    }
                }

                //轮廓，线条集合
                List<ContourSegment> contour = new ArrayList<>();
                // 记录轮廓线起始处所在的格点
                SeedPoint seed = new SeedPoint();
                // Tracing state is carried across iterations. It is passed to traceStep in
                // one-element arrays and read back after each call, because Java has no output
                // parameters.
                double lastX = 0.0;
                double lastY = 0.0;
                int nextRow = 0;
                int nextCol = 0;
                boolean onAccross = true;

                // 追踪从已知轮廓边出发的线
                for (int i = 0; i < dim1; i++) {
                    int j = 0;
                    while (j < dim2) {
                        double x;
                        if (j < dim2 - 1 && accross[0][i][j] > -1 && accross_Level[i][j] != -2.0) {
                            ArrayList<Point2> points = new ArrayList<>();
                            x = StringHelpers.linearInterp(xs[j + 1], xs[j], accross_Level[i][j], xs[j]);
                            double y = ys[i];
                            int prevRow;
                            seed = new SeedPoint();
                            // The seed is the start node picked by the recorded direction. The
                            // prevRow handed to traceStep (-1 or i) also depends on that
                            // direction.
                            if (accross[1][i][j] == 0) {
                                seed.point.x = xs[j + 1];
                                seed.point.y = ys[i];
                                prevRow = -1;
                            } else {
                                seed.point.x = xs[j];
                                seed.point.y = ys[i];
                                prevRow = i;
                            }
                            Point2 start = new Point2();
                            start.x = x;
                            start.y = y;
                            points.add(start);
                            // The start seed is added now and removed again if the line is
                            // rejected, so ContourExtractor.seeds keeps start/end pairs only for
                            // accepted segments.
                            ContourExtractor.seeds.add(seed);
                            seed = new SeedPoint();
                            ContourSegment segment = new ContourSegment();
                            segment.kind = "Border";
                            int prevCol = j;
                            int col = prevCol;
                            int row = i;
                            while (true) {
                                int[] cell = {nextRow, nextCol};
                                double[] next = {lastX, lastY};
                                boolean[] across = {onAccross};
                                // When traceStep cannot continue, the segment is marked Error and
                                // discarded below along with its start seed.
                                if (!ContourExtractor.traceStep(prevRow, row, up_Level, accross_Level, prevCol, col, xs, ys, x, cell, next, across)) {
                                    segment.kind = "Error";
                                    x = lastX;
                                    break;
                                }
                                nextRow = cell[0];
                                nextCol = cell[1];
                                x = next[0];
                                lastY = next[1];
                                onAccross = across[0];
                                Point2 point = new Point2();
                                point.x = x;
                                point.y = lastY;
                                points.add(point);
                                // Tracing stops on reaching any other group-marked edge, and that
                                // edge's node becomes the end seed. Otherwise the current cell
                                // becomes the previous one and the walk goes on.
                                if (onAccross) {
                                    if (accross[0][nextRow][nextCol] > -1) {
                                        if (accross[1][nextRow][nextCol] == 0) {
                                            seed.point.x = xs[nextCol + 1];
                                            seed.point.y = ys[nextRow];
                                        } else {
                                            seed.point.x = xs[nextCol];
                                            seed.point.y = ys[nextRow];
                                        }
                                        break;
                                    }
                                } else if (up[0][nextRow][nextCol] > -1) {
                                    if (up[1][nextRow][nextCol] == 0) {
                                        seed.point.x = xs[nextCol];
                                        seed.point.y = ys[nextRow];
                                    } else {
                                        seed.point.x = xs[nextCol];
                                        seed.point.y = ys[nextRow + 1];
                                    }
                                    break;
                                }
                                lastX = x;
                                prevRow = row;
                                prevCol = col;
                                row = nextRow;
                                col = nextCol;
                            }
                            // The start edge is cleared so it cannot start another line in this
                            // pass or in the closed-loop passes below.
                            accross_Level[i][j] = -2.0;
                            // A segment is kept only with at least two points and without an
                            // error. Its end seed is added so seeds stay paired.
                            if (points.size() > 1 && !segment.kind.equals("Error")) {
                                ContourExtractor.seeds.add(seed);
                                segment.points = points;
                                contour.add(segment);
                            } else {
                                ContourExtractor.seeds.remove(ContourExtractor.seeds.size() - 1);
                            }
                        } else {
                            x = lastX;
                        }
                        // The same procedure applies to vertical edges: the start x is the
                        // column's xs value and y is interpolated from up_Level.
                        if (i < dim1 - 1 && up[0][i][j] > -1 && up_Level[i][j] != -2.0) {
                            ArrayList<Point2> points = new ArrayList<>();
                            double px = xs[j];
                            double y = StringHelpers.linearInterp(ys[i + 1], ys[i], up_Level[i][j], ys[i]);
                            int prevCol;
                            seed = new SeedPoint();
                            // For vertical starts the direction picks the upper or lower node as
                            // seed, and the prevCol given to traceStep is -1 or j.
                            if (up[1][i][j] == 0) {
                                seed.point.x = xs[j];
                                seed.point.y = ys[i];
                                prevCol = -1;
                            } else {
                                seed.point.x = xs[j];
                                seed.point.y = ys[i + 1];
                                prevCol = j;
                            }
                            Point2 start = new Point2();
                            start.x = px;
                            start.y = y;
                            points.add(start);
                            ContourExtractor.seeds.add(seed);
                            seed = new SeedPoint();
                            ContourSegment segment = new ContourSegment();
                            segment.kind = "Border";
                            int col = j;
                            int prevRow = i;
                            int row = prevRow;
                            while (true) {
                                int[] cell = {nextRow, nextCol};
                                double[] next = {x, lastY};
                                boolean[] across = {onAccross};
                                if (!ContourExtractor.traceStep(prevRow, row, up_Level, accross_Level, prevCol, col, xs, ys, px, cell, next, across)) {
                                    segment.kind = "Error";
                                    break;
                                }
                                nextRow = cell[0];
                                nextCol = cell[1];
                                x = next[0];
                                lastY = next[1];
                                onAccross = across[0];
                                Point2 point = new Point2();
                                point.x = x;
                                point.y = lastY;
                                points.add(point);
                                if (onAccross) {
                                    if (accross[0][nextRow][nextCol] > -1) {
                                        if (accross[1][nextRow][nextCol] == 0) {
                                            seed.point.x = xs[nextCol + 1];
                                            seed.point.y = ys[nextRow];
                                        } else {
                                            seed.point.x = xs[nextCol];
                                            seed.point.y = ys[nextRow];
                                        }
                                        break;
                                    }
                                } else if (up[0][nextRow][nextCol] > -1) {
                                    if (up[1][nextRow][nextCol] == 0) {
                                        seed.point.x = xs[nextCol];
                                        seed.point.y = ys[nextRow];
                                    } else {
                                        seed.point.x = xs[nextCol];
                                        seed.point.y = ys[nextRow + 1];
                                    }
                                    break;
                                }
                                px = x;
                                prevCol = col;
                                col = nextCol;
                                prevRow = row;
                                row = nextRow;
                            }
                            // Cleared for the same reason as the horizontal start edge.
                            up_Level[i][j] = -2.0;
                            if (points.size() > 1 && !segment.kind.equals("Error")) {
                                ContourExtractor.seeds.add(seed);
                                segment.points = points;
                                contour.add(segment);
                            } else {
                                ContourExtractor.seeds.remove(ContourExtractor.seeds.size() - 1);
                            }
                        }
                        j++;
                        lastX = x;
                    }
                }

                // 外圈的边不再作为闭合线的起点
                for (int j = 0; j < dim2 - 1; j++) {
                    accross_Level[0][j] = -2.0;
                    accross_Level[dim1 - 1][j] = -2.0;
                }
                for (int i = 0; i < dim1 - 1; i++) {
                    up_Level[i][0] = -2.0;
                    up_Level[i][dim2 - 1] = -2.0;
                }

                // 追踪剩余的闭合线
                for (int i = 1; i < dim1 - 2; i++) {
                    for (int j = 1; j < dim2 - 1; j++) {
                        if (up_Level[i][j] != -2.0) {
                            ArrayList<Point2> points = new ArrayList<>();
                            double firstX = xs[j];
                            double firstY = StringHelpers.linearInterp(ys[i + 1], ys[i], up_Level[i][j], ys[i]);
                            Point2 start = new Point2();
                            start.x = firstX;
                            start.y = firstY;
                            points.add(start);
                            ContourSegment segment = new ContourSegment();
                            segment.kind = "Close";
                            int prevRow = i;
                            int row = prevRow;
                            int col = j;
                            double px = firstX;
                            // A vertical start passes prevCol -1 to traceStep, just as a
                            // horizontal start below passes prevRow -1.
                            int prevCol = -1;
                            while (true) {
                                int[] cell = new int[2];
                                double[] next = new double[2];
                                if (!ContourExtractor.traceStep(prevRow, row, up_Level, accross_Level, prevCol, col, xs, ys, px, cell, next, new boolean[1])) {
                                    segment.kind = "Error";
                                    break;
                                }
                                int cellRow = cell[0];
                                int cellCol = cell[1];
                                px = next[0];
                                double py = next[1];
                                Point2 point = new Point2();
                                point.x = px;
                                point.y = py;
                                points.add(point);
                                if (Math.abs(py - firstY) < 1e-06 && Math.abs(px - firstX) < 1e-06) {
                                    break;
                                }
                                prevRow = row;
                                row = cellRow;
                                prevCol = col;
                                col = cellCol;
                            }
                            // The start edge is consumed whether the loop closed or failed, so
                            // each edge starts at most one loop attempt.
                            up_Level[i][j] = -2.0;
                            if (points.size() > 1 && !segment.kind.equals("Error")) {
                                segment.points = points;
                                contour.add(segment);
                            }
                        }
                    }
                }
                // The same closed-loop search runs over interior horizontal edges, starting from
                // the interpolated x on row i.
                for (int i = 1; i < dim1 - 1; i++) {
                    for (int j = 1; j < dim2 - 2; j++) {
                        if (accross_Level[i][j] != -2.0) {
                            ArrayList<Point2> points = new ArrayList<>();
                            double firstX = StringHelpers.linearInterp(xs[j + 1], xs[j], accross_Level[i][j], xs[j]);
                            double firstY = ys[i];
                            Point2 start = new Point2();
                            start.x = firstX;
                            start.y = firstY;
                            points.add(start);
                            ContourSegment segment = new ContourSegment();
                            segment.kind = "Close";
                            int prevRow = -1;
                            int row = i;
                            int prevCol = j;
                            int col = prevCol;
                            double px = firstX;
                            while (true) {
                                int[] cell = new int[2];
                                double[] next = new double[2];
                                if (!ContourExtractor.traceStep(prevRow, row, up_Level, accross_Level, prevCol, col, xs, ys, px, cell, next, new boolean[1])) {
                                    segment.kind = "Error";
                                    break;
                                }
                                int cellRow = cell[0];
                                int cellCol = cell[1];
                                px = next[0];
                                double py = next[1];
                                Point2 point = new Point2();
                                point.x = px;
                                point.y = py;
                                points.add(point);
                                if (Math.abs(py - firstY) < 1e-06 && Math.abs(px - firstX) < 1e-06) {
                                    break;
                                }
                                prevRow = row;
                                prevCol = col;
                                col = cellCol;
                                row = cellRow;
                            }
                            accross_Level[i][j] = -2.0;
                            if (points.size() > 1 && !segment.kind.equals("Error")) {
                                segment.points = points;
                                contour.add(segment);
                            }
                        }
                    }
                }
                ret.addAll(contour);
            }

            for (int i = 0; i < g.size(); i++) {
                Contour border = g.get(i).contours.get(0);
                for (int ti = 0; ti < ret.size(); ti++) {

                    ContourSegment t = ret.get(ti);

                    if (t.kind.equals("Close")) {
                        Point2 realstart = t.points.get(0);
                        ContourExtractor.containsPoint(border.points, realstart);
                    }
                    ret.remove(ti);
                    ret.add(ti, t);
                }
            }

            // Every kept segment, whether Border or Close, becomes its own PathBuilder in dest,
            // with points copied as Point2D.
            for (ContourSegment s : ret) {
                final PathBuilder lineString = dest.addSegment();
                for (Point2 point : s.points) {
                    lineString.addPoint(new Point2D(point.x, point.y));
                }
            }

        } else {
            // The sampler lets PolylineTracer evaluate fn at arbitrary points in addition to the
            // precomputed grid.
            final Sampler sampler = (x, y) -> fn.evaluate2D(session, polar, x, y);
            final PolylineTracer tracer = new PolylineTracer(dest, data, xs, ys, min, sampler);
            PolylineTracer.FlagType lastFlagType = null;
            if (tracer.cols < 1 || tracer.rows < 1) {
                /* nothing */
            } else {
                for (int y = 0; y < tracer.rows; ++y) {
                    for (int x = 0; x < tracer.cols; ++x) {
                        { // find an edge starting at left and climbing the face
                            // For each cell whose Left flag is not yet set, the row is searched
                            // for a zero crossing within 0.00001. A crossing found there starts a
                            // new segment. markFlag records it before traceLine follows the curve,
                            // so the same crossing is not started again.
                            if ((tracer.flags[y][x] & PolylineTracer.FlagType.Left.value) == 0) {
                                PolylineTracer.TracePoint nextPoint = tracer.nextOnRow(false, y, x, 0, 0.00001);
                                if (PolylineTracer.TracePoint.NONE == nextPoint) {
                                    // nothing found
                                } else {
                                    lastFlagType = PolylineTracer.FlagType.Bottom;
                                    final PathBuilder curve = tracer.source.addSegment();
                                    curve.addPoint(new PolylineTracer.TracePoint(nextPoint));
                                    tracer.markFlag(nextPoint);
                                    tracer.traceLine(curve, lastFlagType, 0, 0.00001);
                                }
                            }
                        }
                        { // find an edge starting at top and climbing the face
                            // The same search runs down the column when the Top flag is not set,
                            // passing Left as the last flag type instead of Bottom.
                            if ((tracer.flags[y][x] & PolylineTracer.FlagType.Top.value) == 0) {
                                PolylineTracer.TracePoint nextPoint = tracer.nextOnColumn(false, y, x, 0, 0.00001);
                                if (PolylineTracer.TracePoint.NONE == nextPoint) {
                                    // nothing found
                                } else {
                                    lastFlagType = PolylineTracer.FlagType.Left;
                                    final PathBuilder curve = tracer.source.addSegment();
                                    curve.addPoint(new PolylineTracer.TracePoint(nextPoint));
                                    tracer.markFlag(nextPoint);
                                    tracer.traceLine(curve, lastFlagType, 0, 0.00001);
                                }
                            }
                        }
                    }
                }
            }

            // Bounds are refreshed only in this branch.
            dest.updateBounds();
        }

        // dest holds (angle, radius) points here. They are clipped first, then each dest segment
        // becomes one canvas segment with its points converted.
        if (polar) {
            // clip and convert
            dest.clip(clip);

            for (PathBuilder r : dest.segments) {

                final PathBuilder lineString = canvas.addSegment();

                for (Point2D point : r.points) {
                    lineString.addPoint(polarToCartesian(point));
                }
            }
        }
    }

    /**
     * Reads y at x0 through evaluateAt. A finite y goes to upper, and its mirror image about
     * spread, 2 * spread - y, goes to lower. For example, spread 1 and y 3 give -1. A NaN y also
     * makes the mirror NaN, so neither path gets a point. An exception skips x0 with nothing
     * logged.
     */
    public final void sampleFunctionPair(ResultPair session, double x0, double spread, PathBuilder upper, PathBuilder lower) {

        //暂时先用同一个方法求值
        try {
            double y0 = evaluateAt(session, x0);

            if (Double.isNaN(y0) || Double.isInfinite(y0)) {

            } else {
                upper.addPoint(new Point2D(x0, y0));
            }

            final double reflacy = (spread * 2) - y0;
            if (Double.isNaN(reflacy) || Double.isInfinite(reflacy)) {

            } else {
                lower.addPoint(new Point2D(x0, reflacy));
            }
        } catch (Exception ex) {
            // 求值失败时忽略该点
        }
    }

    /**
     * Works like sampleFunctionPair, except lower may be null, in which case only upper is filled.
     * Exceptions are logged, not silently skipped.
     */
    public final void sampleFunctionPairOptional(ResultPair session, double x0, double spread, PathBuilder upper, PathBuilder lower) {

        //暂时先用同一个方法求值
        try {
            double y0 = evaluateAt(session, x0);

            if (Double.isNaN(y0) || Double.isInfinite(y0)) {

            } else {
                upper.addPoint(new Point2D(x0, y0));
            }

            if (lower == null) {
                return;
            }

            final double reflacy = (spread * 2) - y0;
            if (Double.isNaN(reflacy) || Double.isInfinite(reflacy)) {

            } else {
                lower.addPoint(new Point2D(x0, reflacy));
            }
        } catch (Exception ex) {

            Log.d("StudentCalculator", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Builds the PlotFunction list when it is empty or must be rebuilt, then parses every entry.
     * Each entry is parsed into both sessions of the pair, and term lists are prepared for entries
     * the second session could not parse.
     */
    public final void updateExpressions(ResultPair session) {

        //圆和椭圆表达式清空
        if (ExpressionType.Circle == type || ExpressionType.Oval == type) {
            expressions.clear();
        }

        // With the app's individual-function setting on, the list is rebuilt from the raw
        // expression text, except for the three types that always use the solved template.
        boolean individualFunctions = MyApplication.instance.isHideFuncDraw();
        if (ExpressionType.SingleVarSolve == type || ExpressionType.Hyperbola == type || ExpressionType.Parabola == type)
            individualFunctions = false;

        if (individualFunctions) {
            expressions.clear();
        }

        // A non-empty list is kept as it is and only re-parsed below.
        if (expressions.isEmpty()) {
            final String xvar = "x";

            String fstr = "";

            //求解出来的表达式代换变量
            switch (formula.type.ordinal()) {
                case 2: {
                    fstr = "sqrt(%f-(%s-(%f))**2)+%f";
                    // With xvar "x", tmp1 is 0 and tmp2 is 1. Coefficients 1, 2, 3 give
                    // sqrt(9.000000-(x-(1.000000))**2)+2.000000, the upper half of the circle of
                    // radius 3 centred at (1, 2).
                    int tmp1 = !"x".equalsIgnoreCase(xvar) ? 1 : 0;
                    int tmp2 = "x".equalsIgnoreCase(xvar) ? 1 : 0;
                    fstr = String.format(Locale.US, fstr, Math.pow(formula.valueAt(2), 2), xvar, formula.valueAt(tmp1), formula.valueAt(tmp2));
                    break;
                }
                case 3:
                    fstr = formula.formatResult(xvar, "sqrt( (1-(%s-(%f))**2/%f)*%f )+%f");
                    break;
                case 4:

                    // A ready formula uses indices 2, 3, 0, 1 for xvar "x", giving
                    // sqrt((x-v2)^2/v0^2*v1^2)+v3. The break inside the block skips the pending
                    // and default handling.
                    if (formula.ready) {

                        int e = "x".equalsIgnoreCase(xvar) ? 2 : 3;
                        int e_2 = "x".equalsIgnoreCase(xvar) ? 3 : 2;
                        int a = !"x".equalsIgnoreCase(xvar) ? 1 : 0;
                        int b = "x".equalsIgnoreCase(xvar) ? 1 : 0;
                        fstr = "sqrt( (%s-(%f))**2/%f*%f )+%f";
                        fstr = String.format(Locale.US, fstr, xvar, formula.valueAt(e), Math.pow(formula.valueAt(a), 2), Math.pow(formula.valueAt(b), 2), formula.valueAt(e_2));
                        break;
                    }
                    // The pending form swaps the index roles (3, 2, 1, 0 for "x") and also picks a
                    // template by variable name.
                    if (formula.pending) {
                        int e = "x".equalsIgnoreCase(xvar) ? 3 : 2;
                        int e_2 = "x".equalsIgnoreCase(xvar) ? 2 : 3;
                        int a = "x".equalsIgnoreCase(xvar) ? 1 : 0;
                        int b = !"x".equalsIgnoreCase(xvar) ? 1 : 0;
                        if ("y".equalsIgnoreCase(xvar)) {
                            fstr = "sqrt( (-1+(%s-(%f))**2/%f)*%f )+%f";
                            fstr = String.format(Locale.US, fstr, xvar, formula.valueAt(e), Math.pow(formula.valueAt(a), 2), Math.pow(formula.valueAt(b), 2), formula.valueAt(e_2));
                        } else {
                            fstr = "sqrt( (1+(%s-(%f))**2/%f)*%f )+%f";
                            fstr = String.format(Locale.US, fstr, xvar, formula.valueAt(e), Math.pow(formula.valueAt(a), 2), Math.pow(formula.valueAt(b), 2), formula.valueAt(e_2));
                        }
                    } else {
                        if ("y".equalsIgnoreCase(xvar)) {
                            fstr = formula.formatResult(xvar, "sqrt( (1+(%s-(%f))**2/%f)*%f )+%f");
                        } else
                            fstr = formula.formatResult(xvar, "sqrt( (-1+(%s-(%f))**2/%f)*%f )+%f");
                    }
                    break;
                // Pending gives sqrt(x*v1+v2)+v0. Otherwise the inverse form ((x-v0)^2-v2)/v1 is
                // used, so coefficients 1, 2, 3 give ((x-1)^2-3)/2.
                case 5:
                    if (formula.pending) {
                        if ("x".equalsIgnoreCase(xvar)) {
                            fstr = String.format(Locale.US, "sqrt(%s*%f+%f)+%f", xvar, formula.valueAt(1), formula.valueAt(2), formula.valueAt(0));
                        } else
                            fstr = String.format(Locale.US, "((%s-(%f))**2-(%f))/%f", xvar, formula.valueAt(0), formula.valueAt(2), formula.valueAt(1));
                    } else {
                        if ("x".equalsIgnoreCase(xvar)) {
                            fstr = String.format(Locale.US, "((%s-(%f))**2-(%f))/%f", xvar, formula.valueAt(0), formula.valueAt(2), formula.valueAt(1));
                        } else
                            fstr = String.format(Locale.US, "sqrt(%s*%f+%f)+%f", xvar, formula.valueAt(1), formula.valueAt(2), formula.valueAt(0));
                    }
                    break;
                default:
                    break;
            }

            // Polar curves are written in θ, so the parse sessions must accept that variable name.
            PlotFunction expressionRender = new PlotFunction(this.polar ? "θ" : xvar);

            //先检查看看，如果圆、抛物线等求出的值存在，使用求得的值表达式，
            //其他情况使用传入的表达式
            if (individualFunctions || TextUtils.isEmpty(fstr)) {
                String str;

                str = LatexUtils.convertEquationToExpression(expression);
                FilterOptions filterOptions = new FilterOptions();
                filterOptions.debugMode = false;
                filterOptions.vibrateOn = true;
                filterOptions.soundOn = true;
                filterOptions.autoSave = true;
                filterOptions.setEnabled(true);
                str = LatexUtils.preprocess(str, filterOptions);
                str = LatexUtils.normalizeEquation(str, filterOptions);
                expressionRender.symbol = str;
            } else
                expressionRender.symbol = fstr;

            expressions.add(expressionRender);
        }

        //对每个函数进行赋值

        for (PlotFunction fn : expressions) {

            final ExpressionState settings = formula;

            // Formula coefficients are bound into each session before parsing. numericExpr comes
            // from the first session and symbolicExpr from the second. A failed parse is only
            // logged, and whichever field was not yet assigned keeps its previous value.
            if (!TextUtils.isEmpty(fn.symbol)) {
                try {
                    FormulaConverter.bindVariables(session.first, settings);

                    fn.numericExpr = session.first.parse(LatexUtils.normalizeExpression(fn.symbol));
                    FormulaConverter.bindVariables(session.second, settings);

                    fn.symbolicExpr = session.second.parse(LatexUtils.normalizeExpression(fn.symbol));

                } catch (Exception e) {
                    Log.d("GraphPlot", "y计算异常");
                }
            }

            // The && binds before the ||, so terms are built only when the second session gave no
            // symbolicExpr. Even then they are skipped for a Parabola whose coefficient 1 is zero.
            boolean skip = ExpressionType.Parabola == settings.type && settings.valueAt(1) == 0.0 || fn.symbolicExpr != null;
            if (!skip) {
                if (TextUtils.isEmpty(fn.label)) {
                    fn.terms = new ArrayList<>();
                } else {

                    // Text between the first and last $ is replaced by a parenthesised result of
                    // the current formula. That result comes from CalculatorMethod.calculate with
                    // the shared static CalcKeys.inverse set true, and all $ signs are then
                    // removed.
                    if (fn.label.contains("\\integ")) {
                        String str = fn.label;
                        str = str.substring(str.indexOf("$") + 1, fn.label.lastIndexOf("$"));
                        Log.d("GraphFunc", "str ==" + str);
                        CalcKeys.inverse = true;
                        String result = CalculatorMethod.calculate(FormulaManager.getInstance().getFormulaResult().tag, false, null);
                        fn.label = fn.label.replace(str, "(" + result + ")").replace("$", "");

                    }

                    try {
                        // The label is formatted, simplified, normalised, converted to postfix,
                        // built into a token tree and flattened into terms. On failure terms keeps
                        // its earlier value.
                        String function_str = FormulaConverter.simplifyPolynomial(FormulaConverter.formatExpression(fn.label));
                        Log.d("GraphFunc", "function str=" + function_str);
                        char[] in = CalculatorMethod.normalizeInput(function_str).toCharArray();

                        LinkedList<Character> out = CalculatorMethod.toPostfix(in);

                        Token parsed = FormulaUtils.buildTree(out);

                        ArrayList<Token> tokens = new ArrayList<>();
                        FormulaUtils.flatten(tokens, parsed);
                        fn.terms = tokens;

                    } catch (Exception e) {
                        Log.d("GraphPlot", "y计算异常");
                    }
                }
            }
        }
    }

    /**
     * Clips [start, end] to the domain using the zones from locateDomainSide: 0 inside, 1 below, 2
     * above. Both ends in the same outer zone give null. For example, domain [0, 10] with start 12
     * and end -3 spans both sides and returns the domain object itself. The returned range is
     * always ordered, whichever of start and end is larger.
     */
    public LabeledRange<Double> intersectDomain(double start, double end) {

        final double low = Math.min(start, end);
        final double high = Math.max(start, end);

        final int startZone = locateDomainSide(low);
        final int endZone = locateDomainSide(high);

        if (startZone == endZone) {
            return startZone == 0 ? new LabeledRange<>(low, high) : null;
        }
        if (startZone == 1) {
            return (endZone == 0) ? new LabeledRange<>(domain.getLower(), high) : domain;
        }
        if (startZone == 0) {
            return new LabeledRange<>(low, domain.getUpper());
        }

        return null;
    }

    /**
     * Returns the first finite value in list order, so earlier PlotFunctions take priority where
     * they overlap. An empty list or all non-finite values give NaN.
     */
    public double evaluateAt(ResultPair sessions, double x) {

        for (PlotFunction fn : expressions) {
            double y = fn.evaluate(sessions, x);
            if (Helpers.isFinite(y))
                return y;
        }

        return Double.NaN;
    }

    public boolean isInDomain(double v) {
        return 0 == locateDomainSide(v);
    }

    /**
     * Returns 1 below the lower bound and 2 above the upper bound. The comparisons allow
     * PathBuilder.EPSILON, so a value just past a bound within that tolerance still counts as
     * inside. Non-finite bounds are skipped, and polar curves are always inside.
     */
    public int locateDomainSide(double v) {

        if (polar) {
            return 0;
        }

        if (Helpers.isFinite(domain.getLower().doubleValue())
                && FormulaUtils.isBelow(v, domain.getLower().doubleValue(), PathBuilder.EPSILON)) {
            return 1;
        }

        if (Helpers.isFinite(domain.getUpper().doubleValue())
                && FormulaUtils.isAbove(v, domain.getUpper().doubleValue(), PathBuilder.EPSILON)) {
            return 2;
        }

        return 0;
    }

    /**
     * Clears what a redraw regenerates: both paths, canvas segments and bounds, and intersection
     * points. pointsOfInterest and expressions are left unchanged.
     */
    public void reset() {
        fillPath.reset();
        curvePath.reset();
        PlotCurve curve = this.canvas;
        curve.segments.clear();
        curve.bounds = null;
        this.curves.clear();
        this.dirty = false;
    }

    public void collectTapPoints(TapPoint intent, boolean crossingsOnly) {

        if (!enabled) {
            return;
        }

        // Crossings mode matches the tap against stored points and also stores the scaled tap
        // position. The other mode reads that stored position, so a crossings call must come first
        // on the same TapPoint.
        if (crossingsOnly) {

            addTapDescriptions(intent, this.colorIndex, this.curves, scaleX, scaleY);

            if (pointsOfInterest.isEmpty() == false) {
                addTapDescriptions(intent, this.colorIndex, this.pointsOfInterest, scaleX, scaleY);
            }

        } else {
            intent.colorIndex = this.colorIndex;

            for (PathBuilder draw : canvas.segments) {

                final double px = intent.scaledX;
                final double py = intent.scaledY;
                final BoundingBox bounds = draw.getBounds();
                final double tolerance = intent.tolerance;
                // Whole segments whose bounds, widened by the tolerance, miss the tap are skipped
                // before any per-pair work.
                if (bounds.isEmpty() || px < bounds.minX - tolerance || px > bounds.maxX + tolerance
                        || py < bounds.minY - tolerance || py > bounds.maxY + tolerance) {
                    continue;
                }

                final BoundingBox box = new BoundingBox();
                final List<SortedPoint> points = new ArrayList<>();
                int j = 0;
                while (j < draw.points.size() - 1) {
                    final Point2D a = draw.points.get(j);
                    j++;
                    final Point2D b = draw.points.get(j);
                    final double tol = intent.tolerance;

                    // 只包含当前线段的包围盒
                    box.maxX = -1.0;
                    box.maxY = -1.0;
                    box.minY = 0.0;
                    box.minX = 0.0;
                    box.extend(a);
                    box.extend(b);
                    if (box.isEmpty() || px < box.minX - tol || px > box.maxX + tol
                            || py < box.minY - tol || py > box.maxY + tol) {
                        continue;
                    }

                    // find the nearest point between scaledX, scaledY and a-b
                    double u;
                    double pu, pv;
                    // The projection runs along the segment's dominant axis, which avoids dividing
                    // by a near-zero span. For example, with a = (0, 0), b = (4, 2) and px = 1,
                    // the x span 4 is at least the y span 2, so u = 0.25 and pu is px.
                    if (Math.abs(b.x - a.x) >= Math.abs(b.y - a.y)) {
                        // along interval of abscissa
                        u = (px - a.x) / (b.x - a.x);

                        pv = StringHelpers.linearInterp(b.y, a.y, u, a.y);
                        pu = px;
                    } else {
                        // along interval of ordinate
                        u = (py - a.y) / (b.y - a.y);

                        pu = StringHelpers.linearInterp(b.x, a.x, u, a.x);
                        pv = py;
                    }

                    // A projection beyond an endpoint is kept only when that endpoint itself lies
                    // within tolerance of it, and it is then clamped to the endpoint.
                    if (u < 0.0) {
                        if (!PathBuilder.approxEqual(pu, a.x, tol) || !PathBuilder.approxEqual(pv, a.y, tol)) {
                            continue;
                        }
                        pu = a.x;
                        pv = a.y;
                    } else if (u > 1.0) {
                        if (!PathBuilder.approxEqual(pu, b.x, tol) || !PathBuilder.approxEqual(pv, b.y, tol)) {
                            continue;
                        }
                        pu = b.x;
                        pv = b.y;
                    }

                    // A candidate must lie within tolerance on both axes. When both endpoints are
                    // polar points, the point is rebuilt through PolarPoint.fromCircleIntersection
                    // using their angle range. Its Euclidean distance to the tap is stored for
                    // ranking.
                    if (PathBuilder.approxEqual(pu, px, tol) && PathBuilder.approxEqual(pv, py, tol)) {
                        final Point2D nearest;
                        if (a instanceof PolarPoint && b instanceof PolarPoint) {
                            double boundLow = ((PolarPoint) a).angle;
                            double boundHigh = ((PolarPoint) b).angle;
                            nearest = PolarPoint.fromCircleIntersection(pu, pv, Math.min(boundLow, boundHigh), Math.max(boundLow, boundHigh));
                        } else {
                            nearest = new Point2D(pu, pv);
                        }
                        SortedPoint descr = new SortedPoint(nearest);
                        double dx = Math.abs(px - pu);
                        double dy = Math.abs(py - pv);
                        descr.value = Math.sqrt(dy * dy + dx * dx);
                        points.add(descr);
                    }
                }

                // Candidates are sorted nearest first, and each segment contributes at most one
                // item, its closest point, labelled with the colour number.
                if (points.size() > 1) {
                    Collections.sort(points, SortedPoint.ORDER_BY_VALUE);
                }
                if (points.size() > 0) {
                    SortedPoint first = points.get(0);
                    first.labels.add(intent.colorIndex + 1 + "上的点");
                    intent.addItem(first);
                }
            }
        }
    }
}
