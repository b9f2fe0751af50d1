package app.contour.model;

import java.util.List;

/**
 * An outer border followed by the borders that lie inside it.
 */
public class ContourGroup {
    public List<Contour> contours;
}
