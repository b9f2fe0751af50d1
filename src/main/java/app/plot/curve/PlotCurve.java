/*
 * Models one plotted curve as a list of PathBuilder segments with a cached bounding box.
 * addSegment creates segments that inherit the connected flag, and updateBounds merges their boxes
 * into bounds. findIntersections computes those boxes on first use and relies on them before
 * handing point ranges to PathBuilder.intersectSegments. clip rebuilds the segment list in place,
 * cutting each segment against a rectangle and splitting it where it leaves and re-enters, then
 * refreshes bounds; draw clips first and then writes each segment into an Android Path.
 */
package app.plot.curve;

import app.util.Helpers;

import android.graphics.Path;

import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlotCurve {
    public final int curveId;

    public final List<PathBuilder> segments = new ArrayList<PathBuilder>();
    /**
     * Null until updateBounds runs, and stale after segments change unless updateBounds is called
     * again, as clip does.
     */
    public BoundingBox bounds;

    public boolean connected = false;

    public PlotCurve(int curveId) {
        this.curveId = curveId;
    }

    public PathBuilder addSegment() {
        PathBuilder newSegment = new PathBuilder();
        // Segments made after connected changes get the new value; existing ones keep theirs.
        newSegment.closed = this.connected;

        this.segments.add(newSegment);
        return newSegment;
    }

    public void updateBounds() {
        if (this.segments.isEmpty()) {
            this.bounds = BoundingBox.empty();
        } else {
            PathBuilder segment = segments.get(0);
            // The first segment seeds the box and is merged again in the loop, which leaves the
            // result unchanged.
            this.bounds = new BoundingBox(segment.getBounds());
        }
        for (PathBuilder segment : segments) {
            BoundingBox merged = this.bounds;
            BoundingBox segmentBounds = segment.getBounds();
            // Empty boxes are skipped, so an empty first segment does not pin the result; if no
            // segment has a non-empty box, bounds stays empty.
            if (merged.isEmpty()) {
                merged = segmentBounds;
            } else if (!segmentBounds.isEmpty()) {
                double maxY = Math.max(merged.maxY, segmentBounds.maxY);
                double minY = Math.min(merged.minY, segmentBounds.minY);
                double minX = Math.min(merged.minX, segmentBounds.minX);
                double maxX = Math.max(merged.maxX, segmentBounds.maxX);
                // BoundingBox takes maxY, minY, minX, maxX in that order.
                merged = new BoundingBox(maxY, minY, minX, maxX);
            }
            this.bounds = merged;
        }
    }

    public List<IntersectionPoint> findIntersections(PlotCurve other) {
        // Bounds are computed lazily on both curves, so this call may set other.bounds as a side
        // effect.
        if (this.bounds == null) {
            this.updateBounds();
        }
        BoundingBox bounds1 = this.bounds;
        if (other.bounds == null) {
            other.updateBounds();
        }
        BoundingBox bounds2 = other.bounds;
        // The whole-curve box test comes first, so a pair it rejects never reaches the per-segment
        // loops.
        if (bounds1.intersects(bounds2)) {
            return Collections.emptyList();
        }

        List<IntersectionPoint> points = new ArrayList<>();
        for (PathBuilder entry1 : this.segments) {
            for (PathBuilder entry2 : other.segments) {
                int id1 = this.curveId;
                int id2 = other.curveId;
                List<IntersectionPoint> subPoints;
                if (!entry1.isEmpty() && !entry2.isEmpty()) {
                    if (entry1.getBounds().intersects(entry2.getBounds())) {
                        subPoints = Collections.emptyList();
                    } else {
                        ArrayList<IntersectionPoint> found = new ArrayList<>();
                        // segments with chunks are compared chunk by chunk
                        if (entry1.isValid()) {
                            if (entry2.isValid()) {
                                // Chunk i spans point indices i*mode through min((i+1)*mode,
                                // size-1), both ends included: with mode 10 and 25 points the
                                // chunks are 0–10, 10–20 and 20–24, sharing endpoints so no
                                // connecting line is lost.
                                for (int i = 0; i < entry1.subBounds.size(); i++) {
                                    for (int j = 0; j < entry2.subBounds.size(); j++) {
                                        if (!entry1.subBounds.get(i).intersects(entry2.subBounds.get(j))) {
                                            int end1 = Math.min((i + 1) * entry1.mode, entry1.points.size() - 1);
                                            int end2 = Math.min((j + 1) * entry2.mode, entry2.points.size() - 1);
                                            PathBuilder.intersectSegments(found, id1, entry1.points,
                                                    i * entry1.mode, end1, id2, entry2.points,
                                                    j * entry2.mode, end2);
                                        }
                                    }
                                }
                            } else {
                                // Only entry1 is chunked here, so each of its chunks is tested
                                // against entry2's full box and full point range.
                                for (int i = 0; i < entry1.subBounds.size(); i++) {
                                    if (!entry1.subBounds.get(i).intersects(entry2.getBounds())) {
                                        int end1 = Math.min((i + 1) * entry1.mode, entry1.points.size() - 1);
                                        PathBuilder.intersectSegments(found, id1, entry1.points,
                                                i * entry1.mode, end1, id2, entry2.points,
                                                0, entry2.points.size() - 1);
                                    }
                                }
                            }
                        } else if (entry2.isValid()) {
                            // Mirror case, with only entry2 chunked.
                            for (int i = 0; i < entry2.subBounds.size(); i++) {
                                if (!entry1.getBounds().intersects(entry2.subBounds.get(i))) {
                                    int end2 = Math.min((i + 1) * entry2.mode, entry2.points.size() - 1);
                                    PathBuilder.intersectSegments(found, id1, entry1.points,
                                            0, entry1.points.size() - 1, id2, entry2.points,
                                            i * entry2.mode, end2);
                                }
                            }
                        } else {
                            // With neither side chunked, the two whole point lists are compared
                            // once.
                            PathBuilder.intersectSegments(found, id1, entry1.points,
                                    0, entry1.points.size() - 1, id2, entry2.points,
                                    0, entry2.points.size() - 1);
                        }
                        subPoints = found;
                    }
                } else {
                    subPoints = Collections.emptyList();
                }
                points.addAll(subPoints);
            }
        }
        return points;
    }

    public void clip(BoundingBox clipRect) {
        // A copy is iterated because segments is cleared and then refilled by addSegment during
        // the loop.
        List<PathBuilder> oldSegments =
            new ArrayList<PathBuilder>(this.segments);
        this.segments.clear();

        for (PathBuilder segment : oldSegments) {
            if (segment.points.isEmpty())
                continue;

            List<Point2D> pts = segment.points;

            // Swaps inverted y limits in the caller's box itself, so the passed BoundingBox is
            // changed.
            if (clipRect.maxY < clipRect.minY) {
                double temp = clipRect.maxY;
                clipRect.maxY = clipRect.minY;
                clipRect.minY = temp;
            }

            List<TaggedPoint> visiblePoints = new ArrayList<TaggedPoint>(pts.size());
            for (int i = 0, prev = 0; i < pts.size(); i++) {
                Point2D point = pts.get(i);
                // region: 0 inside, 1 above maxY, 2 below minY, 3 left of minX, 4 right of maxX
                int current = 0;
                // x is tested before y, so a point beyond a corner gets region 3 or 4.
                if (point.x < clipRect.minX) current = 3;
                else if (point.x > clipRect.maxX) current = 4;
                else if (point.y > clipRect.maxY) current = 1;
                else if (point.y < clipRect.minY) current = 2;

                Point2D previousPoint = i == 0 ? null : pts.get(i - 1);
                if (current == 0) {
                    if (previousPoint == null) {
                        // When the first point of a segment is inside, it opens a run with flag 1.
                        visiblePoints.add(new TaggedPoint(point, (byte) 1));
                    } else if (prev == 0) {
                        visiblePoints.add(new TaggedPoint(point, (byte) 0));
                    } else {
                        // Entering from outside, the clipped points start a new run with flag 1 on
                        // the first; if clipping yields nothing, the inside point itself opens the
                        // run.
                        Point2D[] clipped = Helpers.clip(clipRect, prev, previousPoint, current, point);
                        if (clipped != null && clipped.length > 0) {
                            for (int j = 0; j < clipped.length; j++) {
                                Point2D entry = clipped[j];
                                visiblePoints.add(
                                        new TaggedPoint(entry, (byte) (j == 0 ? 1 : 0)));
                            }
                        }
                        visiblePoints.add(new TaggedPoint(point, (byte) (clipped != null && clipped.length > 0 ? 0 : 1)));
                    }
                } else {
                    if (previousPoint != null) {
                        if (prev == 0) {
                            // When leaving the rectangle, the crossing points are kept and the
                            // last is tagged 2 as the exit.
                            Point2D[] clipped = Helpers.clip(clipRect, prev, previousPoint, current, point);
                            if (clipped != null && clipped.length > 0) {
                                for (int j = 0; j < clipped.length; j++) {
                                    Point2D entry = clipped[j];
                                    visiblePoints.add(
                                            new TaggedPoint(entry, (byte) (j == clipped.length - 1 ? 2 : 0)));
                                }
                            }
                        } else {
                            // Two points in the same outside region lie on the same side of the
                            // rectangle, so the line between them cannot cross it and is skipped.
                            if (current != prev) {
                                // A line between two different outside regions may pass through
                                // the rectangle; any returned piece gets 1 on its first point and
                                // 2 on its last.
                                Point2D[] clipped = Helpers.clip(clipRect, prev, previousPoint, current, point);
                                if (clipped != null && clipped.length > 0) {
                                    for (int j = 0; j < clipped.length; j++) {
                                        Point2D entry = clipped[j];
                                        visiblePoints.add(
                                                new TaggedPoint(entry, (byte) (j == 0 ? 1 : (j == clipped.length - 1 ? 2 : 0))));
                                    }
                                }
                            }
                        }
                    }
                }
                prev = current;
            }

            // Each old segment yields at least one new segment, which is empty when none of its
            // points was visible.
            PathBuilder newSegment = this.addSegment();
            DecimalFormat mathFormat = CalculatorMethod.createDecimalFormat(13);
            for (int i = 0; i < visiblePoints.size(); i++) {
                // flag 1 starts a new segment
                if (visiblePoints.get(i).flag == 1) {
                    // The current segment is reused while it is still empty, so a flag 1 at the
                    // start does not leave an empty segment behind.
                    newSegment = newSegment.isEmpty() ? newSegment : this.addSegment();
                    newSegment.addPoint(
                            Helpers.round(mathFormat, visiblePoints.get(i).point));
                } else {
                    // Flags 0 and 2 both continue the current segment; coordinates are rounded
                    // with the format from createDecimalFormat(13).
                    newSegment.addPoint(
                            Helpers.round(mathFormat, visiblePoints.get(i).point));
                }
            }
        }

        oldSegments.clear();
        // Recomputes bounds from the clipped segments so later intersection tests see them.
        this.updateBounds();
    }

    public void draw(Path target, BoundingBox clipRegion, double scaleX, double scaleY) {
        // Clipping replaces this curve's segments and may swap clipRegion's y limits, so later
        // calls see only the clipped points.
        this.clip(clipRegion);
        for (PathBuilder segment : this.segments) {
            for (int i = 0; i < segment.points.size(); i++) {
                // Coordinates are only multiplied by the scales, with no offset or y flip.
                float screenX = (float) (segment.points.get(i).x * scaleX);
                float screenY = (float) (segment.points.get(i).y * scaleY);
                // Each segment begins with moveTo, so separate segments are never joined by a
                // line.
                if (i == 0) {
                    target.moveTo(screenX, screenY);
                } else {
                    target.lineTo(screenX, screenY);
                }
            }
        }
    }
}
