package app.contour.model;

import app.plot.curve.BoundingBox;

import java.util.List;

/**
 * One traced border: its points, the grid cells they come from, their box and the box's area.
 */
public class Contour {
    public final BoundingBox boundingBox = new BoundingBox();
    public double area;
    public List<Point2> points;
    public List<CellIndex> cellIndices;
}
