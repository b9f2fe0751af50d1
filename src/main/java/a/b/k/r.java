package a.b.k;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app's merged bag of static helpers (members in alphabetical order of their names). A member
 * that is a library call hands on to that library.
 */
public class r {

    /** A loading dialog with the given message. */
    public static Dialog A3(Context context, boolean cancelable, String message, DialogInterface.OnCancelListener onCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.setOnCancelListener(onCancel);
        return dialog;
    }

    /** Positions of sep outside any (), [] or {} pair: ("a,(b,c),d", ',') gives [1, 7]. */
    public static List<Integer> E1(String s, char sep) {
        List<Integer> positions = new ArrayList<>();
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ("([{".indexOf(c) >= 0) {
                depth++;
            } else if (")]}".indexOf(c) >= 0) {
                depth--;
            } else if (c == sep && depth == 0) {
                positions.add(i);
            }
        }
        return positions;
    }

    /** Splits s at the separators E1 finds: ("a,(b,c),d", ',') gives ["a", "(b,c)", "d"]. */
    public static ArrayList<String> M3(String s, char sep) {
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int position : E1(s, sep)) {
            parts.add(s.substring(start, position));
            start = position + 1;
        }
        parts.add(s.substring(start));
        return parts;
    }

    /**
     * Position of the bracket matching the one at pos, searching forward from an opening bracket
     * or backward from a closing one; -1 when there is none.
     */
    public static int T0(String s, int pos, boolean forward) {
        char c = s.charAt(pos);
        char partner = forward ? ")]}".charAt("([{".indexOf(c)) : "([{".charAt(")]}".indexOf(c));
        int depth = 0;
        for (int i = pos; i >= 0 && i < s.length(); i += forward ? 1 : -1) {
            if (s.charAt(i) == c) {
                depth++;
            } else if (s.charAt(i) == partner && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Integer.parseInt of the trimmed text, or def when it is not an integer. */
    public static int a4(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Replaces the name from by to wherever it stands as a whole name, not inside a longer one or a command. */
    public static String b3(String s, String from, String to) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            boolean starts = s.startsWith(from, i)
                    && (i == 0 || !isNamePart(s.charAt(i - 1)) || Character.isDigit(s.charAt(i - 1)))
                    && (i == 0 || s.charAt(i - 1) != '\\')
                    && (i + from.length() == s.length() || !isNamePart(s.charAt(i + from.length())));
            if (starts) {
                sb.append(to);
                i += from.length();
            } else {
                sb.append(s.charAt(i++));
            }
        }
        return sb.toString();
    }

    /** True for null or "". */
    public static boolean c2(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Replaces every from by to, except inside the names in exclusions: ("2pi+spin", "pi", "Pi",
     * {"spin"}) gives "2Pi+spin".
     */
    public static String c3(String s, String from, String to, Set<String> exclusions) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            int end = i;
            while (end < s.length() && isNamePart(s.charAt(end)) == isNamePart(s.charAt(i))) {
                end++;
            }
            String part = s.substring(i, end);
            sb.append(exclusions.contains(part) ? part : part.replace(from, to));
            i = end;
        }
        return sb.toString();
    }

    /** c3 for each pair of from.get(i) and to.get(i), in list order. */
    public static String d3(String s, List<String> from, List<String> to, Set<String> exclusions) {
        for (int i = 0; i < from.size(); i++) {
            s = c3(s, from.get(i), to.get(i), exclusions);
        }
        return s;
    }

    private static boolean isNamePart(char c) {
        return c == '_' || c < 128 && Character.isLetterOrDigit(c);
    }

    /** True for null or "". */
    public static boolean n2(String s) {
        return s == null || s.length() == 0;
    }

    /** True for a plain decimal number such as "12", "-0.5" or "3.", safe to pass to Double.valueOf. */
    public static boolean o2(String s) {
        return s != null && s.matches("-?\\d+(\\.\\d*)?");
    }

    /** Joins the items' strings with delimiter between them (TextUtils.join). */
    public static String r2(CharSequence delimiter, Iterable<?> items) {
        return TextUtils.join(delimiter, items);
    }
}
