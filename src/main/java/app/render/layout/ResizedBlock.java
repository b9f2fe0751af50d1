/*
 * Wraps a block and draws it scaled, with its reported size scaled to match.
 */
package app.render.layout;

import android.graphics.Canvas;

/**
 * A block drawn scaled by scaleX and scaleY; a negative factor mirrors it.
 */
public class ResizedBlock extends MathBlock {

    public final MathBlock content;
    public final double scaleX;
    public final double scaleY;

    public ResizedBlock(MathBlock content, double scaleX, double scaleY) {
        this.content = content;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        width = (float) (content.width * Math.abs(scaleX));
        // A negative scaleY flips what lies above and below the baseline, so height and depth
        // swap. Height 10 and depth 2 at -1 give height 2 and depth 10.
        height = (float) (scaleY > 0 ? content.height * scaleY : -content.depth * scaleY);
        depth = (float) (scaleY > 0 ? content.depth * scaleY : -content.height * scaleY);
    }

    @Override
    public void draw(Canvas canvas, float x, float y) {
        // A zero factor draws nothing.
        if (scaleX == 0 || scaleY == 0) {
            return;
        }
        int saved = canvas.save();
        // Mirrored content extends left of its origin, so shifting by width keeps it between x and
        // x plus width.
        canvas.translate(scaleX < 0 ? x + width : x, y);
        canvas.scale((float) scaleX, (float) scaleY);
        content.draw(canvas, 0, 0);
        // Restoring undoes the translate and scale before later drawing.
        canvas.restoreToCount(saved);
    }
}
