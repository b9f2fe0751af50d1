package app.render.layout;

import android.graphics.Canvas;

/**
 * A laid-out piece of a formula (jlatexmath's Box), sized in the formula's own units: width, the
 * height above and the depth below the baseline, and offset, the shift its parent draws it with.
 */
public abstract class MathBlock {

    public float width;
    public float height;
    public float depth;
    public float offset;

    /** Draws the block with its left end at x and its baseline at y. */
    public abstract void draw(Canvas canvas, float x, float y);
}
