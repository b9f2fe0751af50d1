/*
 * Builds a SymbolBlock sized from the length StyleParser resolves for id 5, times 12. A size field
 * of 5 is passed on as 4 with the final flag set.
 */
package app.render.layout;

public class SizedStyle extends LayoutNode {

    public final int size;

    public SizedStyle(int size) {
        this.size = size;
    }

    @Override
    public MathBlock build(RenderContext ctx) {
        // This local size shadows the field; this.size below is the field.
        float size = StyleParser.resolveLength(5, ctx) * 12;

        SymbolBlock block = new SymbolBlock(
                this.size == 5 ? 4 : this.size, size * 1.0f, size * 0.07f, size * 0.125f, this.size == 5
        );
        return block;
    }

    @Override
    public int minWidth() {
        return 0;
    }

    @Override
    public int minHeight() {
        return 0;
    }

}
