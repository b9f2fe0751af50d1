/*
 * Layout node that resizes its inner node's block to a fraction of a reference length resolved by
 * StyleParser. Each size string must parse to exactly two numbers, a reference id and a factor;
 * anything else disables that axis. With both axes set, keepAspect uses the smaller of the two
 * factors for both. With only one axis set, that axis's scale is applied to both directions.
 */
package app.render.layout;

public class ScaledRatioStyle extends LayoutNode {

    public final LayoutNode inner;
    public final int widthRef;
    public final int heightRef;
    public final boolean keepAspect;
    public float widthFactor;
    public float heightFactor;

    public ScaledRatioStyle(LayoutNode inner, String widthStr, String heightStr, boolean keepAspect) {
        this.tag = inner.tag;
        this.inner = inner;
        this.keepAspect = keepAspect;

        // Null strings become empty before parsing, so they disable their axis instead of reaching
        // parseFloats as null.
        if (widthStr == null) widthStr = "";
        if (heightStr == null) heightStr = "";
        float[] rw = StyleParser.parseFloats(widthStr);
        float[] rh = StyleParser.parseFloats(heightStr);

        // Any count other than two marks the axis off with -1 and leaves widthFactor at 0.
        if (rw.length != 2) {
            widthRef = -1;
        } else {
            widthRef = (int) rw[0];
            widthFactor = rw[1];
        }

        if (rh.length != 2) {
            heightRef = -1;
        } else {
            heightRef = (int) rh[0];
            heightFactor = rh[1];
        }
    }

    @Override
    public MathBlock build(RenderContext ctx) {
        MathBlock content = inner.build(ctx);

        if (widthRef == -1 && heightRef == -1) {
            // 不支持缩放，直接展示原始内容
            return content;
        }

        double scaleX = 0, scaleY = 0;
        if (widthRef != -1 && heightRef != -1) {
            // Example: factor 0.5, resolved length 200 and content width 50 give scaleX = 0.5 ×
            // 200 / 50 = 2.
            scaleX = widthFactor * StyleParser.resolveLength(widthRef, ctx) / content.width;
            scaleY = heightFactor * StyleParser.resolveLength(heightRef, ctx) / content.height;
            if (keepAspect) {
                // Example: scaleX 2 and scaleY 1.5 both become 1.5, so the block fits the smaller
                // target without distortion.
                scaleX = scaleY = Math.min(scaleX, scaleY);
            }
        } else if (widthRef != -1 && heightRef == -1) {
            scaleX = scaleY = widthFactor * StyleParser.resolveLength(widthRef, ctx) / content.width;
        } else if (widthRef == -1 && heightRef != -1) {
            scaleX = scaleY = heightFactor * StyleParser.resolveLength(heightRef, ctx) / content.height;
        }

        ResizedBlock resized = new ResizedBlock(content, scaleX, scaleY);
        return resized;
    }

    /**
     * Minimum sizes come from the inner node, not from the scaled result.
     */
    @Override
    public int minWidth() {
        return inner.minWidth();
    }

    @Override
    public int minHeight() {
        return inner.minHeight();
    }
}
