/*
 * Layout node that loads a font through its FontLoader on each build, then builds whatever node
 * the loader now holds. It returns a zero-size EmptyBlock when no resolver is set or when the
 * loader holds no node.
 */
package app.font.lookup;

import app.render.layout.EmptyBlock;
import app.render.layout.FontLoader;
import app.render.layout.LayoutNode;
import app.render.layout.MathBlock;
import app.render.layout.RenderContext;

public class LazyFontNode extends LayoutNode {

    public boolean ready;
    public FontPathResolver resolver;
    public String fontName;
    public FontLoader loader;
    public boolean skipNext;

    @Override
    public MathBlock build(RenderContext ctx) {
        if (resolver == null) {
            return new EmptyBlock(0, 0, 0, 0);
        }
        // skipNext suppresses exactly one load and then clears itself, so the build after that
        // loads again. A skipped build reuses the node from the previous load.
        if (skipNext) {
            skipNext = false;
        } else {
            loader.load(resolver.resolvePath(fontName));
        }

        LayoutNode node = loader.node;
        if (node != null) {
            return node.build(ctx);
        } else {
            return new EmptyBlock(0, 0, 0, 0);
        }
    }
}
