package a.b.k;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import app.latex.view.FormulaDialog;
import app.plot.curve.BoundingBox;
import app.plot.curve.Point2D;
import app.util3.DismissAndToggleListener;
import app.util3.DismissClickListener;
import app.util3.ServerBase;

import com.bumptech.glide.util.Preconditions;
import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * The app's merged bag of static helpers (members in alphabetical order of their names). A member
 * that is a library call hands on to that library.
 */
public class r {

    /**
     * The app's half of the servers' RSA key pair (X.509, Base64). The config and solver servers
     * encrypt the key fields of their answers with the private half.
     */
    private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1lUVnP43qce6jP7OjNFd/ihZvujSBkN+sOPG50XKdsmXq2vnAK+tXFCZWVuNNSyB/dptjix15ZIruPRcOogFstaPIP7ThbEVaeCLS9Q1n3Q5VbkGMB6PxX/h0fCbAwRZwTwi4nFXiraUWFEfbwnfcoGxG32CU2HFyjpg51IEX4wIDAQAB";

    /**
     * The notice shown when a feature is used in visitor ("browse only") mode: agreeing to the user
     * agreement ends visitor mode, cancelling leaves it on.
     */
    public static void C3(Context context) {
        FormulaDialog dialog = new FormulaDialog(context, R.style.customAlertDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_visitor, null);
        dialog.setContentView(view);
        TextView message = view.findViewById(R.id.dialog_msg);
        message.setText(R.string.visitor_message);
        view.findViewById(R.id.positive_button).setOnClickListener(new DismissAndToggleListener(dialog));
        view.findViewById(R.id.negative_button).setOnClickListener(new DismissClickListener(dialog));
        dialog.show();
    }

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

    /** True when s holds a letter other than X, Y and z as a variable, as the a and b of a^2-b^2. */
    public static boolean N1(String s) {
        for (char c = 'a'; c < 'z'; c++) {
            if (S1(s, String.valueOf(c))) {
                return true;
            }
        }
        return false;
    }

    /** True when s holds ρ or θ: a polar formula, or the name of a polar variable. */
    public static boolean O1(String s) {
        return S1(s, "\u03c1") || S1(s, "\u03b8");
    }

    /** True when s holds no z, so that it lies in the plane. */
    public static boolean P1(String s) {
        return !S1(s, "z");
    }

    /** True when s holds one of the variables X, Y and z. */
    public static boolean Q1(String s) {
        return S1(s, "X") || S1(s, "Y") || S1(s, "z");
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

    /** Glide's Preconditions.checkNotNull. */
    public static void V(Object object, String message) {
        Preconditions.checkNotNull(object, message);
    }

    /** p with both coordinates rounded by format. */
    public static Point2D X0(DecimalFormat format, Point2D p) {
        try {
            return new Point2D(format.parse(format.format(p.x)).doubleValue(),
                    format.parse(format.format(p.y)).doubleValue());
        } catch (ParseException e) {
            return p;
        }
    }

    /** Sets up the TeX renderer: jlatexmath reads its fonts from the app's assets. */
    public static void Z1(Context context) {
        JLatexMathAndroid.init(context);
    }

    /** True for null or "". */
    public static boolean c2(String s) {
        return s == null || s.length() == 0;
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

    /** True when a and b differ by eps at most. */
    public static boolean d2(double a, double b, double eps) {
        return Math.abs(a - b) <= eps;
    }

    /** CursorUtil.getColumnIndexOrThrow. */
    public static int f1(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    /** True when d is neither NaN nor infinite. */
    public static boolean g2(double d) {
        return !Double.isNaN(d) && !Double.isInfinite(d);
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

    /** Copies the bundled asset name into the file dir + name. */
    public static void t0(Context context, String dir, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            copy(in, new File(dir, name));
        }
    }

    /** The app's settings, set up by MyApplication.onCreate. */
    public static Preferences u;

    /**
     * The points where the segment p-q crosses the border of box, p lying in region from and q in
     * region to (0 inside, 1 above, 2 below, 3 left, 4 right): the entry point when p lies outside
     * and the exit point when q does; none when the segment misses the box.
     */
    public static Point2D[] v(BoundingBox box, int from, Point2D p, int to, Point2D q) {
        double dx = q.x - p.x, dy = q.y - p.y;
        double[] direction = {-dx, dx, -dy, dy};
        double[] room = {p.x - box.minX, box.maxX - p.x, p.y - box.minY, box.maxY - p.y};
        double enter = 0, leave = 1;
        for (int i = 0; i < 4; i++) {
            if (direction[i] == 0) {
                if (room[i] < 0) {
                    return new Point2D[0];
                }
            } else if (direction[i] < 0) {
                enter = Math.max(enter, room[i] / direction[i]);
            } else {
                leave = Math.min(leave, room[i] / direction[i]);
            }
        }
        if (enter > leave) {
            return new Point2D[0];
        }
        List<Point2D> points = new ArrayList<>(2);
        if (from != 0) {
            points.add(new Point2D(p.x + enter * dx, p.y + enter * dy));
        }
        if (to != 0) {
            points.add(new Point2D(p.x + leave * dx, p.y + leave * dy));
        }
        return points.toArray(new Point2D[0]);
    }
}
