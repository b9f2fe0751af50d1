/*
 * Builds the inner node and puts its block in a zero-width WrapperBlock. The content's offset is
 * set from the alignment character, so the block lines up against the wrapper's position.
 */
package app.render.layout;

public class AlignedStyle extends LayoutNode {

    public final LayoutNode inner;
    public final char alignment;

    public AlignedStyle(LayoutNode inner, char align) {
        this.inner = inner;
        this.alignment = align;
    }

    @Override
    public MathBlock build(RenderContext ctx) {
        MathBlock content = inner.build(ctx);

        WrapperBlock wrapper = new WrapperBlock();
        wrapper.setInner(content);
        wrapper.width = 0;

        // 'c' and any unknown character shift left by half the width, 'r' does not shift, and 'l'
        // shifts by the full width. For example, width 10 gives offsets -5, 0 and -10.
        switch (alignment) {
            default:
            case 'c':
                content.offset = -content.width / 2f;
                break;
            case 'r':
                content.offset = 0;
                break;
            case 'l':
                content.offset = -content.width;
                break;
        }
        return wrapper;
    }

}
