package app.render.layout;

import android.graphics.Canvas;

/**
 * A block that takes room and draws nothing (jlatexmath's StrutBox).
 */
public class EmptyBlock extends MathBlock {

    public EmptyBlock(float width, float height, float depth, float offset) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.offset = offset;
    }

    @Override
    public void draw(Canvas canvas, float x, float y) {
    }
}
