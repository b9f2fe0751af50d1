package app.base;

import java.util.List;

/**
 * The fraction calculator's arithmetic. Operands come as the screen writes them: "w", "n/d" or
 * "w_n/d", with "-" before the whole part of a negative value ("-_1/2" is minus one half).
 * Results take the same form, reduced: "5", "5/6", "1_1/6", "-_1/6", "-1_1/6". Each step goes
 * into the list as one term "n/d" or as "n/d op n/d" (op one of +, S, ×); inside a term the
 * letters A, S, M and D stand for +, -, × and ÷, as CalculateStepAdapter shows them. A division by
 * zero or a number beyond a long gives null.
 */
public class FormulaUtils {

    /** Two whole numbers joined by "+", "S" (minus), "×" or "÷". */
    public static String calculateIntegers(long first, long second, String symbol) {
        try {
            switch (symbol) {
                case "+":
                    return String.valueOf(Math.addExact(first, second));
                case "S":
                    return String.valueOf(Math.subtractExact(first, second));
                case "×":
                    return String.valueOf(Math.multiplyExact(first, second));
                case "÷":
                    if (second == 0) return null;
                    long n = second < 0 ? Math.negateExact(first) : first;
                    long d = Math.abs(second);
                    long g = gcd(Math.abs(n), d);
                    return format(n / g, d / g);
                default:
                    return null;
            }
        } catch (ArithmeticException e) {
            return null;
        }
    }

    /** "a op b" with one of the operands a fraction: brings both over one denominator, or multiplies. */
    public static String calculateFraction(String value, List<String> steps) {
        try {
            int space = value.indexOf(' ');
            Term a = new Term(value.substring(0, space));
            String op = value.substring(space + 1, space + 2);
            Term b = new Term(value.substring(space + 3));
            if (a.den == 0 || b.den == 0) return null;
            long n1 = a.numerator(), d1 = a.den, n2 = b.numerator(), d2 = b.den;
            if (a.mixed() || b.mixed()) {
                steps.add(a.conversion() + " " + op + " " + b.conversion());
            }
            if (a.mixed() || b.mixed() || !a.fraction || !b.fraction) {
                steps.add(n1 + "/" + d1 + " " + op + " " + n2 + "/" + d2);
            }
            if (op.equals("÷")) {
                // Dividing is multiplying by the reciprocal, its sign kept in the numerator.
                if (n2 == 0) return null;
                long t = d2;
                d2 = Math.abs(n2);
                n2 = n2 < 0 ? -t : t;
                op = "×";
                steps.add(n1 + "/" + d1 + " × " + n2 + "/" + d2);
            }
            long n, d;
            if (op.equals("+") || op.equals("S")) {
                d = Math.multiplyExact(d1 / gcd(d1, d2), d2);
                if (d1 != d2) {
                    long k1 = d / d1, k2 = d / d2;
                    steps.add(scaled(n1, d1, k1) + " " + op + " " + scaled(n2, d2, k2));
                    n1 = Math.multiplyExact(n1, k1);
                    n2 = Math.multiplyExact(n2, k2);
                    steps.add(n1 + "/" + d + " " + op + " " + n2 + "/" + d);
                }
                steps.add(n1 + (op.equals("+") ? "A" : "S") + bracket(n2) + "/" + d);
                n = op.equals("+") ? Math.addExact(n1, n2) : Math.subtractExact(n1, n2);
            } else if (op.equals("×")) {
                steps.add(n1 + "M" + bracket(n2) + "/" + d1 + "M" + d2);
                n = Math.multiplyExact(n1, n2);
                d = Math.multiplyExact(d1, d2);
            } else {
                return null;
            }
            steps.add(n + "/" + d);
            return reduce(n, d, steps);
        } catch (NumberFormatException | ArithmeticException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    /** One operand in lowest terms: a mixed number is first made an improper fraction. */
    public static String simplify(String value, List<String> steps) {
        try {
            Term t = new Term(value);
            if (t.den == 0) return null;
            if (!t.fraction) return value;
            long n = t.numerator();
            if (t.mixed()) {
                steps.add(t.conversion());
                steps.add(n + "/" + t.den);
            }
            return reduce(n, t.den, steps);
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    /** Divides by the greatest common divisor, with a step when there is one to divide by. */
    private static String reduce(long n, long d, List<String> steps) {
        long g = gcd(Math.abs(n), d);
        if (n != 0 && g > 1) {
            steps.add(n + "D" + g + "/" + d + "D" + g);
            n /= g;
            d /= g;
            steps.add(n + "/" + d);
        }
        return format(n, d);
    }

    /** A reduced n/d (d > 0) in the screen's form. */
    private static String format(long n, long d) {
        if (n == 0 || d == 1) return String.valueOf(n);
        long a = Math.abs(n);
        if (a < d) return (n < 0 ? "-_" : "") + a + "/" + d;
        return (n < 0 ? "-" : "") + a / d + "_" + a % d + "/" + d;
    }

    private static String scaled(long n, long d, long k) {
        return k == 1 ? n + "/" + d : n + "M" + k + "/" + d + "M" + k;
    }

    private static String bracket(long n) {
        return n < 0 ? "(" + n + ")" : String.valueOf(n);
    }

    private static long gcd(long a, long b) {
        while (b != 0) {
            long t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    /** One operand: sign, whole part, and numerator over denominator (0/1 when there is none). */
    private static final class Term {
        final boolean negative;
        final boolean fraction;
        final long whole;
        final long num;
        final long den;

        Term(String s) {
            negative = s.startsWith("-");
            String body = negative ? s.substring(1) : s;
            int slash = body.indexOf('/');
            fraction = slash >= 0;
            String head = fraction ? body.substring(0, slash) : body.replace("_", "");
            int mark = fraction ? head.indexOf('_') : head.length();
            String w = mark > 0 ? head.substring(0, mark) : "";
            whole = w.isEmpty() ? 0 : Long.parseLong(w);
            num = fraction ? Long.parseLong(head.substring(mark + 1)) : 0;
            den = fraction ? Long.parseLong(body.substring(slash + 1)) : 1;
        }

        boolean mixed() {
            return fraction && whole != 0;
        }

        /** Signed improper numerator: whole × den + num. */
        long numerator() {
            long n = Math.addExact(Math.multiplyExact(whole, den), num);
            return negative ? -n : n;
        }

        /** The operand as the first step writes it: "1M2A1/2" is (1 × 2 + 1)/2. */
        String conversion() {
            if (!mixed()) return numerator() + "/" + den;
            String n = whole + "M" + den + "A" + num;
            return (negative ? "-(" + n + ")" : n) + "/" + den;
        }
    }
}
