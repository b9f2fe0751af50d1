package app.render.layout;

import android.graphics.Canvas;

import org.scilab.forge.jlatexmath.Box;
import org.scilab.forge.jlatexmath.FcscoreBox;

import ru.noties.jlatexmath.awt.AndroidGraphics2D;

/**
 * A block that jlatexmath lays out and draws: a box of a parsed formula, or tally marks.
 */
public class SymbolBlock extends MathBlock {

    public final Box box;

    public SymbolBlock(Box box) {
        this.box = box;
        width = box.getWidth();
        height = box.getHeight();
        depth = box.getDepth();
    }

    /** count tally marks of the given height, stroke and spacing; struck through when strike. */
    public SymbolBlock(int count, float height, float stroke, float space, boolean strike) {
        this(new FcscoreBox(count, height, stroke, space, strike));
    }

    @Override
    public void draw(Canvas canvas, float x, float y) {
        AndroidGraphics2D graphics = new AndroidGraphics2D();
        graphics.setCanvas(canvas);
        box.draw(graphics, x, y);
    }
}
