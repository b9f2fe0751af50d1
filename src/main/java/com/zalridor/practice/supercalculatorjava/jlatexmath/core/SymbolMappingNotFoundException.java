/*
 * Exception for a symbol that has no mapping. Its message is built in two steps: a builder is
 * seeded with five pieces, including the symbol as given, then two more fixed pieces are appended,
 * and the result goes to JMathTeXException.
 */
package com.zalridor.practice.supercalculatorjava.jlatexmath.core;

import app.util.StringHelpers;

import org.scilab.forge.jlatexmath.JMathTeXException;

public class SymbolMappingNotFoundException extends JMathTeXException {

    public SymbolMappingNotFoundException(String symbol) {
        super(
                StringHelpers.appendPair(
                        StringHelpers.newBuilderQuint(
                                "No mapping found for the symbol '",
                                symbol,
                                "'! Insert a <",
                                "SymbolMapping",
                                ">-element in '"
                        ),
                        "DefaultTeXFont.xml",
                        "'."
                )
        );
    }
}
