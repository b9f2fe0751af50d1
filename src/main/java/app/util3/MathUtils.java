/*
 * Computes the greatest common divisor of two longs with recursive Euclid steps. For example,
 * gcd(12, 18) swaps to 18 and 12, gets remainder 6, and gcd(12, 6) returns 6.
 */
package app.util3;

public class MathUtils {

    public long gcd(long a, long b) {
        if (a < b) {
            long t = a;
            a = b;
            b = t;
        }
        if (b == 0) {
            return a;
        }
        long r = a % b;
        if (r == 0) {
            return b;
        } else {
            return gcd(b, r);
        }
    }
}
