/*
 * Exception for an unknown symbol name; its message is the name framed by fixed text, joined
 * through StringHelpers.concatFive and passed to the JMathTeXException constructor.
 */
package com.zalridor.practice.supercalculatorjava.jlatexmath.core;

import app.util.StringHelpers;

import org.scilab.forge.jlatexmath.JMathTeXException;

public class SymbolNotFoundException extends JMathTeXException {

    public SymbolNotFoundException(String name) {
        super(
                StringHelpers.concatFive(
                        "There's no symbol with the name '",
                        name,
                        "' defined in '",
                        "TeXSymbols.xml",
                        "'!"
                )
        );
    }
}
