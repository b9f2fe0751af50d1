package app.common;

import org.matheclipse.core.expression.S;
import org.matheclipse.core.interfaces.IExpr;

/**
 * Tests on parsed formulas.
 */
public class FormulaUtils {

    /**
     * True when the formula's value is an angle, because it holds an inverse trigonometric
     * function: arcsin(1/2) is, 1+2 is not. Such a value is also shown in degrees.
     */
    public static boolean isNumericExpr(IExpr expr) {
        return expr != null && expr.has(e -> e == S.ArcSin || e == S.ArcCos || e == S.ArcTan, true);
    }
}
