/*
 * Mixed-type arithmetic over Number that tries to keep results exact. Integer operands (Integer,
 * Long, BigInteger, or a BigFraction with denominator 1) go through BigInteger, other rationals go
 * through Hipparchus BigFraction, and everything else goes through double math. Most binary
 * operations follow the same order: check isInteger, then isRational, then fall back to a *Safe
 * helper. That helper rebuilds finite doubles from Double.toString as BigDecimal, so decimal
 * inputs combine as written. toFraction and toBigInteger2 are the shared converters, and normalize
 * turns whole doubles back into Long so callers can re-enter the integer path.
 */
package app.util3;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.regex.Pattern;

import org.hipparchus.special.Gamma;

import org.hipparchus.fraction.BigFraction;

public class Arithmetic {
    static {
        Pattern.compile("(\\d{0,1}\\.\\d+)");
    }

    /**
     * Whole operands give an exact BigInteger gcd. Otherwise each non-integer passes through
     * normalize, so a whole Double such as 6.0 becomes 6L and the call recurses (gcd2(6.0, 4)
     * gives 2). Anything still fractional, like 1.5, makes the result 1.0.
     */
    public static Number gcd2(Number a, Number b) {
        if (isInteger(a) && isInteger(b)) {
            BigInteger bigA = toBigInteger2(a);
            BigInteger bigB = toBigInteger2(b);
            return bigA.gcd(bigB);
        }
        if (!isInteger(a)) a = Arithmetic.normalize(a.doubleValue());
        if (!isInteger(b)) b = Arithmetic.normalize(b.doubleValue());
        if (isInteger(a) && isInteger(b)) return gcd2(a, b);
        return 1.0;
    }
    /**
     * Each finite operand is rebuilt from its decimal string, multiplied exactly, and rounded once
     * to double, so 0.1 × 3 yields 0.3 instead of 0.30000000000000004. NaN and infinity skip
     * BigDecimal, which cannot represent them.
     */
    public static double multiplySafe(double a, double b) {
        if (isFinite(a) && isFinite(b)) {
            return new BigDecimal(Double.toString(a))
                    .multiply(new BigDecimal(Double.toString(b)))
                    .doubleValue();
        } else {
            return a * b;
        }
    }
    /**
     * A Double never counts as rational here, so a Double mixed with a BigFraction drops to the
     * double product.
     */
    public static Number multiply2(Number a, Number b) {
        if (isInteger(a) && isInteger(b)) {
            BigInteger bigA = toBigInteger2(a);
            BigInteger bigB = toBigInteger2(b);
            return bigA.multiply(bigB);
        }
        if (isRational(a) && isRational(b)) {
            BigFraction f1 = toFraction(a);
            BigFraction f2 = toFraction(b);
            return f1.multiply(f2);
        }
        // else: must be double
        return multiplySafe(a.doubleValue(), b.doubleValue());
    }
    /**
     * Flooring first makes the BigDecimal conversion exact, so -2.5 gives -3 rather than the -2
     * that truncation would give. NaN or infinity make the BigDecimal constructor throw
     * NumberFormatException.
     */
    public static BigInteger floorToBigInteger(double value) {
        value = Math.floor(value);
        return new BigDecimal(Double.toString(value)).toBigInteger();
    }
    /**
     * A non-integer is scaled into decimal digits. The exponent starts at floor(log10 x), and the
     * mantissa is multiplied by 10 at most 20 times until it is whole; the digits over a power of
     * ten then become the fraction. For 0.125 the exponent is -1 and the mantissa 1.25, then 12.5,
     * then 125 at exponent -3, giving 125/1000, which equals 1/8.
     */
    public static BigFraction toFraction(Number n) {
        if (n instanceof BigFraction) return (BigFraction) n;
        // Si es entero trivial
        if (isInteger(n)) return new BigFraction(toBigInteger2(n));

        // Convertir double a fracción exacta
        double x = n.doubleValue();
        if (x == 0) return BigFraction.ZERO;
        int precision=20;
        // For a negative x, Math.log10 returns NaN and the int cast gives 0, so scaling starts
        // from x itself.
        int exponent = (int) Math.floor(Math.log10(x));
        double mantissa = multiplySafe(x, Math.pow(10, -exponent));
        // asegurar suficiente precisión
        for (int i = 0; i < precision && mantissa != (long) mantissa; i++) {
            mantissa = multiplySafe(mantissa, 10);
            exponent--;
        }
        long m = (long) mantissa;
        // If 20 steps were not enough the mantissa is still fractional, and the exact binary value
        // of x is used instead.
        if (mantissa == m) {
            BigInteger num = BigInteger.valueOf(m);
            if(exponent<0){
                BigInteger den = BigInteger.valueOf(10).pow(Math.abs(exponent));
                return new BigFraction(num, den);
            } else if (exponent > 0) {
                // A whole Double such as 3000.0 ends here: mantissa 3 with exponent 3 gives
                // 3000/1.
                return new BigFraction(
                        num.multiply(BigInteger.valueOf(10).pow(exponent)),
                        BigInteger.ONE
                );
            } else {
                return new BigFraction(
                        num,
                        BigInteger.valueOf(1)
                );
            }
        } else {
            // caso raro: sigue siendo imperfecta
            return new BigFraction(x);
        }
    }
    /**
     * A BigFraction contributes only its numerator, and other types are truncated by longValue
     * (2.9 becomes 2), so the integer branches in this class call it only after isInteger.
     */
    public static BigInteger toBigInteger2(Number n) {
        if (n instanceof BigInteger) return (BigInteger) n;
        if (n instanceof BigFraction) return ((BigFraction) n).getNumerator();
        // asumimos que no tiene parte decimal significativa
        return BigInteger.valueOf(n.longValue());
    }
    /**
     * Every branch yields a BigFraction. Integer pairs form the fraction directly (6 ÷ 4 gives
     * 3/2), and doubles are first turned into decimal fractions by toFraction, so 0.5 ÷ 4 gives
     * 1/8.
     */
    public static Number divide2(Number a, Number b) {
        if (isInteger(a) && isInteger(b)) {
            // resultado exacto como racional
            BigFraction result = new BigFraction(toBigInteger2(a), toBigInteger2(b));
            return result;
        }

        // Racionales exactos
        if (isRational(a) && isRational(b)) {
            BigFraction f1 = toFraction(a);
            BigFraction f2 = toFraction(b);
            return f1.divide(f2); // OK

        }

        // Double (real)
        return toFraction(a).divide(toFraction(b));
    }

    /**
     * Same exact branches as divide2, but non-rational input returns a double from divideSafe,
     * rounded to 15 decimals.
     */
    public static Number divideExact(Number a, Number b) {
        // exacto si son enteros o racionales
        if (isInteger(a) && isInteger(b)) {
            return new BigFraction(toBigInteger2(a), toBigInteger2(b));
        }
        if (isRational(a) && isRational(b)) {
            return toFraction(a).divide(toFraction(b));
        }
        // no exacto: usar decimal con escala
        return divideSafe(a.doubleValue(), b.doubleValue());
    }
    /**
     * Whole doubles become Long, so 4.0 gives 4L while 4.5 stays 4.5. NaN and values beyond long
     * range fail the round-trip comparison and stay Double.
     */
    public static Number normalize(double value) {
        if ((long) value == value) return (long) value;
        return value;
    }
    /**
     * Rounds the decimal quotient HALF_UP to scale digits after the point. A finite zero divisor
     * makes BigDecimal.divide throw ArithmeticException instead of yielding infinity.
     */
    public static double divideScaled(double a, double b, int scale) {
        if (isFinite(a) && isFinite(b)) {
            return new BigDecimal(Double.toString(a))
                    .divide(new BigDecimal(Double.toString(b)), scale, RoundingMode.HALF_UP)
                    .doubleValue();
        } else {
            return a / b;
        }
    }
    /**
     * Fixed 15-digit form of divideScaled, so 1 ÷ 3 gives 0.333333333333333.
     */
    public static double divideSafe(double a, double b) {
        if (isFinite(a) && isFinite(b)) {
            return new BigDecimal(Double.toString(a))
                    .divide(new BigDecimal(Double.toString(b)), 15, RoundingMode.HALF_UP)
                    .doubleValue();
        } else {
            return a / b;
        }
    }

    /**
     * Integer and rational pairs compare exactly. Otherwise the absolute difference must be under
     * DEFAULT_EPSILON, which for magnitudes such as 1e20 demands practically identical doubles.
     */
    public static boolean isEqual(Number a, Number b) {
        if (isInteger(a) && isInteger(b)) {
            return toBigInteger2(a).compareTo(toBigInteger2(b)) == 0;
        }

        if (isRational(a) && isRational(b)) {
            BigFraction f1 = toFraction(a);
            BigFraction f2 = toFraction(b);
            return f1.compareTo(f2) == 0;
        }

        return Math.abs(a.doubleValue() - b.doubleValue()) < DEFAULT_EPSILON;

    }

    /**
     * For n ≥ 0 this multiplies every number of n's parity from 1 or 2 up to n, so 7 gives 105 and
     * 0 gives 1. A negative odd n uses the reciprocal of (n+2)(n+4)…(−1): −5 gives 1/3, −3 gives
     * −1 and −1 gives 1. A negative even n gives NaN. testBit(0) reads two's-complement parity, so
     * it works for negatives too.
     */
    public static Number doubleFactorial(BigInteger n) {
        BigInteger result = BigInteger.valueOf(1);
        boolean odd = n.testBit(0);
        BigInteger two = BigInteger.valueOf(2);
        if (n.compareTo(BigInteger.ZERO) < 0) {
            // pares negativos → no definido
            if (!odd) return Double.NaN;
            // impares negativos → 1 / ((n+2)(n+4)...(-1))
            BigInteger product = BigInteger.ONE;
            for (BigInteger i = n.add(two); i.compareTo(BigInteger.ZERO) < 0; i = i.add(two)) {
                product = product.multiply(i);
            }
            // A product of ±1 returns as BigInteger, so those cases stay integers rather than
            // fractions.
            if (product.equals(BigInteger.ONE)) return BigInteger.ONE;
            if (product.equals(BigInteger.valueOf(-1))) return BigInteger.valueOf(-1);
            return new BigFraction(BigInteger.valueOf(1), product);
        }
        for (BigInteger i = BigInteger.valueOf(odd ? 1 : 2); i.compareTo(n) <= 0; i = i.add(two)) {
            result = result.multiply(i);
        }
        return result;
    }

    /**
     * Only Integer, Long, BigInteger and a BigFraction with denominator 1 count; a whole Double
     * such as 4.0 does not, and neither does Short or Byte.
     */
    public static boolean isInteger(Number n) {
        if (n instanceof BigFraction) {
            return ((BigFraction) n).getDenominator().equals(BigInteger.ONE);
        }
        return n instanceof Integer || n instanceof Long || n instanceof BigInteger;
    }
    /**
     * Absolute tolerance for the double branch of isEqual.
     */
    private static final double DEFAULT_EPSILON = 1e-15;

    /**
     * Computed as a·b/gcd, so the sign follows the product (lcm(-4, 6) gives -12). A zero gcd
     * arises only when both operands are zero and returns 0 instead of dividing by zero.
     * Non-integers are normalized as in gcd2, and a pair that is still fractional returns its
     * plain product, so 1.5 and 2 give 3.0.
     */
    public static Number lcm(Number a, Number b) {
        if (isInteger(a) && isInteger(b)) {
            BigInteger bigA = toBigInteger2(a);
            BigInteger bigB = toBigInteger2(b);
            BigInteger g = bigA.gcd(bigB);
            if (g.signum() == 0) return BigInteger.ZERO;
            return bigA.multiply(bigB).divide(g);
        }

        if (!isInteger(a)) a = Arithmetic.normalize(a.doubleValue());
        if (!isInteger(b)) b = Arithmetic.normalize(b.doubleValue());
        if (isInteger(a) && isInteger(b)) return lcm(a, b);
        return multiplySafe(a.doubleValue(), b.doubleValue());
    }
    /**
     * Floored modulo whose result takes the divisor's sign. Taking mod by |b| gives 0..|b|−1, and
     * a nonzero remainder is shifted by b when the divisor is negative, so 7 mod −3 gives −2 and
     * −7 mod 3 gives 2. A zero integer divisor makes BigInteger.mod throw ArithmeticException.
     */
    public static Number mod2(Number a, Number b) {
        if (isInteger(a) && isInteger(b)) {
            BigInteger bigB = toBigInteger2(b);
            BigInteger r = toBigInteger2(a).mod(bigB.abs());
            return (bigB.signum() < 0 && r.signum() != 0) ? r.add(bigB) : r;
        }
        if (isRational(a) && isRational(b)) {
            BigFraction f1 = toFraction(a);
            BigFraction f2 = toFraction(b);

            // resto = f1 - floor(f1/f2) * f2
            BigFraction div = f1.divide(f2);

            // parte entera de div (piso)
            BigInteger floorDiv = div.bigDecimalValue(0, RoundingMode.FLOOR).toBigInteger();

            // For 7/2 mod 2/3, the quotient 21/4 floors to 5 and 7/2 − 10/3 leaves 1/6.
            return f1.subtract(new BigFraction(f2.getNumerator().multiply(floorDiv), f2.getDenominator()));
        }
        BigDecimal bdA = new BigDecimal(Double.toString(a.doubleValue()));
        BigDecimal bdB = new BigDecimal(Double.toString(b.doubleValue()));

        // cociente piso aproximado
        double rawQuot = divideSafe(a.doubleValue(), b.doubleValue());
        // The floored quotient comes from a rounded double, while the remainder itself is computed
        // in BigDecimal. For 5.5 mod 2 the quotient 2.75 floors to 2, leaving 1.5.
        long floorQuot = (long) Math.floor(rawQuot);

        BigDecimal result = bdA.subtract(bdB.multiply(new BigDecimal(Long.toString(floorQuot))));
        return result.doubleValue();
    }
    /**
     * Keeps the input's type for Integer, Long, BigInteger, BigFraction and Float; every other
     * Number comes back as Double.
     */
    public static Number abs2(Number n) {
        if (n instanceof Integer) return Math.abs(n.intValue());
        if (n instanceof Long) return Math.abs(n.longValue());
        if (n instanceof BigInteger) return ((BigInteger) n).abs();
        if (n instanceof BigFraction) return ((BigFraction) n).abs();
        if (n instanceof Float) return Math.abs(n.floatValue());
        return Math.abs(n.doubleValue()); // Double u otro real
    }
    public static boolean isFinite(double d) {
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }
    /**
     * Same integer, rational and double order as add2, ending in subtractSafe.
     */
    public static Number subtract2(Number a, Number b) {
        if (isInteger(a) && isInteger(b)) {
            return toBigInteger2(a).subtract(toBigInteger2(b));
        }

        if (isRational(a) && isRational(b)) {
            BigFraction f1 = toFraction(a);
            BigFraction f2 = toFraction(b);
            return f1.subtract(f2);

        }

        return subtractSafe(a.doubleValue(), b.doubleValue());
    }
    /**
     * Subtracts the decimal strings, so 0.3 − 0.1 gives 0.2 rather than 0.19999999999999998.
     */
    public static double subtractSafe(double a, double b) {
        if (isFinite(a) && isFinite(b)) {
            return new BigDecimal(Double.toString(a))
                    .subtract(new BigDecimal(Double.toString(b)))
                    .doubleValue();
        } else {
            return a - b; // fallback clásico
        }
    }
    /**
     * Any BigFraction counts, whatever its denominator, while a Double never does.
     */
    public static boolean isRational(Number n) {
        return n instanceof BigFraction || isInteger(n);
    }
    /**
     * Counts ordered selections as the falling product n(n−1)…(n−r+1), so 5 and 2 give 20.
     * Non-integer arguments are floored first, so 5.7 and 2.2 also give 20.
     */
    public static Number permutation(Number n, Number r) {
        // Caso enteros puros
        if (isInteger(n) && isInteger(r)) {
            BigInteger source = toBigInteger2(n);
            BigInteger items = toBigInteger2(r);
            return fallingProduct(source, items);
        }
        BigInteger source = floorToBigInteger(n.doubleValue());
        BigInteger items = floorToBigInteger(r.doubleValue());
        return fallingProduct(source, items);
    }
    /**
     * Multiplies items factors while counting source down by one. An items value of 0 or less
     * leaves 1, and items larger than a non-negative source passes through zero, so 3 and 5 give
     * 0.
     */
    public static BigInteger fallingProduct(BigInteger source, BigInteger items) {
        BigInteger product = BigInteger.valueOf(1);
        for (BigInteger i = BigInteger.valueOf(0); i.compareTo(items) < 0; i = i.add(BigInteger.ONE)) {
            product = product.multiply(source);
            source = source.add(BigInteger.valueOf(-1));
        }
        return product;
    }
    /**
     * Non-integers and integers below 1 go to Gamma.gamma(n+1) as a double. Other values get
     * an exact product whose loop is linear in n.
     */
    public static Number factorial(Number n) {
        // Si no es entero → Gamma(n + 1)
        if (!isInteger(n)) {
            // A whole Double such as 5.0 is not an integer type, so it also lands here and returns
            // about 120.0 from Gamma(6).
            double d = n.doubleValue();
            return Gamma.gamma(d + 1);
        }

        // Enteros (Integer, Long, BigInteger)
        if (n instanceof BigInteger) {
            BigInteger big = (BigInteger) n;

            // menores que 1 → Gamma(n+1) como double
            if (big.compareTo(BigInteger.valueOf(1)) < 0) {
                double d = big.doubleValue();
                return Gamma.gamma(d + 1);
            }

            // factorial exacto BigInteger
            BigInteger result = BigInteger.valueOf(1);
            for (BigInteger i = BigInteger.valueOf(1); i.compareTo(big) <= 0; i = i.add(BigInteger.valueOf(1))) {
                result = result.multiply(i);
            }
            return result;
        }

        // Integer o Long → puede ser grande, convertir a BigInteger
        long value = n.longValue();
        // Integer, Long and whole BigFraction values reach here and are read through longValue;
        // factorial(5) multiplies 1·2·3·4·5 into 120.
        if (value < 1) {
            double d = n.doubleValue();
            return Gamma.gamma(d + 1);
        }

        BigInteger result = BigInteger.valueOf(1);
        for (long i = 1; i <= value; i++) {
            result = result.multiply(BigInteger.valueOf(i));
        }
        return result;
    }

    /**
     * 1/2 + 1 gives 3/2 through the rational branch, while 0.5 + 1 takes addSafe and gives 1.5 as
     * a double.
     */
    public static Number add2(Number a, Number b) {
        if (isInteger(a) && isInteger(b)) {
            // BigInteger o Integer/Long
            return toBigInteger2(a).add(toBigInteger2(b));
        }

        if (isRational(a) && isRational(b)) {
            // Racionales: BigFraction o enteros
            return toFraction(a).add(toFraction(b));
        }

        // Otros números (Double) → suma vía BigDecimal
        return addSafe(a.doubleValue(), b.doubleValue());
    }
    /**
     * Adds the decimal strings, so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004.
     */
    public static double addSafe(double a, double b) {
        if (isFinite(a) && isFinite(b)) {
            return new BigDecimal(Double.toString(a))
                    .add(new BigDecimal(Double.toString(b)))
                    .doubleValue();
        } else {
            return a + b; // fallback clásico para Infinity o NaN
        }
    }
    /**
     * Both bounds are inclusive, so Long.MIN_VALUE and Long.MAX_VALUE themselves fit.
     */
    public static boolean fitsLong(BigInteger b) {
        return b.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) <= 0
                && b.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) >= 0;
    }
    /**
     * Integer pairs use powBig, so a negative exponent gives an exact fraction (2 and −3 give
     * 1/8). An integer exponent on a fractional BigFraction base uses BigFraction.pow. A non-whole
     * rational exponent on a rational base goes through Math.pow and normalize, so 4 and 1/2 give
     * 2L. The remaining cases use powReal.
     */
    public static Number pow2(Number base, Number exp) {
        if (isInteger(base) && isInteger(exp)) {
            BigInteger b = toBigInteger2(base);
            BigInteger e = toBigInteger2(exp);
            return powBig(b, e);
        }
        if (isInteger(exp) && isRational(base)) {
            BigFraction f = toFraction(base);
            BigInteger e = toBigInteger2(exp);
            return f.pow(e);
        }
        if (isRational(base) && isRational(exp)) {
            // caso general no entero: convertir a double
            return normalize(Math.pow(base.doubleValue(), exp.doubleValue()));
        }
            // filtro raíces reales de números negativos
            if (exp instanceof BigFraction && base.doubleValue() < 0) {
                // Reached when the base is not rational, such as a Double, and the exponent is a
                // BigFraction. With an odd denominator a real root exists, so the sign comes from
                // the numerator's parity: −8.0 with 1/3 gives about −2, and with 2/3 about 4.
                BigFraction f = (BigFraction) exp;

                long denom = f.getDenominatorAsLong();
                // An even denominator has no real root of a negative base, so the signed value
                // goes to powReal.
                if (denom % 2 == 0) {
                    // raíz par de negativo
                    return powReal(base.doubleValue(), exp.doubleValue());
                }

                long num = f.getNumeratorAsLong();
                if (num % 2 != 0) {
                    // impar → devolver negativo
                    return -powReal(Math.abs(base.doubleValue()), exp.doubleValue());
                } else {
                    // par → positivo
                    return powReal(Math.abs(base.doubleValue()), exp.doubleValue());
                }
            }


        // caso general reales
        return powReal(base.doubleValue(), exp.doubleValue());
    }

    /**
     * A zero exponent returns an Integer 1 rather than a BigInteger. A negative exponent returns 1
     * over base^|e| as a BigFraction. BigInteger.pow takes only an int, so larger exponents are
     * applied in Integer.MAX_VALUE chunks before the remainder.
     */
    public static Number powBig(BigInteger base, BigInteger exp) {
        BigInteger result = BigInteger.valueOf(1);
        if (exp.compareTo(BigInteger.ZERO) == 0) return 1;
        if (exp.compareTo(BigInteger.ZERO) < 0) {
        return new BigFraction(BigInteger.ONE, toBigInteger2(powBig(base, exp.multiply(BigInteger.valueOf(-1)))));
      }
        while (exp.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
            BigInteger iVal = base.pow(Integer.MAX_VALUE);
            result = result.multiply(iVal);
            exp = exp.subtract(BigInteger.valueOf(Integer.MAX_VALUE));
        }
        if (exp.compareTo(BigInteger.ZERO) > 0) {
        result = result.multiply(base.pow(exp.intValue()));
      }
        return result;
    }public static double powReal(double base, double exp) {
        // For a negative base, a whole exponent uses the magnitude with the sign set by parity, so
        // (−2)^3 gives −8. Other exponents try an odd-root reading: nat = −|base|^exp is kept only
        // if nat^(1/exp) comes back to the base within the larger magnitude divided by 1e14, so −8
        // with 1/3 gives about −2. When that check fails, Math.pow yields NaN for a negative base
        // with a non-integer exponent.
        if (base < 0) {
            long e = (long) exp;
            if (e == exp) {
                // exponente es entero → debe respetar signo
                double result = Math.pow(Math.abs(base), e);
                return (e % 2 != 0) ? -result : result;
            }

            double nat = -Math.pow(Math.abs(base), exp);

            // reconstruir con la raíz real
            double rebuild = Math.pow(nat, 1.0 / exp);

            // tolerancia relativa
            double maxVal = Math.max(Math.abs(base), Math.abs(rebuild));
            double relTol = maxVal / 1e14;

            if (Math.abs(base - rebuild) < relTol) {
                return nat;
            }
        }

        return Math.pow(base, exp);
    }

}
