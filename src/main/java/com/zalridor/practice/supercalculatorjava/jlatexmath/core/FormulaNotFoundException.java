/*
 * Exception for a formula name with no predefined TeXFormula; the constructor joins fixed text and
 * the given name into one message through StringHelpers.concatFive and passes it to
 * JMathTeXException.
 */
package com.zalridor.practice.supercalculatorjava.jlatexmath.core;

import app.util.StringHelpers;

import org.scilab.forge.jlatexmath.JMathTeXException;

public class FormulaNotFoundException extends JMathTeXException {

    public FormulaNotFoundException(String name) {
        super(
                StringHelpers.concatFive(
                        "There's no predefined TeXFormula with the name '",
                        name,
                        "' defined in '",
                        "PredefinedTeXFormulas.xml",
                        "'!"
                )
        );
    }
}
