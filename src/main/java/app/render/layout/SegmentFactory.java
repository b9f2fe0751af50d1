package app.render.layout;

import ru.noties.jlatexmath.awt.Color;

/**
 * Named TeX colours are given in CMYK; this turns them into jlatexmath's RGB Color.
 */
public class SegmentFactory {

    public static Color create(float cyan, float magenta, float yellow, float black) {
        float white = 1 - black;
        return new Color(white * (1 - cyan), white * (1 - magenta), white * (1 - yellow));
    }
}
