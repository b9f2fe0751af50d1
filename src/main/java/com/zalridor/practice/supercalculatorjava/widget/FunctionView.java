package com.zalridor.practice.supercalculatorjava.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.util.Helpers;

import app.calc.engine.ExpressionState;
import app.calc.engine.ResultPair;
import app.plot.curve.BoundingBox;
import app.plot.curve.CurveSampler;
import app.plot.curve.GraphPlotter;
import app.plot.curve.IntersectionPoint;
import app.plot.curve.LabeledRange;
import app.plot.curve.PathBuilder;
import app.plot.curve.PlotCurve;
import app.plot.curve.PlotFunction;
import app.plot.curve.Point2D;
import app.plot.curve.SortedPoint;
import app.util3.FormulaConverter;
import app.util3.GraphDrawer;
import app.util3.TimeoutGuard;
import app.util3.ToastHelper;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.activity.FunctionActivity;
import com.zalridor.practice.supercalculatorjava.entity.BizMsgException;
import com.zalridor.practice.supercalculatorjava.entity.ExpressionType;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.draw.TapPoint;

import mathlib.eval.Evaluator;
import mathlib.eval.numeric.NumericEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The plot: axes and grid (GraphDrawer), the curves of the functions in expressions in their
 * colours, and the point last tapped with its coordinates. A drag moves the view, a pinch zooms
 * it, a tap finds the crossing or curve point under the finger.
 */
public class FunctionView extends View {

    /** The functions to plot, one per ';'-separated part of the formula (parseExpressions). */
    public static GraphPlotter[] expressions;

    private static ResultPair evaluator;

    /** Grid spacing in dp, and the units between grid lines (1, 2 or 5 times a power of ten). */
    private int gridDp = 30;
    private double unitsPerGrid = 1;
    /** How far the view is dragged from the origin in its middle, in pixels. */
    private int offsetX, offsetY;
    private boolean stale = true;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;

    /** The point last tapped, null when none, and its text: coordinates and what lies there. */
    public Point2D tapped;
    public String tapText;

    public FunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TapPoint.touchRadius = 16 * density;
        paint.setTextSize(13 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                offsetX += Math.round(dx);
                offsetY += Math.round(dy);
                updateView(true);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** The evaluators every function is parsed and evaluated with. */
    public static ResultPair getEvaluator() {
        if (evaluator == null) {
            evaluator = new ResultPair(new NumericEngine(), new Evaluator());
        }
        return evaluator;
    }

    /**
     * Makes expressions from formula: one function per ';'-separated part, drawn from that part's
     * group of solved pieces when groups holds it (types naming, per part, the variable each was
     * solved for: y, x, ρ or θ), else from the part itself. A part without x, y, ρ or θ is refused.
     */
    public static void parseExpressions(String formula, List<List<PlotFunction>> groups, String types) {
        String[] parts = formula.split(";");
        String[] kinds = types == null ? new String[0] : types.split(";");
        GraphPlotter[] plotters = new GraphPlotter[parts.length];
        for (int i = 0; i < parts.length; i++) {
            GraphPlotter plotter = new GraphPlotter(i);
            plotter.expression = parts[i];
            plotter.polar = Helpers.isPolar(parts[i]);
            plotter.formula = new ExpressionState();
            plotter.type = FormulaConverter.judgeType(parts[i], plotter.formula);
            boolean hasVariable = false;
            for (String name : plotter.formula.variableNames) {
                hasVariable |= ExpressionState.isVariable(name);
            }
            if (!hasVariable) {
                throw new BizMsgException("函数中没有变量");
            }
            boolean solved = groups != null && i < groups.size();
            plotter.label = solved && i < kinds.length ? kinds[i] : plotter.polar ? "ρ" : "y";
            plotter.expressions = solved ? new ArrayList<>(groups.get(i)) : new ArrayList<>();
            if (plotter.polar) {
                plotter.domain = new LabeledRange<>(0.0, 2.0);
            }
            plotter.updateExpressions(getEvaluator());
            plotters[i] = plotter;
        }
        expressions = plotters;
    }

    public GraphPlotter getFunction(int index) {
        return expressions != null && index >= 0 && index < expressions.length ? expressions[index] : null;
    }

    /** Shows a hidden function or hides a shown one. */
    public void toggleFunction(int index) {
        GraphPlotter plotter = getFunction(index);
        if (plotter != null) {
            plotter.enabled = !plotter.enabled;
            updateView(true);
        }
    }

    /** Redraws; with recompute the curves are worked out again first. */
    public void updateView(boolean recompute) {
        stale |= recompute;
        invalidate();
    }

    public void requestRelayout() {
        requestLayout();
        updateView(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stale = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        if (!pinch.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /** Pixels per unit on both axes. */
    private double unitPx() {
        return Math.round(gridDp * density) / unitsPerGrid;
    }

    private int originX() {
        return getWidth() / 2 - offsetX;
    }

    private int originY() {
        return getHeight() / 2 - offsetY;
    }

    private void zoom(float factor, float focusX, float focusY) {
        double unitPx = unitPx();
        double x = (focusX - originX()) / unitPx;
        double y = (focusY - originY()) / unitPx;
        double wanted = unitPx * factor;
        while (wanted * unitsPerGrid > 75 * density) {
            unitsPerGrid = niceStep(unitsPerGrid, false);
        }
        while (wanted * unitsPerGrid < 30 * density) {
            unitsPerGrid = niceStep(unitsPerGrid, true);
        }
        gridDp = Math.max(1, (int) Math.round(wanted * unitsPerGrid / density));
        unitPx = unitPx();
        offsetX = getWidth() / 2 - (int) Math.round(focusX - x * unitPx);
        offsetY = getHeight() / 2 - (int) Math.round(focusY - y * unitPx);
        updateView(true);
    }

    /** The step after (up) or before 1, 2, 5, 10, 20, ... */
    private static double niceStep(double step, boolean up) {
        double power = Math.pow(10, Math.floor(Math.log10(step) + 1e-9));
        long mantissa = Math.round(step / power);
        if (up) {
            return mantissa == 1 ? 2 * power : mantissa == 2 ? 5 * power : 10 * power;
        }
        return mantissa == 5 ? 2 * power : mantissa == 2 ? power : power / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (stale) {
            stale = false;
            computeCurves();
        }
        int textColor = ContextCompat.getColor(getContext(), R.color.text_color);
        canvas.save();
        canvas.translate(-offsetX, -offsetY);
        GraphDrawer.drawGraph(canvas, getContext(), textColor, new Point(getWidth() / 2, getHeight() / 2),
                new Point(getWidth(), getHeight()), 2, unitsPerGrid / 2, offsetX, offsetY, gridDp);
        canvas.restore();
        if (expressions == null) {
            return;
        }
        double unitPx = unitPx();
        canvas.save();
        canvas.translate(originX(), originY());
        for (GraphPlotter plotter : expressions) {
            if (!plotter.enabled) {
                continue;
            }
            paint.setColor(Color.parseColor(FunctionActivity.colors[plotter.colorIndex % FunctionActivity.colors.length]));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawPath(plotter.curvePath, paint);
            paint.setStyle(Paint.Style.FILL);
            // The data points and the crossings found since the last reset.
            List<IntersectionPoint> dots = new ArrayList<>(plotter.pointsOfInterest);
            dots.addAll(plotter.curves);
            for (IntersectionPoint point : dots) {
                canvas.drawCircle((float) (point.x * unitPx), (float) (-point.y * unitPx), 3 * density, paint);
            }
        }
        if (tapped != null) {
            float x = (float) (tapped.x * unitPx);
            float y = (float) (-tapped.y * unitPx);
            paint.setColor(textColor);
            canvas.drawCircle(x, y, 4 * density, paint);
            float width = paint.measureText(tapText);
            canvas.drawText(tapText, Math.min(x + 6 * density, getWidth() - originX() - width), y - 6 * density, paint);
        }
        canvas.restore();
    }

    /**
     * Works out every shown function's curve inside the view (in plot units, then as a path in
     * pixels from the origin) and the crossings of the curves with each other and the axes.
     */
    private void computeCurves() {
        if (expressions == null) {
            return;
        }
        double unitPx = unitPx();
        BoundingBox view = new BoundingBox(originY() / unitPx, (originY() - getHeight()) / unitPx,
                -originX() / unitPx, (getWidth() - originX()) / unitPx);
        ResultPair session = getEvaluator();
        for (GraphPlotter plotter : expressions) {
            plotter.reset();
            plotter.scaleX = unitPx;
            plotter.scaleY = -unitPx;
            if (!plotter.enabled) {
                continue;
            }
            plotter.progress = new TimeoutGuard(false, MyApplication.instance.getTimeout() * 1000L);
            plotter.progress.running = true;
            plotter.progress.startTime = System.currentTimeMillis();
            try {
                for (PlotFunction fn : plotter.expressions) {
                    plot(plotter, session, fn, view, 2 / unitPx);
                }
            } catch (RuntimeException e) {
                new ToastHelper().showToast(getContext(), String.format(
                        getContext().getString(R.string.draw_exception_fmt), Integer.toString(plotter.colorIndex + 1)), 0);
            }
            plotter.progress = TimeoutGuard.DISABLED;
            plotter.canvas.draw(plotter.curvePath, new BoundingBox(view), plotter.scaleX, plotter.scaleY);
        }
        PlotCurve xAxis = axis(-2, new Point2D(view.minX, 0), new Point2D(view.maxX, 0));
        PlotCurve yAxis = axis(-1, new Point2D(0, view.minY), new Point2D(0, view.maxY));
        for (int i = 0; i < expressions.length; i++) {
            GraphPlotter plotter = expressions[i];
            if (!plotter.enabled) {
                continue;
            }
            List<IntersectionPoint> found = new ArrayList<>(plotter.canvas.findIntersections(xAxis));
            found.addAll(plotter.canvas.findIntersections(yAxis));
            for (int j = i + 1; j < expressions.length; j++) {
                if (expressions[j].enabled) {
                    found.addAll(plotter.canvas.findIntersections(expressions[j].canvas));
                }
            }
            IntersectionPoint.mergeCoincident(found);
            plotter.curves.addAll(found);
        }
        tapped = null;
    }

    private static PlotCurve axis(int id, Point2D from, Point2D to) {
        PlotCurve axis = new PlotCurve(id);
        PathBuilder segment = axis.addSegment();
        segment.addPoint(from);
        segment.addPoint(to);
        return axis;
    }

    /**
     * Adds the curve of one piece of plotter inside view: a formula in x and y (or θ and ρ) as a
     * level line, a piece solved for ρ over the θ range, one solved for x over the view's y range,
     * and one solved for y over the part of the x range in the domain, mirrored for the upper
     * half of a conic. step is the spacing of samples, in units.
     */
    private static void plot(GraphPlotter plotter, ResultPair session, PlotFunction fn, BoundingBox view, double step) {
        if (fn.label == null && !solvedForm(plotter)) {
            if (plotter.polar) {
                double radius = Math.max(Math.max(Math.abs(view.minX), Math.abs(view.maxX)),
                        Math.max(Math.abs(view.minY), Math.abs(view.maxY))) * Math.sqrt(2);
                plotter.traceContours(plotter.canvas, session, fn, plotter.domain.getLower() * Math.PI,
                        plotter.domain.getUpper() * Math.PI, -radius, radius);
            } else {
                plotter.traceContours(plotter.canvas, session, fn, view.minX, view.maxX, view.minY, view.maxY);
            }
        } else if (plotter.polar) {
            double from = plotter.domain.getLower() * Math.PI;
            double to = plotter.domain.getUpper() * Math.PI;
            sample(plotter, session, fn, from, to, Math.min((to - from) / 360, Math.PI / 360), Double.NaN, false);
        } else if ("x".equals(plotter.label) && fn.label != null) {
            sample(plotter, session, fn, view.minY, view.maxY, step, Double.NaN, true);
        } else {
            LabeledRange<Double> range = plotter.intersectDomain(view.minX, view.maxX);
            if (range != null) {
                sample(plotter, session, fn, range.getLower(), range.getUpper(), step,
                        fn.label == null ? mirrorAxis(plotter.formula) : Double.NaN, false);
            }
        }
    }

    /**
     * Whether updateExpressions gave plotter the solved form of its conic (the upper half for a
     * circle, ellipse, hyperbola or sideways parabola) rather than the formula as typed.
     */
    private static boolean solvedForm(GraphPlotter plotter) {
        ExpressionType conic = plotter.formula.type;
        return (conic == ExpressionType.Circle || conic == ExpressionType.Oval
                || conic == ExpressionType.Hyperbola || conic == ExpressionType.Parabola)
                && (!MyApplication.instance.isHideFuncDraw() || plotter.type == ExpressionType.SingleVarSolve
                || plotter.type == ExpressionType.Hyperbola || plotter.type == ExpressionType.Parabola);
    }

    /** The line y = axis that mirrors the solved upper half of a conic, NaN when there is none. */
    private static double mirrorAxis(ExpressionState formula) {
        switch (formula.type) {
            case Circle:
                return formula.valueAt(1);
            case Oval:
                return formula.valueAt(3);
            case Hyperbola:
                return formula.valueAt(formula.pending ? 2 : 3);
            case Parabola:
                return formula.pending ? formula.valueAt(0) : Double.NaN;
            default:
                return Double.NaN;
        }
    }

    /**
     * Samples fn from from to to: a run of defined values becomes a segment, its ends refined
     * towards where fn stops being defined, and it is broken at the values where fn has a pole.
     * With swapped the value is x and the variable y; a finite axis adds the mirror of each run.
     */
    private static void sample(GraphPlotter plotter, ResultPair session, PlotFunction fn, double from, double to,
                               double step, double axis, boolean swapped) {
        List<Double> poles = swapped ? Collections.<Double>emptyList() : fn.sampleValues(session, fn.variable);
        int pole = 0;
        CurveSampler run = null;
        double previous = Double.NaN;
        boolean broken = false;
        int count = (int) Math.ceil((to - from) / step);
        for (int i = 0; i <= count; i++) {
            double t = Math.min(from + i * step, to);
            // a run that starts right after a pole is not refined back towards it
            boolean afterPole = broken;
            broken = false;
            while (pole < poles.size() && poles.get(pole) <= t) {
                broken |= poles.get(pole) > t - step;
                pole++;
            }
            double value = swapped ? fn.evaluate2D(session, false, t, t) : fn.evaluateSafely(session, t);
            boolean defined = Helpers.isFinite(value);
            if (run != null && (broken || !defined)) {
                if (!broken && !swapped) {
                    run.subdivideAlt(previous, t - step, step, 0, 0);
                }
                emit(plotter, run, axis, swapped);
                run = null;
            }
            if (defined) {
                if (run == null) {
                    run = new CurveSampler(session, fn);
                    if (i > 0 && !broken && !afterPole && !swapped) {
                        run.subdivide(value, t, step, 0, 0);
                    }
                }
                run.addPoint(new Point2D(t, value));
            }
            previous = value;
            plotter.progress.check();
        }
        if (run != null) {
            emit(plotter, run, axis, swapped);
        }
    }

    private static void emit(GraphPlotter plotter, CurveSampler run, double axis, boolean swapped) {
        PathBuilder segment = plotter.canvas.addSegment();
        if (swapped) {
            for (Point2D point : run.points) {
                segment.addPoint(new Point2D(point.y, point.x));
            }
            return;
        }
        run.emitTo(segment, plotter.polar);
        if (Helpers.isFinite(axis)) {
            PathBuilder mirror = plotter.canvas.addSegment();
            for (Point2D point : run.points) {
                mirror.addPoint(new Point2D(point.x, 2 * axis - point.y));
            }
        }
    }

    /**
     * Finds what lies under a tap at (x, y) on the view: a crossing or marked point first, else
     * the nearest curve point, and shows it with its coordinates.
     */
    private void tap(float x, float y) {
        if (expressions == null) {
            return;
        }
        TapPoint tap = new TapPoint(x - originX(), y - originY());
        for (GraphPlotter plotter : expressions) {
            plotter.collectTapPoints(tap, true);
        }
        if (tap.items.isEmpty()) {
            for (GraphPlotter plotter : expressions) {
                plotter.collectTapPoints(tap, false);
            }
        }
        tapped = null;
        if (!tap.items.isEmpty()) {
            Collections.sort(tap.items, SortedPoint.ORDER_BY_VALUE);
            SortedPoint item = tap.items.get(0);
            tapped = item.point;
            double precision = CalculatorMethod.magnitudeScale(PathBuilder.EPSILON);
            tapText = "(" + CalculatorMethod.formatDouble(CalculatorMethod.roundTo(precision, tapped.x), 4) + ", "
                    + CalculatorMethod.formatDouble(CalculatorMethod.roundTo(precision, tapped.y), 4) + ") "
                    + TextUtils.join(" ", item.labels).replace('\n', ' ');
        }
        invalidate();
    }
}
