/*
 * Turns a grid of sampled values into closed outlines around the cells whose value is not at a
 * given level, then groups each outline with the outlines nested inside it. extractContours drives
 * the whole path. It marks cells as 0 or 1 against the level, shaves thin ridges, lone pixels and
 * border lips from that mask, pads it with a zero frame, and walks each remaining perimeter cell
 * by cell with findBoundaryStep. The traced outlines are sorted by bounding-box area, oriented
 * with isCounterClockwise and nested by bounding box plus containsPoint, and the caller's Grid
 * array is overwritten with the shaved mask along the way. traceStep is a separate stepper over
 * crossing grids that marks each crossing it takes as used.
 */
package app.contour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contour.model.CellIndex;
import app.contour.model.Contour;
import app.contour.model.ContourGroup;
import app.contour.model.Point2;
import app.contour.model.SeedPoint;
import app.plot.curve.BoundingBox;
import app.util.StringHelpers;

public class ContourExtractor {

    public static List<SeedPoint> seeds = new ArrayList<>();
    /**
     * Relative test: the gap must not exceed 1e-5 times |a|, so the tolerance scales with the
     * first argument and swapping the arguments can change the answer. With a = 0 only an exact
     * match passes. Example: a = 100 and b = 100.0009 give diff 0.0009, which is within 0.001, so
     * the result is true.
     */
    public static boolean nearlyEquals(double a, double b) {
        final double diff = Math.abs(a - b);
        double epslon = 1e-5;

        // use relative error
        return diff <= Math.abs(epslon * a);
    }


    // Orientation test at the vertex with the largest y and its two neighbours
    public static boolean isCounterClockwise(List<Point2> points) {
        // The search stops before the last point because a traced contour ends with a copy of its
        // first point. Ties keep the earliest index since the comparison is strict.
        double maxY=0;
        int maxIndex=0;
        for (int k = 0; k < points.size()-1; k++) {
            Point2 p = points.get(k);
            if (k==0) {
                maxY = p.y;
                maxIndex=0;
            }
            else if ( maxY < p.y ) {
                maxY = p.y;
                maxIndex = k;
            }
        }
        // neighbours of the highest point
        Point2 A = points.get((maxIndex == 0) ? points.size()-2 : maxIndex-1 );
        Point2 B = points.get(maxIndex);
        Point2 C = points.get(maxIndex + 1);
        // Cross product of (B-A) and (C-A) taken with this sign convention. Example: A=(0,0),
        // B=(1,1), C=(2,0) gives 1*2 - 0*1 = 2, so the method returns true. A zero area, as for
        // three collinear points, returns false.
        double area = ((B.y - A.y) * (C.x - A.x) - (C.y - A.y) * (B.x - A.x));
        return area > 0;
    }

    // Whether a point lies inside the polygon
    public static boolean containsPoint(List<Point2> points, Point2 point)
    {
        // Even-odd crossing test: each edge that spans the point's x and passes above it toggles
        // inside. Fewer than three points never enclose anything and return false.
        boolean inside = false;
        int pointCount = points.size();
        if (pointCount < 3)
            return inside;


        double ax, ay, bx, by;
        double x = point.x, y = point.y;

        // Starting from the last vertex makes the first edge the closing edge from the last point
        // back to the first, so the list is treated as a closed ring.
        ax = points.get(pointCount - 1).x;
        ay = points.get(pointCount - 1).y;

        for (int i = 0; i < pointCount; i++)
        {
            bx = points.get(i).x;
            by = points.get(i).y;

            // order the edge end points from left to right
            double lx, ly, rx, ry;
            if (bx > ax) {
                lx = ax;
                ly = ay;
                rx = bx;
                ry = by;
            } else {
                lx = bx;
                ly = by;
                rx = ax;
                ry = ay;
            }

            // True only when x lies in the half-open span between bx and ax, in either order, so a
            // vertex exactly at x is counted for just one of its two edges. Vertical edges never
            // pass this test, and whenever it passes ax and bx differ, so rx - lx is positive.
            if ((bx < x) == (x <= ax))
            {
                // Cross-multiplied form of y < ly + (x - lx)(ry - ly)/(rx - lx), true when the
                // edge line lies above the point at this x, without a division. Example: square
                // (0,0),(2,0),(2,2),(0,2) with point (1,1). Only edges (0,0)-(2,0) and (2,2)-(0,2)
                // span x, and only the top one gives -2 < 0, so a single toggle leaves inside
                // true.
                if ((rx - lx) * (y - ly) < (x - lx) * (ry - ly))
                {
                    inside = !inside;
                }
            }

            // The current end becomes the start of the next edge.
            ax = bx;
            ay = by;
        }
        return inside;
    }



    /*!
     * \brief find_boundary_step
     *
     * Find the next step in a contour border given the previous
     * and current step
     *
     * \param Grid Boundary indicators of the padded grid
     * \param h1 Height index of the previous step in the Grid
     * \param h2 Height index of the current step in the Grid
     * \param w1 Width index of the previous step in the Grid
     * \param w2 Width index of the current step in the Grid
     * \param step Return param next height and width index
     */
    public static boolean findBoundaryStep(int [][] Grid,
                                    int h1, int h2, int w1, int w2, int[] step)
    {
        // The branch is picked by where the previous cell lies: h1 < h2 is north, w1 < w2 is west,
        // h1 > h2 is south and w1 > w2 is east, tested in that order. Candidates must equal 1
        // exactly, while the tie-breaks treat any nonzero value, 2 or 3 as well, as filled. h2±1
        // and w2±1 are read without bounds checks, so the grid needs a frame around every cell
        // that can hold 1. step is written only on success; with no candidate the method returns
        // false and step keeps its old content.
        boolean isFound = true;
        if(h1 < h2) { // Coming from north
            // Left and right both open: left wins when upLeft is filled and down is empty, or when
            // upLeft is empty while down and downLeft are filled; otherwise right. The cell back
            // to the north is never a candidate.
            if(( Grid[h2][w2-1] == 1) && ( Grid[h2][w2+1] == 1)) {
                int upLeft = Grid[h2-1][w2-1];
                int down = Grid[h2+1][w2];
                int downLeft = Grid[h2+1][w2-1];
                if(((upLeft != 0)&&(down == 0)) || ((upLeft == 0)&&(down != 0)&&(downLeft != 0))) {
                    step[0] = h2;
                    step[1] = w2-1;
                } else {
                    step[0] = h2;
                    step[1] = w2+1;
                }
            } else if ((  Grid[h2][w2-1] == 1) && (  Grid[h2+1][w2] == 1)) {
                int downLeft = Grid[h2+1][w2-1];
                int downRight = Grid[h2+1][w2+1];
                int left = Grid[h2][w2-1];
                int right = Grid[h2][w2+1];
                if((downLeft != 0)&&(downRight != 0)&&(left != 0)&&(right != 0)) {
                    step[0] = h2;
                    step[1] = w2-1;
                } else if(((downLeft == 0)&&(right == 0))||((downRight == 0)&&(left == 0))) {
                    step[0] = h2;
                    step[1] = w2-1;
                } else {
                    step[0] = h2+1;
                    step[1] = w2;
                }
            } else if ((( Grid[h2][w2+1] == 1)&&(  Grid[h2+1][w2] == 1))) {
                int downLeft = Grid[h2+1][w2-1];
                int downRight = Grid[h2+1][w2+1];
                int left = Grid[h2][w2-1];
                int right = Grid[h2][w2+1];
                if((downLeft != 0)&&(downRight != 0)&&(left != 0)&&(right != 0)) {
                    step[0] = h2;
                    step[1] = w2+1;
                } else if(((downLeft == 0)&&(right == 0))||((downRight == 0)&&(left == 0))) {
                    step[0] = h2;
                    step[1] = w2+1;
                } else {
                    step[0] = h2+1;
                    step[1] = w2;
                }
            } else if (( Grid[h2][w2-1] == 1)) {
                step[0] = h2;
                step[1] = w2-1;
            } else if (( Grid[h2][w2+1] == 1)) {
                step[0] = h2;
                step[1] = w2+1;
            } else if (( Grid[h2+1][w2] == 1)) {
                step[0] = h2+1;
                step[1] = w2;
            } else {
                isFound = false;
            }
        } else if (w1 < w2) {
            // Coming from west
            if(( Grid[h2+1][w2] == 1) && ( Grid[h2-1][w2] == 1)) {
                // West arrival with down and up both open: go down when downLeft is filled and
                // right is empty, or when downLeft is empty with right and downRight filled;
                // otherwise go up. The first call from extractContours lands in this branch
                // because it passes -1 as the previous column.
                int downLeft = Grid[h2+1][w2-1];
                int right = Grid[h2][w2+1];
                int downRight = Grid[h2+1][w2+1];
                if(((downLeft != 0)&&(right == 0)) || ((downLeft == 0)&&(right != 0)&&(downRight != 0))) {
                    step[0] = h2+1;
                    step[1] = w2;
                } else {
                    step[0] = h2-1;
                    step[1] = w2;
                }
            } else if ((  Grid[h2+1][w2] == 1) && (  Grid[h2][w2+1] == 1)) {
                // Down and right open, with up not equal to 1: down is chosen when up, down,
                // upRight and downRight are all nonzero or when downRight and up are both zero;
                // otherwise right.
                int up = Grid[h2-1][w2];
                int down = Grid[h2+1][w2];
                int upRight = Grid[h2-1][w2+1];
                int downRight = Grid[h2+1][w2+1];
                if((upRight != 0)&&(downRight != 0)&&(up != 0)&&(down != 0)) {
                    step[0] = h2+1;
                    step[1] = w2;
                } else if(((upRight == 0)&&(down == 0))||((downRight == 0)&&(up == 0))) {
                    step[0] = h2+1;
                    step[1] = w2;
                } else {
                    step[0] = h2;
                    step[1] = w2+1;
                }

            } else if ((( Grid[h2-1][w2] == 1)&&(  Grid[h2][w2+1] == 1))) {
                // Up and right open, with down not equal to 1: up when all four are nonzero or
                // when upRight and down are both zero; otherwise right.
                int up = Grid[h2-1][w2];
                int down = Grid[h2+1][w2];
                int upRight = Grid[h2-1][w2+1];
                int downRight = Grid[h2+1][w2+1];
                if((upRight != 0)&&(downRight != 0)&&(up != 0)&&(down != 0)) {
                    step[0] = h2-1;
                    step[1] = w2;
                } else if(((upRight == 0)&&(down == 0))||((downRight == 0)&&(up == 0))) {
                    step[0] = h2-1;
                    step[1] = w2;
                } else {
                    step[0] = h2;
                    step[1] = w2+1;
                }
            } else if (( Grid[h2+1][w2] == 1)) {
                // Single open neighbour after a west arrival: order down, up, right.
                step[0] = h2+1;
                step[1] = w2;
            } else if (( Grid[h2-1][w2] == 1)) {
                step[0] = h2-1;
                step[1] = w2;
            } else if (( Grid[h2][w2+1] == 1)) {
                step[0] = h2;
                step[1] = w2+1;
            } else {
                isFound = false;
            }
        } else if (h1 > h2) {
            // Coming from south
            if(( Grid[h2][w2-1] == 1) && ( Grid[h2][w2+1] == 1)) {
                // South arrival with left and right both open: left when downLeft is filled and up
                // is empty, or when downLeft is empty with up and upRight filled; otherwise right.
                int downLeft = Grid[h2+1][w2-1];
                int up = Grid[h2-1][w2];
                int upRight = Grid[h2-1][w2+1];
                if(((downLeft != 0)&&(up == 0)) || ((downLeft == 0)&&(up != 0)&&(upRight != 0))) {
                    step[0] = h2;
                    step[1] = w2-1;
                } else {
                    step[0] = h2;
                    step[1] = w2+1;
                }
            } else if ((  Grid[h2][w2-1] == 1) && (  Grid[h2-1][w2] == 1)) {
                // Left and up open, with right not equal to 1: left when upLeft, upRight, left and
                // right are all nonzero or when upLeft and right are both zero; otherwise up.
                int upLeft = Grid[h2-1][w2-1];
                int upRight = Grid[h2-1][w2+1];
                int left = Grid[h2][w2-1];
                int right = Grid[h2][w2+1];
                if((upLeft != 0)&&(upRight != 0)&&(left != 0)&&(right != 0)) {
                    step[0] = h2;
                    step[1] = w2-1;
                } else if(((upLeft == 0)&&(right == 0))||((upRight == 0)&&(left == 0))) {
                    step[0] = h2;
                    step[1] = w2-1;
                } else {
                    step[0] = h2-1;
                    step[1] = w2;
                }
            } else if ((( Grid[h2][w2+1] == 1)&&(  Grid[h2-1][w2] == 1))) {
                // Right and up open, with left not equal to 1: right when all four are nonzero or
                // when upRight and left are both zero; otherwise up.
                int upLeft = Grid[h2-1][w2-1];
                int upRight = Grid[h2-1][w2+1];
                int left = Grid[h2][w2-1];
                int right = Grid[h2][w2+1];
                if((upLeft != 0)&&(upRight != 0)&&(left != 0)&&(right != 0)) {
                    step[0] = h2;
                    step[1] = w2+1;
                } else if(((upLeft == 0)&&(right == 0))||((upRight == 0)&&(left == 0))) {
                    step[0] = h2;
                    step[1] = w2+1;
                } else {
                    step[0] = h2-1;
                    step[1] = w2;
                }
            } else if (( Grid[h2][w2-1] == 1)) {
                // Single open neighbour after a south arrival: order left, right, up.
                step[0] = h2;
                step[1] = w2-1;
            } else if (( Grid[h2][w2+1] == 1)) {
                step[0] = h2;
                step[1] = w2+1;
            } else if (( Grid[h2-1][w2] == 1)) {
                step[0] = h2-1;
                step[1] = w2;
            } else {
                isFound = false;
            }
        } else if (w1 > w2) {
            // Coming from east
            if(( Grid[h2+1][w2] == 1) && ( Grid[h2-1][w2] == 1)) {
                // East arrival with down and up both open: down when downRight is filled and left
                // is empty, or when downRight is empty with left and upLeft filled; otherwise up.
                int downRight = Grid[h2+1][w2+1];
                int left = Grid[h2][w2-1];
                int upLeft = Grid[h2-1][w2-1];
                if(((downRight != 0)&&(left == 0)) || ((downRight == 0)&&(left != 0)&&(upLeft != 0))) {
                    step[0] = h2+1;
                    step[1] = w2;
                } else {
                    step[0] = h2-1;
                    step[1] = w2;
                }
            } else if ((  Grid[h2+1][w2] == 1) && (  Grid[h2][w2-1] == 1)) {
                // Down and left open, with up not equal to 1: down when up, down, upLeft and
                // downLeft are all nonzero or when downLeft and up are both zero; otherwise left.
                int up = Grid[h2-1][w2];
                int down = Grid[h2+1][w2];
                int upLeft = Grid[h2-1][w2-1];
                int downLeft = Grid[h2+1][w2-1];
                if((upLeft != 0)&&(downLeft != 0)&&(up != 0)&&(down != 0)) {
                    step[0] = h2+1;
                    step[1] = w2;
                } else if(((upLeft == 0)&&(down == 0))||((downLeft == 0)&&(up == 0))) {
                    step[0] = h2+1;
                    step[1] = w2;
                } else {
                    step[0] = h2;
                    step[1] = w2-1;
                }

            } else if ((( Grid[h2-1][w2] == 1)&&(  Grid[h2][w2-1] == 1))) {
                // Up and left open, with down not equal to 1: up when all four are nonzero or when
                // upLeft and down are both zero; otherwise left.
                int up = Grid[h2-1][w2];
                int down = Grid[h2+1][w2];
                int upLeft = Grid[h2-1][w2-1];
                int downLeft = Grid[h2+1][w2-1];
                if((upLeft != 0)&&(downLeft != 0)&&(up != 0)&&(down != 0)) {
                    step[0] = h2-1;
                    step[1] = w2;
                } else if(((upLeft == 0)&&(down == 0))||((downLeft == 0)&&(up == 0))) {
                    step[0] = h2-1;
                    step[1] = w2;
                } else {
                    step[0] = h2;
                    step[1] = w2-1;
                }
            } else if (( Grid[h2+1][w2] == 1)) {
                // Single open neighbour after an east arrival: order down, up, left.
                step[0] = h2+1;
                step[1] = w2;
            } else if (( Grid[h2-1][w2] == 1)) {
                step[0] = h2-1;
                step[1] = w2;
            } else if (( Grid[h2][w2-1] == 1)) {
                step[0] = h2;
                step[1] = w2-1;
            } else {
                isFound = false;
            }
        }

        return isFound;

    }



    // Follows the level line from the current cell to the next unused crossing
    // in the horizontal or vertical crossing grid; used crossings are marked -2
    public static boolean traceStep(int h1, int h2, double[][] Hgrid, double[][] Vgrid, int w1, int w2, double[] x,
                             double[] y, double lvl, int[] step,double[] hwMap, boolean[] search)
    {
        // Results go out through the arrays. step gets the next cell (h3, w3), hwMap[0] and
        // hwMap[1] get the interpolated x and y, and search[0] is true when the crossing came from
        // Vgrid and false when it came from Hgrid. Each crossing taken is overwritten with -2.0,
        // so later calls skip it. The branches are north (h1 < h2), west (w1 < w2), then x[w2] not
        // below lvl, then the to-north case. Neighbours at ±1 are read unchecked.
        boolean isFound = true;
        boolean isHor = true;

        // The next cell defaults to the current one, and each branch moves only the index it
        // changes.
        int h3 = h2;
        int w3 = w2;
        double h = 0, w = 0;

        if (h1 < h2) {
            // Coming from north
            if((Hgrid[h2][w2]!= -2.0 ) &&(Hgrid[h2][w2+1]!=-2.0)) {
                // Both crossings on this row are free: the one with the smaller stored value wins
                // and is marked -2.0. Example: 0.3 against 0.7 keeps column w2.
                if(Hgrid[h2][w2] < Hgrid[h2][w2+1]) {
                    isHor = false;
                    w = x[w2];
                    h = StringHelpers.linearInterp(y[h2+1], y[h2],Hgrid[h2][w2],y[h2]);
                    Hgrid[h2][w2]=-2.0;
                } else {
                    w3 = w2+1;
                    isHor = false;
                    w = x[w3];
                    h = StringHelpers.linearInterp(y[h2+1], y[h2],Hgrid[h2][w3], y[h2]);
                    Hgrid[h2][w3]=-2.0;
                }
            } else if((Hgrid[h2][w2]!=-2.0) &&(Hgrid[h2][w2+1]==-2.0)) {
                // Only one of the two crossings is still free, so it is taken whatever its value.
                isHor = false;
                w = x[w2];
                h = StringHelpers.linearInterp(y[h2+1], y[h2],Hgrid[h2][w2], y[h2] );
                Hgrid[h2][w2]=-2.0;
            } else if((Hgrid[h2][w2]==-2.0)&&(Hgrid[h2][w2+1]!=-2.0)) {
                w3 = w2+1;
                isHor = false;
                w = x[w3];
                h =  StringHelpers.linearInterp(y[h2+1], y[h2],Hgrid[h2][w3],y[h2]);
                Hgrid[h2][w3]=-2.0;
            } else {
                // Both row crossings are used, so the line must leave through the Vgrid crossing
                // on row h2+1. If that one is used too, the trace stops with every output zeroed
                // and isFound false.
                h3=h2+1;
                if(Vgrid[h3][w2]==-2.0) {
                    isFound = false;
                    isHor = true;
                    h3 = 0;
                    w3 = 0;
                    h = 0;
                    w = 0;
                } else {
                    isHor = true;
                    h = y[h3];
                    w = StringHelpers.linearInterp(x[w2+1], x[w2], Vgrid[h3][w2], x[w2]);
                    Vgrid[h3][w2]=-2.0;
                }
            }
        } else if (w1 < w2) {
            // Coming from west
            if((Vgrid[h2][w2]!=-2.0) &&(Vgrid[h2+1][w2]!=-2.0)) {
                // After a west arrival the Vgrid crossings on rows h2 and h2+1 compete, and the
                // smaller value wins when both are free.
                if(Vgrid[h2][w2]<Vgrid[h2+1][w2]) {
                    isHor = true;
                    w = StringHelpers.linearInterp(x[w2+1], x[w2],Vgrid[h2][w2], x[w2]);
                    h = y[h2];
                    Vgrid[h2][w2]=-2.0;
                } else {
                    h3 = h2+1;
                    isHor = true;
                    w = StringHelpers.linearInterp(x[w2+1], x[w2],Vgrid[h3][w2],x[w2]);
                    h = y[h3];
                    Vgrid[h3][w2]=-2.0;
                }

            } else if((Vgrid[h2][w2]!=-2.0) &&(Vgrid[h2+1][w2]==-2.0)) {
                isHor = true;
                w = StringHelpers.linearInterp(x[w2+1], x[w2],Vgrid[h2][w2],x[w2]);
                h = y[h2];
                Vgrid[h2][w2]=-2.0;
            } else if((Vgrid[h2][w2]==-2.0)&&(Vgrid[h2+1][w2]!=-2.0)) {
                h3 = h2+1;
                isHor = true;
                w = StringHelpers.linearInterp(x[w2+1], x[w2],Vgrid[h3][w2],x[w2]);
                h = y[h3];
                Vgrid[h3][w2]=-2.0;
            } else {
                // Both Vgrid crossings are used: fall back to Hgrid at column w2+1, or stop with
                // zeroed outputs if that crossing is used as well.
                w3 = w2+1;
                if(Hgrid[h2][w3]==-2.0) {
                    isFound = false;
                    isHor = true;
                    h3 = 0;
                    w3 = 0;
                    h = 0;
                    w = 0;
                } else {
                    isHor = false;
                    w = x[w3];
                    h = StringHelpers.linearInterp(y[h2+1],y[h2],Hgrid[h2][w3], y[h2] );
                    Hgrid[h2][w3]=-2.0;
                }

            }
        } else if(!(x[w2] < lvl)) {
            // To west
            if((Vgrid[h2+1][w2-1]!=-2.0) && (Vgrid[h2][w2-1]!=-2.0)) {
                // This branch compares with >, so when both Vgrid crossings in column w2-1 are
                // free the larger value wins. The next column is w2-1 on every path that finds a
                // crossing.
                if(Vgrid[h2+1][w2-1] > Vgrid[h2][w2-1]) {
                    isHor = true;
                    w = StringHelpers.linearInterp(x[w2],x[w2-1],Vgrid[h2+1][w2-1], x[w2-1]);
                    h = y[h2+1];
                    Vgrid[h2+1][w2-1]=-2.0;
                    w3 = w2-1;
                    h3 = h2+1;
                } else {
                    isHor = true;
                    w = StringHelpers.linearInterp(x[w2], x[w2-1],Vgrid[h2][w2-1],x[w2-1]);
                    h = y[h2];
                    Vgrid[h2][w2-1]=-2.0;
                    w3 = w2-1;
                }
            } else if((Vgrid[h2+1][w2-1]!=-2.0) && (Vgrid[h2][w2-1]==-2.0)) {
                isHor = true;
                w = StringHelpers.linearInterp(x[w2], x[w2-1], Vgrid[h2+1][w2-1], x[w2-1]);
                h = y[h2+1];
                Vgrid[h2+1][w2-1]=-2.0;
                w3 = w2-1;
                h3 = h2+1;
            } else if((Vgrid[h2+1][w2-1]==-2.0) && (Vgrid[h2][w2-1]!=-2.0)) {
                isHor = true;
                w= StringHelpers.linearInterp(x[w2], x[w2-1],Vgrid[h2][w2-1], x[w2-1]);
                h= y[h2];
                Vgrid[h2][w2-1]=-2.0;
                w3 = w2-1;
            } else {
                // Both Vgrid crossings are used: fall back to Hgrid at column w2-1, zeroing every
                // output if that crossing is used too.
                w3 = w2-1;
                if(Hgrid[h2][w3] ==-2.0) {
                    isFound = false;
                    isHor = true;
                    w3 = 0;
                    h3 = 0;
                    w = 0;
                    h = 0;
                } else {
                    isHor = false;
                    w = x[w3];
                    h = StringHelpers.linearInterp(y[h2+1], y[h2], Hgrid[h2][w3], y[h2]);
                    Hgrid[h2][w3]=-2.0;
                }

            }
        } else {
            // To north
            if((Hgrid[h2-1][w2]!=-2.0) && (Hgrid[h2-1][w2+1]!=-2.0)) {
                // The last branch looks at row h2-1 in Hgrid, also prefers the larger value when
                // both are free, and moves to row h2-1.
                if(Hgrid[h2-1][w2]>Hgrid[h2-1][w2+1]) {
                    isHor = false;
                    w = x[w2];
                    h = StringHelpers.linearInterp(y[h2],y[h2-1],Hgrid[h2-1][w2], y[h2-1] );
                    Hgrid[h2-1][w2]=-2.0;
                    h3 = h2-1;
                } else {
                    isHor = false;
                    w = x[w2+1];
                    h = StringHelpers.linearInterp(y[h2],y[h2-1],Hgrid[h2-1][w2+1], y[h2-1] );
                    Hgrid[h2-1][w2+1]=-2.0;
                    h3 = h2-1;
                    w3 = w2+1;
                }
            } else if((Hgrid[h2-1][w2]!=-2.0) && (Hgrid[h2-1][w2+1] ==-2.0)) {
                isHor = false;
                w = x[w2];
                h = StringHelpers.linearInterp(y[h2],y[h2-1],Hgrid[h2-1][w2], y[h2-1] );
                Hgrid[h2-1][w2]=-2.0;
                h3 = h2-1;
            } else if((Hgrid[h2-1][w2]==-2.0) && (Hgrid[h2-1][w2+1] !=-2.0)) {
                isHor = false;
                w = x[w2+1];
                h = StringHelpers.linearInterp(y[h2],y[h2-1],Hgrid[h2-1][w2+1], y[h2-1] );
                Hgrid[h2-1][w2+1]=-2.0;
                h3 = h2-1;
                w3 = w2+1;
            } else {
                // Both Hgrid crossings are used: fall back to Vgrid on row h2-1, or stop with
                // zeroed outputs.
                h3 = h2-1;
                if(Vgrid[h3][w2]==-2.0) {
                    isFound = false;
                    isHor = true;
                    h3 = 0;
                    w3 = 0;
                    h = 0;
                    w = 0;
                } else {
                    isHor = true;
                    w = StringHelpers.linearInterp(x[w2+1],x[w2],Vgrid[h3][w2], x[w2]);
                    h = y[h3];
                    Vgrid[h3][w2]=-2.0;
                }

            }
        }

        // On failure all outputs were zeroed above, so callers must test the return value before
        // using step or hwMap.
        step[0] = h3;
        step[1] = w3;

        hwMap[0] = w;
        hwMap[1] = h;

        search[0] = isHor;
        return isFound;

    }



    /**
     * Vertices must be rectangular with a first row, Grid at least as large, x at least ws long
     * and y at least hs long, since x is indexed by column and y by row. The border passes read
     * index 1 in both directions. Returns one ContourGroup per outer outline, holding that outline
     * and the outlines nested in it, or an empty list when nothing is traced.
     */
    public static List<ContourGroup> extractContours(double[][] Vertices, double[] x, double[] y, int[][] Grid, double lvl)
    {

        List<Contour> blobs = new ArrayList<>();

        int hs = Vertices.length;
        int ws = Vertices[0].length;



        // Initial binary mapping of the data: 0 where the value is at the level, else 1
        for(int h = 0; h < hs; ++h) {
            for(int w  = 0; w < ws; ++w) {
                // The sample is passed first, so the tolerance scales with the sample, and a zero
                // sample only matches a level of exactly zero.
                if(nearlyEquals(Vertices[h][w], lvl)) {
                    Grid[h][w] = 0;
                } else {
                    Grid[h][w] = 1;
                }
            }
        }

        // Implement shaving:
        // Condition 1 - Mark all pixels of value 1 that are
        // surrounded by non-zero neighbours
        for(int h = 1; h < hs-1; ++h) {
            for(int w = 1; w < ws-1; ++w) {
                // In-place scan, so a cell already turned into 2 counts as 2 in later neighbours'
                // tests and sums. A 1 whose eight neighbours are all nonzero becomes 2, an inside
                // cell kept off the outline.
                if(Grid[h][w] == 1) {
                    int left = Grid[h][w-1];
                    int right = Grid[h][w+1];
                    int up = Grid[h-1][w];
                    int down = Grid[h+1][w];
                    int upLeft = Grid[h-1][w-1];
                    int upRight = Grid[h-1][w+1];
                    int downLeft = Grid[h+1][w-1];
                    int downRight = Grid[h+1][w+1];
                    if((left>0)&&(right>0)&&(up>0)&&(down>0)&&(upLeft>0)&&(upRight>0)&&(downLeft>0)&&(downRight>0)) {
// This pixel is shaved off the contour
// but it is within the shape since it is surround by 1 in every direction
                        Grid[h][w] = 2;
                    }
// Get rid of true blanks
                    int sGeneral = Grid[h][w-1]+Grid[h][w+1]+Grid[h+1][w]+Grid[h-1][w]
                                   +Grid[h+1][w+1]+Grid[h-1][w-1]+Grid[h+1][w-1]+Grid[h-1][w+1];
                    // This is the sum of the eight neighbour values, not their count. A 1 with a
                    // single neighbour equal to 1 sums to 1 and is cleared, and a lone neighbour
                    // equal to 2 sums to 2 and is cleared too. A cell just set to 2 has a sum of
                    // at least 8 and is never cleared here.
                    if(sGeneral<=2) {
                        Grid[h][w] = 0;
                    }
                }
            }
        }

        // Condition 2 - Shave off the top of all ridges
        boolean Found = false;
        // Full passes repeat until one changes nothing. Each pass that sets Found turns at least
        // one 1 into 0 and nothing turns back into 1, so the loop ends. Cells equal to 2 are never
        // shaved here.
        do {
            Found = false;
            for(int h = 1; h < hs-1; ++h) {
                for(int w = 1; w < ws-1; ++w) {
                    if(Grid[h][w] == 1) {
                        // Neighbours are read from the live grid, so a cell cleared earlier in the
                        // same pass already counts as 0 for the cells after it.
                        int left = Grid[h][w-1];
                        int right = Grid[h][w+1];
                        int up = Grid[h-1][w];
                        int down = Grid[h+1][w];
                        int upLeft = Grid[h-1][w-1];
                        int downRight = Grid[h+1][w+1];
                        int upRight = Grid[h-1][w+1];
                        int downLeft = Grid[h+1][w-1];
                        //==============================
                        // Shave pixels of type 1 - the horizontal ridge
                        if(((left==0)&&(right==0))||((up==0)&&(down==0))) {
// This pixel is shaved off the contour
                            Grid[h][w] = 0;
                            // Empty cells on both sides in a row or in a column mark a ridge one
                            // cell thick. Example: left 0 and right 0 clear the cell even when up
                            // and down are 1.
                            Found = true;
                        }

                        // ----------------------------
                        // This can get rid of diagonals
                        //===============================
                        // Shave pixels of type 2 - The top of an X
                        // Shave pixels of type 3 - The top of an +
                        // AKA - Lone diagonals regardless of type
                        if( ((downLeft==0)&&(right==0)&&(up==0))||
                            ((downRight==0)&&(left==0)&&(up==0))||
                            ((upLeft==0)&&(right==0)&&(down==0))||
                            ((upRight==0)&&(left==0)&&(down==0))) {
                            // This pixel is shaved off the contour
                            Grid[h][w] = 0;
                            Found=true;
                        }
                    }
                }
            }
        }while (Found);

        // Shave edges such that the contours arent shown
        // Condition 3a - Shave off lip on the top of the shape
        for(int w = 0; w < ws; ++w) {
            // A top-row 1 is cleared when the cell below is 0, or when its row neighbours are 0,
            // with only the one existing neighbour checked at the two corners. Example:
            // Grid[0][3]=1 with Grid[1][3]=1, Grid[0][2]=0 and Grid[0][4]=0 becomes 0.
            if(Grid[0][w] == 1) { // Proper h,w indexing access
// On the top edge of the matrix
                if(Grid[1][w] ==0) {
                    Grid[0][w] = 0;
                } else if(w == 0) {
                    if(Grid[0][w+1] ==0) {
                        Grid[0][w] = 0;
                    }
                } else if(w == ws-1) {
                    if(Grid[0][w-1] ==0) {
                        Grid[0][w] = 0;
                    }
                } else {
                    if((Grid[0][w-1] ==0)&&(Grid[0][w+1] ==0)) {
                        Grid[0][w] = 0;
                    }
                }
            }
        }

        // Condition 3b - Shave off lip on the bottom of the shape
        for(int w = 0; w < ws; ++w) {
            // Same rule for the bottom row, checked against row hs-2.
            if(Grid[hs-1][w] == 1) {                    // Proper h,w indexing access
// On the bottom edge of the matrix
                if(Grid[hs-2][w] ==0) {
                    Grid[hs-1][w] = 0;
                } else {
                    if(w == 0) {
                        if(Grid[hs-1][w+1] ==0) {
                            Grid[hs-1][w] = 0;
                        }
                    } else if(w == ws-1) {
                        if(Grid[hs-1][w-1] ==0) {
                            Grid[hs-1][w] = 0;
                        }
                    } else {
                        if((Grid[hs-1][w-1] ==0)&&(Grid[hs-1][w+1] ==0)) {
                            Grid[hs-1][w] = 0;
                        }
                    }
                }
            }
        }

        // Condition 3c - Shave off lip on the left of the shape
        for(int h = 0; h < hs; ++h) {
            // Left column: a 1 is cleared when column 1 is 0, or when the cells above and below in
            // column 0 are both 0, with corners checking their single vertical neighbour. These
            // passes run once and in order, so a cell cleared in 3a already counts as 0 here.
            if(Grid[h][0] == 1) {                    // Proper h,w indexing access
                if(Grid[h][1] ==0) {
                    Grid[h][0] = 0;
                } else {
                    if(h == 0) {// On top edge of the matrix
                        if(Grid[h+1][0] ==0) {
                            Grid[h][0] = 0;
                        }
                    } else if(h == hs-1) {// Bottom edge
                        if(Grid[hs-2][0] ==0) {
                            Grid[h][0] = 0;
                        }
                    } else {// Actually need to check above and below
                        if((Grid[h-1][0] ==0)&&(Grid[h+1][0] ==0)) {
                            Grid[h][0] = 0;
                        }
                    }
                }
            }
        }

        // Condition 3d - Shave off lip on the right of the shape
        for(int h = 0; h < hs; ++h) {
            // Right column, same rule checked against column ws-2.
            if(Grid[h][ws-1] == 1) {                    // Proper h,w indexing access
                if(Grid[h][ws-2] ==0) {
                    Grid[h][ws-1] = 0;
                } else {
                    if(h == 0) {
                        // On right edge of the matrix
                        if(Grid[h+1][ws-1] ==0) {
                            Grid[h][ws-1] = 0;
                        }
                    } else if(h == hs-1) {// Bottom edge
                        if(Grid[hs-2][ws-1] ==0) {
                            Grid[h][ws-1] = 0;
                        }
                    } else {
                        if((Grid[h-1][ws-1] ==0)&&(Grid[h+1][ws-1] ==0)) {
                            Grid[h][ws-1] = 0;
                        }
                    }
                }
            }
        }

        // Implement spacing:
        // Increase the height and width of the grid by two
        int hDim = hs+2;
        // The padded grid has a zero frame, so every 1 sits at least one cell from the edge and
        // the neighbour reads below and in findBoundaryStep stay in bounds. Padded index (h, w)
        // maps back to Grid[h-1][w-1].
        int wDim = ws+2;
        int[][] TempGrid = new int[hDim][wDim];
        //Initialize Tempgrid
        for(int h = 0; h < hDim; ++h) {
            for(int w = 0; w < wDim; ++w) {
                if((h == 0)||(h == hs+1)) {
                    TempGrid[h][w] = 0;
                } else if((w == 0)||(w == ws+1)) {
                    TempGrid[h][w] = 0;
                } else {
                    TempGrid[h][w] = Grid[h-1][w-1];
                }
            }
        }
        // Form the integer grid holding how often each boundary cell may be passed
        int[][] IntegerG  = new int[hDim][wDim];
        // Every TempGrid cell is visited, but neighbours are read only for cells equal to 1, which
        // never lie on the zero frame. Example: a 1 whose four orthogonal neighbours are 1, with
        // upLeft and downRight both 0, gets a count of 2. Any other 1 gets 1, and every other
        // cell, including 2, gets 0.
        for(int h = 0; h < hDim; ++h) {
            for(int w  = 0; w < wDim; ++w) {
                if(TempGrid[h][w] == 1) {
                    int left = TempGrid[h][w-1];
                    int right = TempGrid[h][w+1];
                    int up = TempGrid[h-1][w];
                    int down = TempGrid[h+1][w];
                    int upLeft = TempGrid[h-1][w-1];
                    int upRight = TempGrid[h-1][w+1];
                    int downLeft = TempGrid[h+1][w-1];
                    int downRight = TempGrid[h+1][w+1];
                    if((left==1)&&(right==1)&&(up==1)&&(down==1)
                            &&(((upLeft==0)&&(downRight==0))||((upRight==0)&&(downLeft==0)))) {
                        // A cell between two opposite diagonal gaps is passed twice
                        IntegerG[h][w] = 2;
                    } else {
                        IntegerG[h][w] = 1;
                    }
                } else {
                    IntegerG[h][w] = 0;
                }
            }
        }
        // Start extracting contours
        int[] step1 = new int[]{0,0};

        //Found boundary to begin contour trace algorithm
        for(int h1 = 1; h1 < hDim-1; ++h1) {
            // Row-major scan of the padded interior. Any cell still equal to 1 starts a new trace,
            // so cells marked 3 by earlier traces are skipped.
            for(int w1 = 1; w1 < wDim-1; ++w1) {
                if(TempGrid[h1][w1]==1) {
                    ArrayList<Point2> contour = new ArrayList<>();
                    ArrayList<CellIndex> hwCont = new ArrayList<>();

                    //-----------
                    // Push the first contour point
                    Point2 nextPoint = new Point2();

                    // Points use the unpadded index, so x and y are read one position lower than
                    // the padded cell.
                    nextPoint.x = x[w1-1];
                    nextPoint.y = y[h1-1];

                    CellIndex nextHW = new CellIndex();
                    nextHW.row = h1-1;
                    nextHW.col = w1-1;
                    contour.add(nextPoint);
                    hwCont.add(nextHW);

                    // curr1 is the current cell and curr2 the previous one. A previous column of
                    // -1 makes the first findBoundaryStep call take the west branch.
                    int curr1H = h1;
                    int curr2H = curr1H;
                    int curr1W = w1;
                    int curr2W = -1;
                    // Follow the perimeter until no step is left or the start is reached again
                    while(true) {
                        // When no open neighbour is left the trace ends, and the contour stays
                        // open without a repeated closing point.
                        if(!findBoundaryStep(TempGrid,curr2H,curr1H,curr2W,curr1W,step1)) {
                            break;
                        }
                        int nextH = step1[0];
                        int nextW = step1[1];
                        // Each arrival spends one of the cell's passes. When none are left the
                        // cell becomes 3, which findBoundaryStep no longer offers as a candidate
                        // but still counts as filled. A step into any cell other than the start
                        // spends a pass from a finite total, and reaching the start breaks out, so
                        // the loop always ends.
                        IntegerG[nextH][nextW] = IntegerG[nextH][nextW]-1;
                        if(IntegerG[nextH][nextW] == 0) {
                            TempGrid[nextH][nextW] = 3;
                        }
                        //bank the contoured point and its corresponding index value
                        nextPoint = new Point2();
                        nextPoint.x = x[nextW-1];
                        nextPoint.y = y[nextH-1];
                        nextHW = new CellIndex();
                        nextHW.row = nextH-1;
                        nextHW.col = nextW-1;
                        contour.add(nextPoint);
                        hwCont.add(nextHW);
                        // Reaching the start again closes the outline and leaves the first point
                        // repeated at the end, which isCounterClockwise relies on.
                        if(nextH == h1 && nextW == w1) {
                            break;
                        }
                        curr2H = curr1H;
                        curr2W = curr1W;
                        curr1H = nextH;
                        curr1W = nextW;
                    }
                    // The start is charged here once more. After a closed trace it was also
                    // charged on arrival, so a start with a count of 2 ends at 0 and is marked 3.
                    IntegerG[h1][w1] = IntegerG[h1][w1]-1;
                    if(IntegerG[h1][w1] == 0) {
                        TempGrid[h1][w1] = 3;
                    }

                    // A start with no step gives a one-point contour, which is dropped. Its pass
                    // is still spent above, so with a count of 1 it is marked 3 and not traced
                    // again.
                    if(contour.size()>1) {
                        // Push contour
                        Contour tmpBlob = new Contour();

                        BoundingBox box = tmpBlob.boundingBox;

                        // Bounding box from a single pass seeded with the first point.
                        double minX = contour.get(0).x;
                        double minY = contour.get(0).y;
                        double maxX = minX;
                        double maxY = minY;
                        for(int i = 1; i < contour.size(); ++i) {
                            Point2 point = contour.get(i);

                            if(point.x < minX) {
                                minX = point.x;
                            }
                            if(point.x > maxX) {
                                maxX = point.x;
                            }
                            if(point.y < minY) {
                                minY = point.y;
                            }
                            if(point.y > maxY) {
                                maxY = point.y;
                            }
                        }
                        box.minX = minX;
                        box.minY = minY;
                        box.maxX = maxX;
                        box.maxY = maxY;
                        // area is the bounding-box area, not the enclosed area. It drives the
                        // ordering below and is zero for a contour lying on one row or one column.
                        tmpBlob.area = (maxY-minY)*(maxX-minX);
                        // points and cellIndices stay aligned by index, and the reversals below
                        // keep them aligned by reversing both together.
                        tmpBlob.points = contour;
                        tmpBlob.cellIndices = hwCont;
                        blobs.add(tmpBlob);
                    }
                }
            }
        }




        // Group each blob with the blobs contained within it
        List<ContourGroup> contours = new ArrayList<ContourGroup>();

        Contour blob1 ;
        Contour blob2 ;
        List<Contour> contourSet;
        // Sort the blobs from largest to smallest
        if(blobs.size()>1) {
            // Insertion-style sort: blob i moves in front of the first earlier blob with a smaller
            // area, giving descending order with ties kept in trace order. Example: areas 2, 5, 3
            // become 5, 2, 3 and then 5, 3, 2.
            for(int i = 1; i < blobs.size(); ++i) {
                blob2 = blobs.get(i);
                for(int j = 0; j < i; ++j) {
                    blob1 = blobs.get(j);
                    if(blob2.area > blob1.area) {
                        blobs.remove(i);
                        blobs.add(j,blob2);
                        break;
                    }
                }
            }
        }
        int startIndex = 0;
        // A single blob forms one group after being turned to the orientation isCounterClockwise
        // accepts.
        if(blobs.size()==1) {
            blob1 = blobs.get(0);
            // Assigns right handedness
            if(!isCounterClockwise(blob1.points)) {
                Collections.reverse(blob1.points);
                Collections.reverse(blob1.cellIndices);
            }

            contourSet =  new ArrayList<>();
            contourSet.add(blob1);

            ContourGroup group = new ContourGroup();
            group.contours = contourSet;

            contours.add(group);
        } else {

            // With no blobs this loop does not run and the result is empty. Otherwise each
            // remaining blob, largest first, is turned to the orientation isCounterClockwise
            // accepts and becomes an outer outline that claims later blobs fitting inside it.
            for(int i = startIndex; i < blobs.size(); ++i) {
                if(i==blobs.size()) {
                    break;
                }
                blob1 = blobs.get(i);
                if(!isCounterClockwise(blob1.points)) {
                    Collections.reverse(blob1.points);
                    Collections.reverse(blob1.cellIndices);
                }

                contourSet = new ArrayList<>();
                contourSet.add(blob1);
                startIndex = i+1;
                // Only later blobs are candidates, and the list is sorted by area, so a candidate
                // is never larger than the outer outline.
                for(int j = startIndex; j < blobs.size(); ++j) {
                    if(j==blobs.size()) {
                        break;
                    }
                    blob2 = blobs.get(j);
                    // Step 2a - Determine the maximum and minimum (x,y) dimensions of the two blobs
                    BoundingBox box1 = blob2.boundingBox;
                    // The box test is strict on all four sides, so a blob whose box shares any
                    // edge with the outer box is never grouped with it.
                    BoundingBox box2 = blob1.boundingBox;
                    // Step 2b - Check if the bounding box of blob2 lies inside that of blob1
                    if((box1.minX > box2.minX) && (box1.maxX < box2.maxX)
                            && (box1.minY > box2.minY)   && (box1.maxY < box2.maxY)) {
                        // Step 3 - A full blob is not necessarily contained within the largest blob
                        // That is why we check if the first point of the polygon is contained within the largest blob
                        if(containsPoint(blob1.points,blob2.points.get(0))) {
                            // The inner blob takes the opposite orientation
                            if(isCounterClockwise(blob2.points)) {
                                Collections.reverse(blob2.points);
                                Collections.reverse(blob2.cellIndices);
                            }
                            // Push this blob back into contour set
                            contourSet.add(blob2);
                            // A claimed blob is removed so it never starts its own group, and j
                            // steps back so the blob shifted into slot j is still checked. Any
                            // blob passing both tests against this outline joins it, however
                            // deeply nested, with the orientation opposite to the outer one.
                            blobs.remove(j);
                            j=j-1;
                        }
                    }
                }
                // Each group lists the outer outline first, followed by the claimed blobs in
                // sorted order.
                ContourGroup group = new ContourGroup();
                group.contours = contourSet;

                contours.add(group);
            }
        }

        return contours;

    }

}
