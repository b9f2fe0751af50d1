/*
 * Language font entry that maps the Greek and Greek Extended Unicode blocks to
 * fonts/language_greek.xml, with the instance itself as its key.
 */
package app.font.greek;

import app.render.layout.LanguageFont;

import java.lang.Character.UnicodeBlock;

/**
 * 希腊语字体
 */
public class GreekLanguageFont implements LanguageFont {

    @Override
    public UnicodeBlock[] getUnicodeBlocks() {
        return new UnicodeBlock[]{
                UnicodeBlock.GREEK,
                UnicodeBlock.GREEK_EXTENDED
        };
    }

    @Override
    public String getResourcePath() {
        return "fonts/language_greek.xml";
    }

    @Override
    public Object getKey() {
        return this;
    }

}
