package app.render.layout;

/**
 * A node of a TeX formula (jlatexmath's Atom): it builds its block for a render context. tag is
 * the node's TeX type, which its neighbours read on both sides.
 */
public abstract class LayoutNode {

    public int tag;

    public abstract MathBlock build(RenderContext ctx);

    public int minWidth() {
        return tag;
    }

    public int minHeight() {
        return tag;
    }
}
