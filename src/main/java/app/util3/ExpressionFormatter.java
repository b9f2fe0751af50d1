/*
 * Inserts × between the variables X or Y and any adjacent digit, constant, bracket, one of the
 * letters a, b, c, k, m, n, or another variable. For example, 2X becomes 2×X and XY becomes X×Y.
 */
package app.util3;

import java.util.Stack;

public class ExpressionFormatter {
    static {
        new Stack<>();
    }

    public static String insertMultiplication(String expr) {
        return expr.replaceAll("([.\\)\\]\\}πεX°\\\'\\\"%0-9])([XY])", "$1×$2").
                replaceAll("([XY])([.\\(\\[\\{πεX\\\\])", "$1×$2").
                replaceAll("([abckmn])([XY])", "$1×$2").
                replaceAll("([XY])([abckmn])", "$1×$2").
                replaceAll("([XY])([XY])", "$1×$2");
    }
}
