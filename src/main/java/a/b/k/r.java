package a.b.k;

import java.util.Locale;

/**
 * The app's merged bag of static helpers (members in alphabetical order of their names). A member
 * that is a library call hands on to that library.
 */
public class r {

    /** True for null or "". */
    public static boolean c2(String s) {
        return s == null || s.length() == 0;
    }

    /** At least two digits, zero-padded: 5 gives "05". */
    public static String d(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    /** True for null or "". */
    public static boolean n2(String s) {
        return s == null || s.length() == 0;
    }

    /** True for a plain decimal number such as "12", "-0.5" or "3.", safe to pass to Double.valueOf. */
    public static boolean o2(String s) {
        return s != null && s.matches("-?\\d+(\\.\\d*)?");
    }
}
