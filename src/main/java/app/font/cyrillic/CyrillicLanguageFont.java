/*
 * Language font entry that maps the Cyrillic Unicode block to the font description at
 * fonts/language_cyrillic.xml, using the instance itself as its key.
 */
package app.font.cyrillic;

import app.render.layout.LanguageFont;

import java.lang.Character.UnicodeBlock;

/**
 * 俄语字体
 */
public class CyrillicLanguageFont implements LanguageFont {

    @Override
    public UnicodeBlock[] getUnicodeBlocks() {
        return new UnicodeBlock[]{
                UnicodeBlock.CYRILLIC,
        };
    }

    @Override
    public String getResourcePath() {
        return "fonts/language_cyrillic.xml";
    }

    @Override
    public Object getKey() {
        // An identity key: each instance is a separate key.
        return this;
    }
}
