/*
 * Represents a crossing found between paths. Each point carries a kind code, one Span per segment
 * involved, and float coordinates set by scale. addSpan attaches segment data and records an arc
 * span with the crossing's polar form when both endpoints are PolarPoints. mergeCoincident sorts a
 * list with POSITION_ORDER and folds each run of kind-4 points lying within EPSILON of the run's
 * first point into that point, joining their spans by pathOrder.
 */
package app.plot.curve;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntersectionPoint extends Point2D {
    /**
     * position-based ordering: by x, then by y, treating
     * coordinates that round to the same multiple of EPSILON as equal.
     */
    public static final Comparator<IntersectionPoint> POSITION_ORDER=IntersectionPoint::comparePosition;
    /**
     * PathBuilder.intersectSegments only creates kind 4, and mergeCoincident folds only kind-4
     * points.
     */
    public final byte kind;
    public final List<Span> spans=new ArrayList<>();

    // scaled coordinates
    public float scaledX,scaledY;
    public IntersectionPoint(byte kind,double x,double y){
        super(x,y);
        this.kind=kind;
    }

    /**
     * The result is 0 only when both coordinates round to the same multiple of EPSILON, which
     * keeps the order transitive. x decides first, then y.
     */
    public static int comparePosition(IntersectionPoint p1, IntersectionPoint p2){
        // Coordinates are rounded to grid cells of EPSILON, so points closer than EPSILON can
        // still differ when they fall in different cells. For example, x/EPSILON values of 2.4 and
        // 2.6 round to 2 and 3, and the x test then decides.
        if(Math.rint(p1.x/PathBuilder.EPSILON)==Math.rint(p2.x/PathBuilder.EPSILON)){
            if(Math.rint(p1.y/PathBuilder.EPSILON)==Math.rint(p2.y/PathBuilder.EPSILON)){
                return 0;
            }
            return p1.y > p2.y ? 1:-1;
        }
        return p1.x>p2.x? 1:-1;
    }
    public static void mergeCoincident(List<IntersectionPoint> points){
        if(points.isEmpty()){
            return;
        }
        // Sorting puts coincident points next to each other, so one pass that compares each point
        // with the last kept one finds each group.
        Collections.sort(points,POSITION_ORDER);
        List<IntersectionPoint> merged=new ArrayList<>();
        merged.add(points.get(0));

        IntersectionPoint last=merged.get(0);
        for(int i=1;i<points.size();i++){
            IntersectionPoint p=points.get(i);
            // Each point is compared with the first point of its group, not with its neighbour. A
            // chain of points each within EPSILON of the next can therefore split into several
            // groups.
            if(last.kind==p.kind && p.kind==4
                    && PathBuilder.approxEqual(p.x,last.x,PathBuilder.EPSILON)
                    && PathBuilder.approxEqual(p.y,last.y,PathBuilder.EPSILON)){
                List<Span> lastSpans=last.spans,pointSpans=p.spans;
                if(lastSpans==null || lastSpans.size()<1){
                    lastSpans=pointSpans;
                }else if(pointSpans!=null &&pointSpans.size()>=1){
                    // Both span lists are sorted in place by pathOrder. The loop below then walks
                    // them as a sorted merge, with he moving through the kept point's spans and li
                    // through the new point's spans.
                    Collections.sort(lastSpans);
                    Collections.sort(pointSpans);
                    List<Span> newSpans=new ArrayList<>();
                    int he=0,li=0;
                    while (he<lastSpans.size()&&li<pointSpans.size()){
                        // Spans for the same path pool their polar points. A path present in only
                        // one list is carried over unchanged.
                        if(lastSpans.get(he).pathOrder==pointSpans.get(li).pathOrder){
                            int pathOrder=lastSpans.get(he).pathOrder;
                            boolean isCircularArc=lastSpans.get(he).isCircularArc;
                            List<PolarPoint> lastPoints=lastSpans.get(he).points,newSpansPoints=pointSpans.get(li).points;
                            List<PolarPoint> newPoints;
                            if(lastPoints.isEmpty()){
                                newPoints=newSpansPoints;
                            }else if(newSpansPoints.isEmpty()){
                                newPoints=lastPoints;
                            }else {
                                List<PolarPoint> combined=new ArrayList<>();
                                combined.addAll(lastPoints);
                                combined.addAll(newSpansPoints);
                                // Sorting by angle, then radius, puts equal polar points side by
                                // side. The loop keeps the first of each run that compareTo
                                // reports as equal.
                                Collections.sort(combined);
                                newPoints=new ArrayList<>();
                                PolarPoint prev=null;
                                for (PolarPoint cp:combined){
                                    if (newPoints.isEmpty()) {
                                        newPoints.add(cp);
                                    }else {
                                        // 跳过与上一个保留点重合的点
                                        if(prev!=null && cp.compareTo(prev)==0){
                                            continue;
                                        }
                                        newPoints.add(cp);
                                    }
                                    prev=cp;
                                }
                            }
                            newSpans.add(new Span(pathOrder,isCircularArc,newPoints));
                            he++;
                            li++;
                        } else if (lastSpans.get(he).pathOrder < pointSpans.get(li).pathOrder) {
                            newSpans.add(lastSpans.get(he));
                            he++;
                        }else {
                            newSpans.add(pointSpans.get(li));
                            li++;
                        }
                    }
                    while (he<lastSpans.size()){
                        newSpans.add(lastSpans.get(he));
                        he++;
                    }
                    while (li<pointSpans.size()){
                        newSpans.add(pointSpans.get(li));
                        li++;
                    }
                    lastSpans=newSpans;
                }
                // The spans list is final, so results are copied into it. When the new point had
                // no spans, nothing changed and the list is left as is.
                if(lastSpans!=last.spans){
                    last.spans.clear();
                    last.spans.addAll(lastSpans);
                }
            }else {
                merged.add(p);
                last=p;
            }
        }
        // The caller's list is rewritten in place and now holds one point per group, in
        // POSITION_ORDER.
        points.clear();
        points.addAll(merged);
    }

    public IntersectionPoint addSpan(int pathOrder,Point2D v1,Point2D v2){
        // An arc span stores the crossing as one PolarPoint whose angle is chosen within the angle
        // range of v1 and v2, given in either order. A straight span stores no points.
        if(v1 instanceof PolarPoint && v2 instanceof PolarPoint){
            double t1 = ((PolarPoint)v1).angle;
            double t2 = ((PolarPoint)v2).angle;
            spans.add(new Span(
                    pathOrder,
                    true,
                    Collections.singletonList(PolarPoint.fromCircleIntersection(x,y,Math.min(t1,t2),Math.max(t1,t2)))
            ));
        }else {
            spans.add(new Span(pathOrder,false,Collections.emptyList()));
        }
        return this;
    }

    public void scale(double x,double y){
        // Each axis is multiplied by its own factor and narrowed to float. The parameters shadow
        // the inherited coordinates, which this.x and this.y read.
        scaledX=(float)(this.x*x);
        scaledY=(float)(this.y*y);
    }
}
