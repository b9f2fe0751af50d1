package app.render.layout;

import org.scilab.forge.jlatexmath.SpaceAtom;

/**
 * TeX lengths, read and resolved by jlatexmath's SpaceAtom.
 */
public final class StyleParser {

    private StyleParser() {
    }

    /** The size of one unit (a TeXConstants UNIT_ value) in the context's font. */
    public static float resolveLength(int unit, RenderContext ctx) {
        return SpaceAtom.getFactor(unit, ctx.env);
    }

    /** A length such as "2em" as {unit, value}; a text that isn't one gives an array of another size. */
    public static float[] parseFloats(String length) {
        return SpaceAtom.getLength(length);
    }
}
