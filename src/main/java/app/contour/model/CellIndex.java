package app.contour.model;

/**
 * Row and column of a sample in the contour grid.
 */
public class CellIndex {
    public int row, col;
}
