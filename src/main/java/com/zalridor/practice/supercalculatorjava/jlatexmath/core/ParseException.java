/*
 * JMathTeXException subtype for parse failures, built from a message with or without an underlying
 * cause.
 */
package com.zalridor.practice.supercalculatorjava.jlatexmath.core;

import org.scilab.forge.jlatexmath.JMathTeXException;

public class ParseException extends JMathTeXException {
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParseException(String message) {
        super(message);
    }
}
