package app.common;

import org.matheclipse.core.interfaces.IExpr;

/**
 * Tests on parsed formulas.
 */
public class FormulaUtils {

    /** True when the expression holds numbers, constants and functions of them only, no variable. */
    public static boolean isNumericExpr(IExpr expr) {
        return expr != null && expr.isNumericFunction(true);
    }
}
