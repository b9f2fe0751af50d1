package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import app.calc.engine.CardItem;
import app.calc.engine.FunctionData;
import app.calendar.model.CalcKeys;
import app.calendar.model.Formula;
import app.calendar.model.Option;
import app.calendar.model.Token;
import app.helper.callback.BiConsumerCallback;
import app.latex.view.AbsoluteValueView;
import app.latex.view.BaseEquationView;
import app.latex.view.CharacterView;
import app.latex.view.DiffBlock;
import app.latex.view.EquationFunctionView;
import app.latex.view.Factorial2FunctionView;
import app.latex.view.FactorialFunctionView;
import app.latex.view.FormulaDialog;
import app.latex.view.FunctionBlock;
import app.latex.view.IndefiniteIntegralView;
import app.latex.view.LatexFractionView;
import app.latex.view.LatexFunctionEightView;
import app.latex.view.LatexFunctionElevenView;
import app.latex.view.LatexFunctionFourView;
import app.latex.view.LatexFunctionOneView;
import app.latex.view.LatexFunctionSevenView;
import app.latex.view.LatexFunctionThirteenView;
import app.latex.view.LatexFunctionThree;
import app.latex.view.LatexFunctionTwelve;
import app.latex.view.LatexFunctionTwoView;
import app.latex.view.LatexIntegral;
import app.latex.view.LatexPermutationCombinationView;
import app.latex.view.LcmGcdFormulaView;
import app.latex.view.LimitFormulaView;
import app.latex.view.LnLayout;
import app.latex.view.LogEquationLayout;
import app.latex.view.LogLayout;
import app.latex.view.NineFunctionView;
import app.latex.view.PowerBlock;
import app.latex.view.ProductBlock;
import app.latex.view.SqrtFunctionView;
import app.latex.view.StatisticView;
import app.latex.view.SumView;
import app.latex.view.TenFunctionView;
import app.latex.view.UserFunctionView;
import app.latex.view.VectorFormulaView;
import app.plot.curve.BoundingBox;
import app.plot.curve.Point2D;
import app.util3.DialogItemClickListener;
import app.util3.DismissAndToggleListener;
import app.util3.DismissClickListener;
import app.util3.FormulaEditor;
import app.util3.FormulaManager;
import app.util3.ServerBase;
import app.util3.UnmatchedItemCollector;
import app.util3.UserAgreementListener;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MathFormula;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import okio.ByteString;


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
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.hipparchus.special.Gamma;

/**
 * The app's merged bag of static helpers. A member that is a library call hands on to that
 * library.
 */
public class Helpers {
    /**
     * The app's half of the servers' RSA key pair (X.509, Base64). The config and solver servers
     * encrypt the key fields of their answers with the private half.
     */
    private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1lUVnP43qce6jP7OjNFd/ihZvujSBkN+sOPG50XKdsmXq2vnAK+tXFCZWVuNNSyB/dptjix15ZIruPRcOogFstaPIP7ThbEVaeCLS9Q1n3Q5VbkGMB6PxX/h0fCbAwRZwTwi4nFXiraUWFEfbwnfcoGxG32CU2HFyjpg51IEX4wIDAQAB";

    /** A loading dialog with the given message. */
    public static Dialog createLoadingDialog(Context context, boolean cancelable, String message, DialogInterface.OnCancelListener onCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.setOnCancelListener(onCancel);
        return dialog;
    }

    /** The bitmap recoloured: every opaque pixel takes the colour, transparency kept. */
    public static Bitmap tint(Bitmap bitmap, int color) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * A list dialog under the title: a tap on an item closes it and hands the item's position and
     * row id to the callback.
     */
    public static void showListDialog(Activity activity, int titleRes, String[] items, BiConsumerCallback<Integer, Long> callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(titleRes).setItems(items, null).create();
        dialog.getListView().setOnItemClickListener(new DialogItemClickListener(callback, dialog));
        dialog.show();
    }

    /**
     * The notice shown when a feature is used in visitor ("browse only") mode: agreeing to the user
     * agreement ends visitor mode, cancelling leaves it on.
     */
    public static void showVisitorNotice(Context context) {
        FormulaDialog dialog = new FormulaDialog(context, R.style.customAlertDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_visitor, null);
        dialog.setContentView(view);
        TextView message = view.findViewById(R.id.dialog_msg);
        String text = context.getString(R.string.visitor_message);
        String link = context.getString(R.string.user_agreement);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new UserAgreementListener(context, context), text.indexOf(link),
                text.indexOf(link) + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(spannable);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.positive_button).setOnClickListener(new DismissAndToggleListener(dialog));
        view.findViewById(R.id.negative_button).setOnClickListener(new DismissClickListener(dialog));
        dialog.show();
    }

    /** Positions of sep outside any (), [] or {} pair: ("a,(b,c),d", ',') gives [1, 7]. */
    public static List<Integer> topLevelSeparators(String s, char sep) {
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

    /** Builds the template view of a formula at a nesting level; a user function takes its bean or name. */
    public static BaseEquationView createFormulaView(Context context, MathFormula formula, Object bean, int level) {
        switch (formula) {
            case Fraction: return new LatexFractionView(context, level);
            case Sqrt: return new SqrtFunctionView(context, level);
            case AbsoluteValue: return new AbsoluteValueView(context, level);
            case Power: return new PowerBlock(context, level);
            case Log: return new LogLayout(context, level, null);
            case Log2: return new LogLayout(context, level, "2");
            case Log10: return new LogLayout(context, level, "10");
            case Ln: return new LnLayout(context, level);
            case Factorial: return new FactorialFunctionView(context, level);
            case Factorial2: return new Factorial2FunctionView(context, level);
            case Sin: return new FunctionBlock(context, level, "sin");
            case Cos: return new FunctionBlock(context, level, "cos");
            case Tan: return new FunctionBlock(context, level, "tan");
            case Arcsin: return new FunctionBlock(context, level, "arcsin");
            case Arccos: return new FunctionBlock(context, level, "arccos");
            case Arctan: return new FunctionBlock(context, level, "arctan");
            case Permutation: return new LatexPermutationCombinationView(context, level, "A");
            case Combination: return new LatexPermutationCombinationView(context, level, "C");
            case Lcm: return new LcmGcdFormulaView(context, level, "lcm");
            case Gcd: return new LcmGcdFormulaView(context, level, "gcd");
            case Integ: return new LatexIntegral(context, Math.min(level, 2));
            case Uinteg: return new IndefiniteIntegralView(context, level);
            case Diff: return new DiffBlock(context, level);
            case Sum: return new SumView(context, level);
            case Prod: return new ProductBlock(context, level);
            case Vector: return new VectorFormulaView(context, level);
            case Statistic: return new StatisticView(context, level);
            case Lim: return new LimitFormulaView(context, level);
            case UserFunc:
                Formula function = bean instanceof Formula ? (Formula) bean : MyApplication.instance.queryUserFunction((String) bean);
                return new UserFunctionView(context, level, function);
            case Equation1: return new LatexFunctionOneView(context, level);
            case Equation2: return new LatexFunctionTwoView(context, level);
            case Equation3: return new LatexFunctionThree(context, level);
            case Equation4: return new LatexFunctionFourView(context, level);
            case Equation5: return new EquationFunctionView(context, level);
            case Equation6: return new LogEquationLayout(context, level);
            case Equation7: return new LatexFunctionSevenView(context, level);
            case Equation8: return new LatexFunctionEightView(context, level);
            case Equation9: return new NineFunctionView(context, level);
            case Equation10: return new TenFunctionView(context, level);
            case Equation11: return new LatexFunctionElevenView(context, level);
            case Equation12: return new LatexFunctionTwelve(context, level);
            default: return new LatexFunctionThirteenView(context, level);
        }
    }

    /**
     * Decrypts the "key" field of the solver server's answer, in the scheme of
     * decryptWithPublicKey: it gives the JSON whose "value" is the AES key of the answer's data.
     */
    public static String decryptSolverKey(String s) {
        return decryptWithPublicKey(s);
    }

    /** Decrypts data made by the solver server with the AES key (the scheme of encryptWithAes). */
    public static String decryptWithAes(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.URL_SAFE)), StandardCharsets.UTF_8);
    }

    /**
     * Decrypts a key field of the config server's answer (the config's "aesKey"): Base64 of an RSA
     * block (PKCS#1 v1.5) made with the server's private key, opened with the app's public key.
     * Null when it doesn't decrypt.
     */
    public static String decryptWithPublicKey(String s) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, serverKey());
            return new String(cipher.doFinal(Base64.decode(s, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The app's public key, from SERVER_PUBLIC_KEY; decryptWithPublicKey and encryptKey use it. */
    private static PublicKey serverKey() throws Exception {
        return KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
    }

    /**
     * The variables of an expression text, sorted and joined by ";": the names that don't call a
     * function and aren't the constants pi, E, I or oo ("x**2+a*y=sin(x)" gives "a;x;y"). With
     * leaveOutPolar, ρ and θ are left out (the plot's request appends them itself).
     */
    public static String variablesOf(String s, boolean leaveOutPolar) {
        TreeSet<String> names = new TreeSet<>();
        Matcher matcher = Pattern.compile("\"[^\"]*\"|([A-Za-zρθ_][A-Za-z0-9_]*)(\\s*\\()?").matcher(s);
        while (matcher.find()) {
            String name = matcher.group(1);
            if (name != null && matcher.group(2) == null && !Arrays.asList("pi", "E", "I", "oo").contains(name)
                    && !(leaveOutPolar && (name.equals("ρ") || name.equals("θ")))) {
                names.add(name);
            }
        }
        return String.join(";", names);
    }

    /** The label of a solve-result setting code: 1 real solutions only, 2 complex ones too. */
    public static String solveResultLabel(Context context, int code) {
        return context.getResources().getStringArray(R.array.solve_result_labels)[code - 1];
    }

    /** The label of a number-format setting code: 1 automatic, 2 never scientific, 3 always scientific. */
    public static String numberFormatLabel(Context context, int code) {
        return context.getResources().getStringArray(R.array.double_format_labels)[code - 1];
    }

    /** Splits s at the separators topLevelSeparators finds: ("a,(b,c),d", ',') gives [a, (b,c), d]. */
    public static ArrayList<String> splitTopLevel(String s, char sep) {
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int position : topLevelSeparators(s, sep)) {
            parts.add(s.substring(start, position));
            start = position + 1;
        }
        parts.add(s.substring(start));
        return parts;
    }

    /** Downloads url (through the server setting, see ServerBase) into the file dir + name. */
    public static void download(Context context, String url, String dir, String name) throws IOException {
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
     * True when s holds a letter other than X, Y and z as a variable, as the a and b of a^2-b^2;
     * e and i are the keypad's constants, not variables.
     */
    public static boolean hasOtherVariable(String s) {
        for (char c = 'a'; c < 'z'; c++) {
            if (c != 'e' && c != 'i' && containsVariable(s, String.valueOf(c))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encrypts a request body with a 16-character key: AES (ECB, PKCS#5 padding) on the UTF-8
     * bytes, sent as URL-safe Base64 so that it stands unescaped in a form body.
     */
    public static String encryptWithAes(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** True when s holds ρ or θ: a polar formula, or the name of a polar variable. */
    public static boolean isPolar(String s) {
        return containsVariable(s, "\u03c1") || containsVariable(s, "\u03b8");
    }

    /** True when s holds no z, so that it lies in the plane. */
    public static boolean isPlanar(String s) {
        return !containsVariable(s, "z");
    }

    /** True when s holds one of the variables X, Y and z. */
    public static boolean hasXYZ(String s) {
        return containsVariable(s, "X") || containsVariable(s, "Y") || containsVariable(s, "z");
    }

    /**
     * True when var stands in s as a variable: outside the names of TeX commands such as
     * "\\frac", so "\\frac{z}{2}" holds "z" and "\\zeta" does not, and outside the name of a
     * called user function, so "\\CallExtra[fxy]{2,3}" holds no "x".
     */
    public static boolean containsVariable(String s, String var) {
        for (int i = s.indexOf(var); i >= 0; i = s.indexOf(var, i + 1)) {
            int call = s.lastIndexOf("\\CallExtra[", i);
            if (call >= 0 && s.indexOf(']', call) > i) {
                continue;
            }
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
    public static int matchingBracket(String s, int pos, boolean forward) {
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

    /** p with both coordinates rounded by format. */
    public static Point2D round(DecimalFormat format, Point2D p) {
        try {
            return new Point2D(format.parse(format.format(p.x)).doubleValue(),
                    format.parse(format.format(p.y)).doubleValue());
        } catch (ParseException e) {
            return p;
        }
    }

    /** Today's date as a history entry's time text, "yyyy-MM-dd"; the history list groups rows by it. */
    public static String todayText() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Encrypts a request's AES key for the server: RSA (PKCS#1 v1.5) with the app's public key,
     * sent as URL-safe Base64; only the server's private key opens it.
     */
    public static String encryptKey(String key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, serverKey());
        return Base64.encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** parseInt with a default for text that is not a number. */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The default keypad: page 0 the digits and operators, laid out for the default five columns,
     * pages 1 and 2 the functions and templates.
     */
    private static final String[][] DEFAULT_KEYS = {
            {"7", "8", "9", "/", "(", "4", "5", "6", "*", ")", "1", "2", "3", "-", "x", "0", ".", "=", "+", "y",
                    "log", "^", "sqrt", "frac", "z", "percent", "{", "}", "[", "]"},
            {"ln", "sin", "cos", "tan", "abs", "arcsin", "arccos", "arctan", "!", "!!", "log2", "log10",
                    "A", "C", "mod", "lcm", "gcd", "π", "e", "i", "°", "′", "″", "∞", "greater", "ge",
                    "less", "le", ":", "ans"},
            {"integ", "uinteg", "diff", "sum", "prod", "lim", "vector", "•", "⨉", "∠", "statistic",
                    "a", "b", "c", "k", "m", "n", "ρ", "θ"}
    };


    /** The default keypad cards, one per key of DEFAULT_KEYS. */
    public static List<CardItem> defaultCards(Context context) {
        List<CardItem> items = new ArrayList<>();
        for (int page = 0; page < DEFAULT_KEYS.length; page++) {
            for (String key : DEFAULT_KEYS[page]) {
                FunctionData data = new FunctionData();
                data.functionId = key;
                data.page = page;
                CardItem item = new CardItem();
                item.algorithmData = data;
                item.type = 227;
                items.add(item);
            }
        }
        return items;
    }

    /** Replaces the variable name from by to where it stands as a name of its own. */
    public static String replaceVariable(String body, String from, String to) {
        return body.replaceAll("(?<![A-Za-z\\\\])" + Pattern.quote(from) + "(?![A-Za-z])", Matcher.quoteReplacement(to));
    }

    /** The descendants of root (root included) that are instances of type, in layout order. */
    public static List<View> findViews(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findViews(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Replaces every from by to, except inside the names in exclusions: ("2pi+spin", "pi", "Pi",
     * {"spin"}) gives "2Pi+spin".
     */
    public static String replaceExcept(String s, String from, String to, Set<String> exclusions) {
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

    /** The index of the bracket closing the one at open. */
    private static int closingBracket(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[' || c == '{' || c == '(') {
                depth++;
            } else if (c == ']' || c == '}' || c == ')') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return text.length() - 1;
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
    public static String twoDigits(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    /** True when a and b differ by eps at most. */
    public static boolean nearlyEqual(double a, double b, double eps) {
        return Math.abs(a - b) <= eps;
    }

    /** replaceExcept for each pair of from.get(i) and to.get(i), in list order. */
    public static String replaceAllExcept(String s, List<String> from, List<String> to, Set<String> exclusions) {
        for (int i = 0; i < from.size(); i++) {
            s = replaceExcept(s, from.get(i), to.get(i), exclusions);
        }
        return s;
    }

    private static boolean isNamePart(char c) {
        return c == '_' || c < 128 && Character.isLetterOrDigit(c);
    }

    /**
     * Types a formula in the editor's text form at the cursor: characters one by one, and each
     * "\name[..]{..}" as its template with the groups typed into its slots in turn.
     */
    public static void typeFormula(Context context, String text) {
        FormulaEditor editor = FormulaEditor.getInstance();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\') {
                int end = i + 1;
                while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
                    end++;
                }
                MathFormula formula = formulaOf(text.substring(i + 1, end));
                if (formula == null) {
                    editor.insertText(context, text.substring(i, end));
                    i = end;
                    continue;
                }
                BaseEquationView view = editor.insertFormula(context, formula, null, false);
                if (view != null) {
                    view.requestEditFocus();
                }
                i = end;
                while (i < text.length() && (text.charAt(i) == '[' || text.charAt(i) == '{')) {
                    int close = closingBracket(text, i);
                    // Each comma-separated part of a group fills one slot; moving the cursor
                    // right then goes on to the next slot, or out after the last one.
                    int start = i + 1;
                    for (int j = start; j <= close; j++) {
                        if (j == close || text.charAt(j) == ',') {
                            typeFormula(context, text.substring(start, j));
                            editor.deleteCurrent();
                            start = j + 1;
                        } else if ("[{(".indexOf(text.charAt(j)) >= 0) {
                            j = closingBracket(text, j);
                        }
                    }
                    i = close + 1;
                }
            } else {
                editor.insertText(context, String.valueOf(c));
                i++;
            }
        }
    }

    /** True when d is neither NaN nor infinite. */
    public static boolean isFinite(double d) {
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }

    /** The label of an angle setting code: 1 degrees, minutes and seconds, 2 decimal degrees. */
    public static String angleLabel(Context context, int code) {
        return context.getResources().getStringArray(R.array.angle_result_labels)[code - 1];
    }

    /** The MD5 digest of the bytes as 32 lower-case hex digits (the downloaded APK's file name). */
    public static String md5Hex(byte[] bytes) {
        return ByteString.of(bytes).md5().hex();
    }

    /** Loads a formula in the editor's text form into the empty editor. */
    public static void loadFormula(Context context, String text) {
        typeFormula(context, text);
    }

    /** The template of a text-form command name, or null for a plain word. */
    private static MathFormula formulaOf(String name) {
        switch (name) {
            case "frac": return MathFormula.Fraction;
            case "sqrt": return MathFormula.Sqrt;
            case "abs": return MathFormula.AbsoluteValue;
            case "power": return MathFormula.Power;
            case "log": return MathFormula.Log;
            case "ln": return MathFormula.Ln;
            case "sin": return MathFormula.Sin;
            case "cos": return MathFormula.Cos;
            case "tan": return MathFormula.Tan;
            case "arcsin": return MathFormula.Arcsin;
            case "arccos": return MathFormula.Arccos;
            case "arctan": return MathFormula.Arctan;
            case "lcm": return MathFormula.Lcm;
            case "gcd": return MathFormula.Gcd;
            case "vector": return MathFormula.Vector;
            case "factorial": return MathFormula.Factorial;
            case "factorial2": return MathFormula.Factorial2;
            case "A": return MathFormula.Permutation;
            case "C": return MathFormula.Combination;
            default: return null;
        }
    }

    /** The colour rich text and its TeX are drawn in where no colour tag says otherwise. */
    public static void setLatexColor(int color) {
        FlexibleRichTextView.latexColor = color;
    }

    /** a compared with b, null before any value. */
    public static int compareNullsFirst(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /** True for a plain decimal number such as "12", "-0.5" or "3.", safe to pass to Double.valueOf. */
    public static boolean isPlainNumber(String s) {
        return s != null && s.matches("-?\\d+(\\.\\d*)?");
    }

    /** Applies the "dark" or "light" theme to every screen (the night resources hold the dark one). */
    public static void applyTheme(String theme) {
        AppCompatDelegate.setDefaultNightMode("dark".equals(theme)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * The keypad cards offered before any saved order: the defaults, then a card
     * (userFunctionCard) for each stored user function that they lack.
     */
    public static List<CardItem> offeredCards(Context context, List<CardItem> defaults) {
        Map<String, CardItem> keys = new HashMap<>();
        for (CardItem item : defaults) {
            keys.put(item.algorithmData.functionId, item);
        }
        new UnmatchedItemCollector((MyApplication) context.getApplicationContext(), keys, defaults).call();
        return defaults;
    }

    /** Copies the bundled asset name into the file dir + name. */
    public static void copyAsset(Context context, String dir, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            copy(in, new File(dir, name));
        }
    }

    /** The app's settings, set up by MyApplication.onCreate. */
    public static Preferences preferences;

    /** A user function's keypad card: its title after "_", on the second page. */
    public static CardItem userFunctionCard(Formula formula) {
        FunctionData data = new FunctionData();
        data.functionId = CalcKeys.prefixUnderscore(formula.title);
        data.userFunc = true;
        data.page = 1;
        CardItem item = new CardItem();
        item.algorithmData = data;
        item.type = 227;
        return item;
    }

    /**
     * The points where the segment p-q crosses the border of box, p lying in region from and q in
     * region to (0 inside, 1 above, 2 below, 3 left, 4 right): the entry point when p lies outside
     * and the exit point when q does; none when the segment misses the box.
     */
    public static Point2D[] clip(BoundingBox box, int from, Point2D p, int to, Point2D q) {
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

    /**
     * Evaluates a formula in postfix order at x. A token with symbol 0 is a number (weight) when
     * active and the variable x when not; any other token applies its operator, written as in
     * CalculatorMethod.toPostfix, to the values before it: [2, x, ×] at 3 gives 6.
     */
    public static double evaluatePostfix(ArrayList<Token> tokens, double x) {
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

    /** Pairs the two lists' items in order, up to the shorter one, and maps each pair. */
    public static List<String> zip(List<String> first, List<String> second, BiFunction<String, String, String> mapper) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < first.size() && i < second.size(); i++) {
            result.add(mapper.apply(first.get(i), second.get(i)));
        }
        return result;
    }

    /** Maps each item of the list. */
    public static List<String> map(List<String> items, Function<String, String> mapper) {
        List<String> result = new ArrayList<>();
        for (String item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    /** Typing an opening bracket also types its closing one, the cursor left between them. */
    public static boolean autoClosesBrackets() {
        return true;
    }

    /** The text of the character just after the cursor, "" where none stands there. */
    public static String nextCharacter() {
        FormulaManager manager = FormulaManager.getInstance();
        Option state = manager.editState;
        if (state == null || state.selectedIndex < 0) {
            return "";
        }
        BaseEquationView formula = TextUtils.isEmpty(state.key) || TextUtils.isEmpty(state.value)
                ? manager.getCurrentPanel() : manager.formulaViews.get(state.key);
        View next = formula == null ? null : FormulaManager.getNextChild(formula, state.value, state.selectedIndex);
        return next instanceof CharacterView ? ((CharacterView) next).getText().toString() : "";
    }
}
