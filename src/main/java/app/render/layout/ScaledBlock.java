/*
 * Pairs a math block with a scale factor and padding, measures its pixel size, and draws it by
 * scaling the canvas. The static sizeOverride and scaleOverride, when set, apply to every block
 * constructed afterwards.
 */
package app.render.layout;

import android.graphics.Canvas;
import android.graphics.Color;

import ru.noties.jlatexmath.awt.Insets;

public class ScaledBlock {

    static {
        Color.rgb(0, 0, 0);
    }

    public final float scale;
    public Insets padding = new Insets(0, 0, 0, 0);
    public MathBlock content;

    // 动态属性
    public static float sizeOverride = -1;
    public static float scaleOverride = 0;

    public ScaledBlock(MathBlock content, float scale, boolean small) {
        this.content = content;

        // sizeOverride replaces the passed scale. scaleOverride then multiplies by its absolute
        // value: scale 20 with scaleOverride -1.5 gives 30.
        if (sizeOverride != -1) {
            scale = sizeOverride;
        }

        if (scaleOverride != 0) {
            this.scale = Math.abs(scaleOverride) * scale;
        } else {
            this.scale = scale;
        }

        // Non-small blocks get padding of 18% of the scale on every side. This uses the scale
        // before scaleOverride, so scale 30 gives a gap of 5.
        if (!small) {
            int gap = (int) (0.18f * scale);
            padding.top += gap;
            padding.bottom += gap;
            padding.left += gap;
            padding.right += gap;
        }
    }

    public int measureHeight() {
        // Adding 0.99 before truncating rounds up any fraction above 0.01. For example, height
        // 2.51 at scale 10 gives 25.1, which becomes 26, while 2.5 stays 25.
        return (int) ((content.height * scale + 0.99) + padding.top) +
                (int) ((content.depth * scale + 0.99) + padding.bottom);
    }

    public int measureWidth() {
        return (int) ((content.width * scale + 0.99) + padding.left + padding.right);
    }

    public void draw(Canvas canvas, int x, int y) {
        // The canvas keeps this scale after the call. Positions are divided by scale so padding
        // stays in unscaled pixels, and y moves down by the content height to reach the baseline.
        canvas.scale(scale, scale);

        // 不使用 canvas 坐标，直接利用 canvas 的 transform
        content.draw(canvas, (x + padding.left) / scale, (y + padding.top) / scale + content.height);
    }

    /**
     * Replaces the constructor's padding and adds the gap to the passed Insets object itself, so
     * the caller's instance is changed. The gap uses this.scale, which already includes
     * scaleOverride.
     */
    public void setPadding(Insets padding) {
        this.padding = padding;

        int gap = (int) (0.18f * scale);
        padding.top += gap;
        padding.bottom += gap;
        padding.left += gap;
        padding.right += gap;
    }
}
