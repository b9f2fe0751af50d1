package app.render.layout;

import org.scilab.forge.jlatexmath.TeXEnvironment;

/**
 * The style and font size a formula is laid out in: jlatexmath's TeXEnvironment.
 */
public class RenderContext {

    public final TeXEnvironment env;

    public RenderContext(TeXEnvironment env) {
        this.env = env;
    }
}
