/*
 * Exception for a text style that has no mapping. The message is assembled like the symbol-mapping
 * one: a five-piece builder holding the style name, then two appended fixed pieces, and the result
 * is passed to JMathTeXException.
 */
package com.zalridor.practice.supercalculatorjava.jlatexmath.core;

import app.util.StringHelpers;

import org.scilab.forge.jlatexmath.JMathTeXException;

public class TextStyleMappingNotFoundException extends JMathTeXException {

    public TextStyleMappingNotFoundException(String style) {
        super(
                StringHelpers.appendPair(
                        StringHelpers.newBuilderQuint(
                                "No mapping found for the text style '",
                                style,
                                "'! Insert a <",
                                "TextStyleMapping",
                                ">-element in '"
                        ),
                        "DefaultTeXFont.xml",
                        "'."
                )
        );
    }
}
