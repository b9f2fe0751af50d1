package app.contour.model;

import java.util.List;

/**
 * A traced level line; kind is "Border", "Close" or "Error".
 */
public class ContourSegment {
    public String kind;
    public List<Point2> points;
}
