/*
 * Pairs Cartesian coordinates with a radius and angle, where the radius may be negative and the
 * angle may lie outside one turn. fromCircleIntersection converts a Cartesian point into the polar
 * form whose angle falls within, or nearest to, a given range. compareTo orders points by angle,
 * then radius, within EPSILON; IntersectionPoint relies on this to sort and deduplicate arc
 * points.
 */
package app.plot.curve;

public class PolarPoint extends Point2D implements Comparable<PolarPoint> {

    public final double radius, angle;

    public PolarPoint(double x, double y, double r, double t) {
        super(x, y);
        radius = r;
        angle = t;
    }

    /**
     * Builds a point from polar coordinates. A negative radius places the
     * point half a turn away from the given angle.
     */
    public PolarPoint(double r, double t) {
        this(Math.cos(t) * r, Math.sin(t) * r, r, t);
    }

    /**
     * Picks the polar angle of (x, y) that lies in or closest to [t1, t2],
     * trying the opposite angle with a negated radius as well.
     */
    public static PolarPoint fromCircleIntersection(double x, double y, double t1, double t2){
        double r=Math.sqrt(x*x+y*y);
        // whole turns of each bound, rounded up when just below the next turn
        double turns1=t1/Math.PI/2;
        int floor1=(int)Math.floor(turns1);
        // A bound whose fraction of a turn lies within 1e-11 of the next whole turn counts as that
        // next turn.
        int k1=turns1-floor1>=0.99999999999 ? floor1+1 : floor1;
        double turns2=t2/Math.PI/2;
        int floor2=(int)Math.floor(turns2);
        int k2=turns2-floor2>=0.99999999999 ? floor2+1 : floor2;
        // A point at the origin has no direction, so it takes radius 0 and angle t1.
        if(PathBuilder.approxEqual(r,0,PathBuilder.EPSILON)){
            return new PolarPoint(0,0,0,t1);
        }
        // base is the angle in [0, 2π): acos gives [0, π], and points below the x-axis take 2π
        // minus it. Adding k1 or k2 whole turns moves base into each bound's turn.
        double acos=Math.acos(x/r),base=y<0 ? 2*Math.PI-acos:acos;
        double offset1=k1*2*Math.PI,angle1=base+offset1,offset2=k2*2*Math.PI,angle2=base+offset2,dist=Math.min(Math.abs(angle1-t1),Math.abs(angle1-t2));
        // When the bounds lie in different turns, both shifted angles are tried. Otherwise the
        // single candidate is returned if it is in range, and the smallest distance to a bound is
        // kept for the final choice.
        if(k1!=k2){
            if(PathBuilder.isBetween(t1,t2,angle1)){
                return new PolarPoint(x,y,r,angle1);
            }
            if(PathBuilder.isBetween(t1,t2,angle2)){
                return new PolarPoint(x,y,r,angle2);
            }
            double diff1=angle2-t1;
            if(Math.abs(diff1)<dist){
                dist=Math.abs(diff1);angle1=angle2;
            }
            double diff2=angle2-t2;
            if(Math.abs(diff2)<dist){
                dist=Math.abs(diff2);angle1=angle2;
            }
        }else if(PathBuilder.isBetween(t1,t2,angle1)){
            return new PolarPoint(x,y,r,angle1);
        }
        // The opposite direction with a negated radius names the same point, so the search repeats
        // with base shifted by half a turn.
        double negR=-r;
        double opposite;
        if(base>=Math.PI){
            opposite=base-Math.PI;
        }else {
            opposite=base+Math.PI;
        }
        double oppAngle1=offset1+opposite,oppAngle2=opposite+offset2;
        double oppDist=Math.min(Math.abs(oppAngle1-t1), Math.abs(oppAngle1-t2));
        if(k1!=k2){
            if(PathBuilder.isBetween(t1,t2,oppAngle1)){
                return new PolarPoint(x,y,negR,oppAngle1);
            }
            if(PathBuilder.isBetween(t1,t2,oppAngle2)){
                return new PolarPoint(x,y,negR,oppAngle2);
            }
            double oppDiff1=oppAngle2-t1;
            if(Math.abs(oppDiff1)<oppDist){
                oppDist=Math.abs(oppDiff1);oppAngle1=oppAngle2;
            }
            double oppDiff2=oppAngle2-t2;
            if(Math.abs(oppDiff2)<oppDist){
                oppDist=Math.abs(oppDiff2);oppAngle1=oppAngle2;
            }
        }else if(PathBuilder.isBetween(t1,t2,oppAngle1)){
            return new PolarPoint(x,y,negR,oppAngle1);
        }
        // With nothing in range, the form nearer a bound wins, and ties go to the negated radius.
        // Example: (0,1) with range [0, π] has base π/2 in turn 0, so it returned radius 1 and
        // angle π/2 earlier.
        if(dist<oppDist){
            return new PolarPoint(x,y,r,angle1);
        }
        return new PolarPoint(x,y,-r,oppAngle1);
    }

    @Override
    public int compareTo(PolarPoint other) {
        // angle is a double so it can't be compared directly
        if (PathBuilder.approxEqual(angle, other.angle, PathBuilder.EPSILON)) {
            if (PathBuilder.approxEqual(radius, other.radius, PathBuilder.EPSILON)) {
                return 0;
            }
            return (radius < other.radius) ? -1 : 1;
        }
        return (angle < other.angle) ? -1 : 1;
    }
}
