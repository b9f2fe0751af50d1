package a.b.k;

import android.content.Context;

import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;

import ru.noties.jlatexmath.JLatexMathAndroid;

/**
 * The app's merged bag of static helpers (members in alphabetical order of their names). A member
 * that is a library call hands on to that library.
 */
public class r {

    /** Sets up the TeX renderer: jlatexmath reads its fonts from the app's assets. */
    public static void Z1(Context context) {
        JLatexMathAndroid.init(context);
    }

    /** True for null or "". */
    public static boolean c2(String s) {
        return s == null || s.length() == 0;
    }

    /** The colour rich text and its TeX are drawn in where no colour tag says otherwise. */
    public static void m3(int color) {
        FlexibleRichTextView.latexColor = color;
    }

    /** True for null or "". */
    public static boolean n2(String s) {
        return s == null || s.length() == 0;
    }
}
