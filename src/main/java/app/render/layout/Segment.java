package app.render.layout;

/**
 * A predefined TeX command in the command table: the number of the built-in routine it runs and
 * how many arguments it reads (jlatexmath's PredefMacroInfo, which is package-private there).
 */
public class Segment {

    public final int id;
    public final int argCount;

    public Segment(int id, int argCount) {
        this.id = id;
        this.argCount = argCount;
    }
}
