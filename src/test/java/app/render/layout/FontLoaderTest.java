/*
 * Draws a formula through FontLoader's builder into a bitmap with native graphics, so the pixels
 * can be read. The measured block, padding included, must be more than twice as wide as it is
 * high. Ink must reach the right quarter, which shows the formula is drawn across the whole
 * measured width.
 */
package app.render.layout;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.noties.jlatexmath.JLatexMathAndroid;
import ru.noties.jlatexmath.awt.Insets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontLoaderTest {

    /** As the user-function list draws a formula into a bitmap of the block's measured size. */
    @Test
    public void wideFormulaGetsAWideBitmapAndIsDrawnWhole() {
        // The LaTeX library is initialised before any formula is built.
        JLatexMathAndroid.init(RuntimeEnvironment.getApplication());
        FontLoader.FormulaBuilder builder = new FontLoader("x_{1}+x_{2}+x_{3}+\\frac{1}{\\sqrt{\\beta}}").new FormulaBuilder();
        builder.style = 0;
        builder.setSize(16f);
        ScaledBlock block = builder.build();
        block.setPadding(new Insets(2, 2, 2, 2));
        int w = block.measureWidth();
        int h = block.measureHeight();
        assertTrue(w > 2 * h);

        // The bitmap takes exactly the measured size, so ink cut off by a wrong width would leave
        // the right quarter empty.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        block.draw(new Canvas(bitmap), 0, 0);
        int inkRightQuarter = 0;
        // A new ARGB bitmap starts fully transparent, so only drawn pixels have nonzero alpha.
        for (int x = w * 3 / 4; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    inkRightQuarter++;
                }
            }
        }
        assertTrue(inkRightQuarter > 20);
    }
}
