package com.zalridor.practice.supercalculatorjava.widget.draw;

import app.plot.curve.SortedPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap on the plot: its offset from the origin in pixels (y upward), the same in plot units with
 * the tolerance of a touch, and the curve points found near it.
 */
public class TapPoint {

    /** Radius of a touch, in pixels. */
    public static double touchRadius = 30;

    public final double x, y;
    public double scaledX, scaledY, tolerance;
    public int colorIndex;
    public final List<SortedPoint> items = new ArrayList<>();

    public TapPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void addItem(SortedPoint item) {
        items.add(item);
    }
}
