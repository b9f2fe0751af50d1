package app.core.tools;

import app.calendar.model.Token;
import app.util.Helpers;

import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Tolerance tests on plot values, and the token chain that Helpers.evaluatePostfix evaluates.
 */
public class FormulaUtils {

    /** True when v lies more than eps below bound. */
    public static boolean isBelow(double v, double bound, double eps) {
        return v < bound - eps;
    }

    /** True when v lies more than eps above bound. */
    public static boolean isAbove(double v, double bound, double eps) {
        return v > bound + eps;
    }

    /**
     * Links the items of a postfix list from CalculatorMethod.toPostfix, in order, each token's
     * child being the next: a number (its digits, '.' and the sign mark read as one) is an active
     * token of symbol 0, 'X' an inactive one, and any other character an operator; the ' '
     * separators are dropped. Returns the first token, null for an empty list.
     */
    public static Token buildTree(LinkedList<Character> postfix) throws Exception {
        Token first = null;
        Token last = null;
        while (!postfix.isEmpty()) {
            char c = postfix.peek();
            Token token;
            if (c == ' ') {
                postfix.pop();
                continue;
            } else if (c == '\u3161' || c == '.' || (c >= '0' && c <= '9')) {
                token = new Token(CalculatorMethod.parseNumber(postfix), true);
            } else {
                postfix.pop();
                token = c == 'X' ? new Token(0, false) : new Token(null, null, c, true);
            }
            if (last == null) {
                first = token;
            } else {
                last.child = token;
                token.parent = last;
            }
            last = token;
        }
        return first;
    }

    /** Adds token and the tokens chained after it to out, in order. */
    public static void flatten(ArrayList<Token> out, Token token) {
        for (Token t = token; t != null; t = t.child) {
            out.add(t);
        }
    }
}
