package app.render.layout;

import org.scilab.forge.jlatexmath.Atom;
import org.scilab.forge.jlatexmath.DefaultTeXFont;
import org.scilab.forge.jlatexmath.TeXEnvironment;
import org.scilab.forge.jlatexmath.TeXFormula;

/**
 * A formula parsed by jlatexmath (its TeXFormula): node is the parsed formula, or null for an
 * empty one. A parse error is thrown as jlatexmath's ParseException.
 */
public class FontLoader {

    public LayoutNode node;

    public FontLoader(String latex) {
        load(latex);
    }

    /** Parses latex in place of the formula held so far. */
    public void load(String latex) {
        final Atom root = new TeXFormula(latex).root;
        node = root == null ? null : new LayoutNode() {
            @Override
            public MathBlock build(RenderContext ctx) {
                return new SymbolBlock(root.createBox(ctx.env));
            }
        };
    }

    /**
     * Lays the formula out in a TeX style (TeXConstants.STYLE_*, 0 is display) at a size in pixels
     * (jlatexmath's TeXIconBuilder).
     */
    public class FormulaBuilder {

        public int style;
        public float size;

        public void setSize(float size) {
            this.size = size;
        }

        public ScaledBlock build() {
            RenderContext ctx = new RenderContext(new TeXEnvironment(style, new DefaultTeXFont(size)));
            MathBlock block = node != null ? node.build(ctx) : new EmptyBlock(0, 0, 0, 0);
            return new ScaledBlock(block, size, false);
        }
    }
}
