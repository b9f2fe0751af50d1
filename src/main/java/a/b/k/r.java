package a.b.k;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import app.calendar.model.Token;
import app.util3.ServerBase;

import com.bumptech.glide.util.Preconditions;
import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;

import ru.noties.jlatexmath.JLatexMathAndroid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;

import org.hipparchus.special.Gamma;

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

    /**
     * The app's half of the servers' RSA key pair (X.509, Base64). The config and solver servers
     * encrypt the key fields of their answers with the private half.
     */
    private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1lUVnP43qce6jP7OjNFd/ihZvujSBkN+sOPG50XKdsmXq2vnAK+tXFCZWVuNNSyB/dptjix15ZIruPRcOogFstaPIP7ThbEVaeCLS9Q1n3Q5VbkGMB6PxX/h0fCbAwRZwTwi4nFXiraUWFEfbwnfcoGxG32CU2HFyjpg51IEX4wIDAQAB";

    /** Room.databaseBuilder. */
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> F0(Context context, Class<T> klass, String name) {
        return Room.databaseBuilder(context, klass, name);
    }

    /**
     * Decrypts a key field of the config server's answer (the config's "aesKey"): Base64 of an RSA
     * block (PKCS#1 v1.5) made with the server's private key, opened with the app's public key.
     * Null when it doesn't decrypt.
     */
    public static String I0(String s) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(s, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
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

    /** Downloads url (through the server setting, see ServerBase) into the file dir + name. */
    public static void N0(Context context, String url, String dir, String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerBase.url(url)).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                copy(in, new File(dir, name));
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * True when var stands in s as a variable: outside the names of TeX commands such as
     * "\\frac", so "\\frac{z}{2}" holds "z" and "\\zeta" does not.
     */
    public static boolean S1(String s, String var) {
        for (int i = s.indexOf(var); i >= 0; i = s.indexOf(var, i + 1)) {
            int start = i;
            while (start > 0 && Character.isLetter(s.charAt(start - 1))) {
                start--;
            }
            if (start == 0 || s.charAt(start - 1) != '\\') {
                return true;
            }
        }
        return false;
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

    /** Glide's Preconditions.checkNotNull. */
    public static void V(Object object, String message) {
        Preconditions.checkNotNull(object, message);
    }

    /** Sets up the TeX renderer: jlatexmath reads its fonts from the app's assets. */
    public static void Z1(Context context) {
        JLatexMathAndroid.init(context);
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

    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** At least two digits, zero-padded: 5 gives "05". */
    public static String d(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    /** c3 for each pair of from.get(i) and to.get(i), in list order. */
    public static String d3(String s, List<String> from, List<String> to, Set<String> exclusions) {
        for (int i = 0; i < from.size(); i++) {
            s = c3(s, from.get(i), to.get(i), exclusions);
        }
        return s;
    }

    /** CursorUtil.getColumnIndexOrThrow: the index of the named column, thrown for a missing one. */
    public static int f1(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    private static boolean isNamePart(char c) {
        return c == '_' || c < 128 && Character.isLetterOrDigit(c);
    }

    /** The colour rich text and its TeX are drawn in where no colour tag says otherwise. */
    public static void m3(int color) {
        FlexibleRichTextView.latexColor = color;
    }

    /** True for null or "". */
    public static boolean n2(String s) {
        return s == null || s.length() == 0;
    }

    /** True for a plain decimal number such as "12", "-0.5" or "3.", safe to pass to Double.valueOf. */
    public static boolean o2(String s) {
        return s != null && s.matches("-?\\d+(\\.\\d*)?");
    }

    /** Applies the "dark" or "light" theme to every screen (the night resources hold the dark one). */
    public static void p(String theme) {
        AppCompatDelegate.setDefaultNightMode("dark".equals(theme)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Joins the items' strings with delimiter between them (TextUtils.join). */
    public static String r2(CharSequence delimiter, Iterable<?> items) {
        return TextUtils.join(delimiter, items);
    }

    /** Copies the bundled asset name into the file dir + name. */
    public static void t0(Context context, String dir, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            copy(in, new File(dir, name));
        }
    }

    /**
     * Evaluates a formula in postfix order at x. A token with symbol 0 is a number (weight) when
     * active and the variable x when not; any other token applies its operator, written as in
     * CalculatorMethod.toPostfix, to the values before it: [2, x, ×] at 3 gives 6.
     */
    public static double y(ArrayList<Token> tokens, double x) {
        ArrayDeque<Double> stack = new ArrayDeque<>();
        for (Token token : tokens) {
            char op = token.symbol;
            if (op == 0) {
                stack.push(token.active ? token.weight : x);
                continue;
            }
            double b = stack.pop();
            switch (op) {
                case '\u0161': stack.push(Math.sin(b)); continue;
                case '\u00e7': stack.push(Math.cos(b)); continue;
                case '\u03a5': stack.push(Math.tan(b)); continue;
                case '\u0160': stack.push(Math.asin(b)); continue;
                case '\u00c7': stack.push(Math.acos(b)); continue;
                case '\u03a4': stack.push(Math.atan(b)); continue;
                case '\u33d1': stack.push(Math.log(b)); continue;
                case '\u2016': stack.push(Math.abs(b)); continue;
                case '%': stack.push(b / 100); continue;
                case '\u00b0': stack.push(b * Math.PI / 180); continue;
                case '!': stack.push(Gamma.gamma(b + 1)); continue;
            }
            double a = stack.pop();
            switch (op) {
                case '+': stack.push(a + b); break;
                case '-': stack.push(a - b); break;
                case '*': case '\u00d7': stack.push(a * b); break;
                case '/': case ':': case '\u00f7': case '\u25ac': stack.push(a / b); break;
                case '^': case '\u207f': stack.push(Math.pow(a, b)); break;
                case '\u221a': stack.push(Math.pow(b, 1 / a)); break;
                case '\u33d2': stack.push(Math.log(b) / Math.log(a)); break;
                case '\u2223': stack.push(a % b); break;
                default: throw new ArithmeticException("Unknown operator " + op);
            }
        }
        return stack.pop();
    }
}
