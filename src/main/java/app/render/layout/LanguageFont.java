package app.render.layout;

import java.lang.Character.UnicodeBlock;

/**
 * An alphabet beyond Latin that formulas may use: the Unicode blocks it covers and the font
 * description file for them.
 */
public interface LanguageFont {

    UnicodeBlock[] getUnicodeBlocks();

    String getResourcePath();

    Object getKey();
}
