package app.render.layout;

import android.graphics.Canvas;

/**
 * Holds one block and draws it shifted by its offset; the wrapper's own width can be set apart
 * from the inner block's, e.g. to 0 for a block that laps over its neighbours.
 */
public class WrapperBlock extends MathBlock {

    public MathBlock inner;

    public void setInner(MathBlock inner) {
        this.inner = inner;
        this.width = inner.width;
        this.height = inner.height;
        this.depth = inner.depth;
    }

    @Override
    public void draw(Canvas canvas, float x, float y) {
        inner.draw(canvas, x + inner.offset, y);
    }
}
