/*
 * Drives the science keypad through ScienceFragment.onKeyboardClick to build an equation or
 * expression, taps a label in the action flow layout, and catches the FunctionSolveActivity intent
 * that the tap starts. Each check then builds that activity from the intent, polls until its
 * loading dialog closes while the local solver server answers, and reads back the result lines as
 * plain text or as TeX source. The setup starts the servers, stores the agreement as shown, builds
 * MainActivity and then turns on plain-text results. Both helpers, type and tap, act on the shared
 * main and science fields set there.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.Helpers;

/**
 * Solving and the symbolic operations as the editor's action labels start them, answered
 * by the local solver server. Answers that need no TeX are shown as plain text (the
 * plain_text_result setting), so the test reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionSolveActivityTest {

    /**
     * Set fresh before each test; type and tap both reach the keypad and action labels through
     * these two.
     */
    private MainActivity main;
    private ScienceFragment science;

    @Before
    public void start() throws Exception {
        // The solver answers come from these local servers, so they must be up before any label is
        // tapped; they are stopped again after each test.
        LocalServers.start();
        // Written before MainActivity is built, so the stored preference is already in place when
        // the main screen starts.
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        science = main.scienceFragment;
        // Set only after the main screen exists, on the application instance that the solver
        // screen reads.
        MyApplication.instance.putBooleanPref("plain_text_result", true);
    }

    @After
    public void stop() {
        LocalServers.stop();
    }

    /** Types the keys into a cleared editor; ">" moves the cursor right, out of a slot, "\n" starts a new line. */
    private void type(String... keys) {
        // Clearing first means each call starts from an empty editor, so leftovers from an earlier
        // expression in the same test never leak in; control keys pass false and typed keys pass
        // true.
        science.onKeyboardClick(main.getString(R.string.keyboard_clear), false);
        for (String key : keys) {
            if (key.equals("\n")) {
                science.onKeyboardClick(main.getString(R.string.keyboard_cursor_enter), false);
            } else if (key.equals(">")) {
                science.onKeyboardClick(main.getString(R.string.keyboard_cursor_right), false);
            } else {
                science.onKeyboardClick(key, true);
            }
        }
        // Runs the posted work so the editor holds every key before a label is tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the action label, e.g. "Solve", and returns the solver screen it starts, or null. */
    private Intent tap(int label) {
        // Every TextView in the action layout whose text equals the label is clicked; if none
        // matches, nothing is clicked and no solver intent is found below.
        for (View view : Helpers.findViews(science.actionFlowLayout, TextView.class)) {
            if (((TextView) view).getText().toString().equals(main.getString(label))) {
                view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the main screen's own first start asks for permissions too
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
            // getNextStartedActivity removes each intent it returns, so the loop drains the queue,
            // drops intents for other screens and stops at the first solver screen.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(FunctionSolveActivity.class.getName())) {
                return started;
            }
        }
        // Null means the tap started no solver screen, as when the app refuses the input or finds
        // no network.
        return null;
    }

    private static void awaitAnswer(FunctionSolveActivity solve) throws InterruptedException {
        // Polls at most 1200 times at 25 ms, about 30 seconds, and stops as soon as the dialog
        // hides; a timeout is not reported here, so the next assertion fails instead.
        for (int i = 0; i < 1200 && solve.loadingDialog.isShowing(); i++) {
            Thread.sleep(25);
            // The sleep gives the server's reply time to arrive; idling then handles whatever it
            // posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static FunctionSolveActivity open(Intent intent) throws InterruptedException {
        // setup runs create, start and resume, and that is where the screen sends its request.
        FunctionSolveActivity solve = Robolectric.buildActivity(FunctionSolveActivity.class, intent).setup().get();
        awaitAnswer(solve);
        return solve;
    }

    /** The lines of the results: plain text, or the TeX source of a line shown as math. */
    private static List<String> results(FunctionSolveActivity solve) throws ReflectiveOperationException {
        LinearLayout results = solve.findViewById(R.id.function_linear);
        // FlexibleRichTextView keeps its TeX source in the private field "text", read here by
        // reflection.
        Field tex = FlexibleRichTextView.class.getDeclaredField("text");
        tex.setAccessible(true);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            // Children that are neither kind are skipped, and the order of lines is kept as laid
            // out.
            if (results.getChildAt(i) instanceof TextView) {
                lines.add(((TextView) results.getChildAt(i)).getText().toString());
            } else if (results.getChildAt(i) instanceof FlexibleRichTextView) {
                lines.add((String) tex.get(results.getChildAt(i)));
            }
        }
        return lines;
    }

    @Test
    public void solvesAnEquationAndTheSwitchResendsForDecimals() throws Exception {
        // ">" leaves the exponent slot, so this reads x²−5x+6=0, whose roots 2 and 3 come back as
        // plain text with a separator line between them.
        type("x", "^", "2", ">", "-", "5", "x", "+", "6", "=", "0");
        FunctionSolveActivity solve = open(tap(R.string.solve));
        assertEquals(Arrays.asList("x=2", "或者", "x=3"), results(solve));

        type("x", "^", "2", ">", "=", "2");
        solve = open(tap(R.string.solve));
        // ±√2 cannot be written as plain text, so both answers are TeX lines.
        assertEquals(Arrays.asList("$${x=- \\sqrt{2}}$$", "或者", "$${x=\\sqrt{2}}$$"), results(solve));
        // The switch resends the request; each TeX line is then followed by its decimal, √2 ≈
        // 1.4142135624 to ten places.
        solve.findViewById(R.id.img_switch).performClick();
        awaitAnswer(solve);
        assertEquals(Arrays.asList("$${x=- \\sqrt{2}}$$", "x=-1.4142135624", "或者", "$${x=\\sqrt{2}}$$", "x=1.4142135624"),
                results(solve));

        // a contradiction has no solution
        type("x", "^", "2", ">", "+", "1", "=", "x", "^", "2");
        TextView message = open(tap(R.string.solve)).findViewById(R.id.equation_solve);
        // The message is the tapped label's text followed by the fixed no-solution text.
        assertEquals(main.getString(R.string.solve) + "无解，请检查输入是否正确", message.getText().toString());
        // an identity holds for every real x
        type("x", "+", "1", "=", "x", "+", "1");
        assertEquals(Arrays.asList("$${x=\\mathbb{R}}$$"), results(open(tap(R.string.solve))));

        // "\n" puts x−y=1 on a second line; the group solve of x+y=5 and x−y=1 gives x=3 and y=2.
        type("x", "+", "y", "=", "5", "\n", "x", "-", "y", "=", "1");
        assertEquals(Arrays.asList("x=3", "y=2"), results(open(tap(R.string.solve_group))));
    }

    @Test
    public void factorExpandIntegralDerivativeAndLimitAreWorkedOutByTheServer() throws Exception {
        // x²−9 = (x−3)(x+3); the server writes each factor with the constant first.
        type("x", "^", "2", ">", "-", "9");
        assertEquals(Arrays.asList("$${= \\left( -3 + x\\right)  \\cdot \\left( 3 + x\\right)}$$"),
                results(open(tap(R.string.edit_polynomial_decomposition))));
        // Each "(" opens a bracket slot and ">" leaves it, so this reads (x+1)(x−2) = x²−x−2.
        type("(", "x", "+", "1", ">", "(", "x", "-", "2", ">");
        assertEquals(Arrays.asList("$${= -2 - x + {x}^{2}}$$"), results(open(tap(R.string.edit_polynomial_open))));
        // The first slot filled is the upper bound: ∫ from 0 to 1 of x² is 1/3, shown exactly and
        // then as a decimal line.
        type("integ", "1", ">", "0", ">", "x", "^", "2");
        assertEquals(Arrays.asList("$${= \\frac{1}{3}}$$", "= 0.3333333333"), results(open(tap(R.string.definite_integral))));
        // The derivative of x³ is 3x², started by the calculate_result label like the limit below.
        type("diff", "x", "^", "3");
        assertEquals(Arrays.asList("$${= 3 \\cdot {x}^{2}}$$"), results(open(tap(R.string.calculate_result))));
        // the editor keeps x, y and z out of a limit's variable
        type("lim", "n", ">", "2", ">", "n", "^", "2", ">", "+", "n");
        // n→2 of n²+n is 4+2 = 6, a plain number, so no TeX line is used.
        assertEquals(Arrays.asList("= 6"), results(open(tap(R.string.calculate_result))));
    }

    @Test
    public void anInequalityShowsItsRangesAndOneWithoutSolutionSaysSo() throws Exception {
        // x²−5x+6 > 0 holds outside the roots 2 and 3, so two ranges come back joined by the
        // separator line.
        type("x", "^", "2", ">", "-", "5", "x", "+", "6", "greater", "0");
        assertEquals(Arrays.asList("x<2", "或者", "x>3"), results(open(tap(R.string.solve_inequality))));

        // x² < 0 has no real solution, so the screen shows a message instead of result lines.
        type("x", "^", "2", ">", "less", "0");
        TextView message = open(tap(R.string.solve_inequality)).findViewById(R.id.equation_solve);
        assertEquals(main.getString(R.string.solve_inequality) + "无解，请检查输入是否正确", message.getText().toString());
        // The no-solution message is drawn in red.
        assertEquals(Color.RED, message.getCurrentTextColor());
    }

    @Test
    public void modIsRefusedAndSolvingNeedsANetwork() {
        // An input with mod starts no solver screen; tap returns null and a warning toast is
        // shown.
        type("x", "mod", "3", "=", "1");
        assertNull(tap(R.string.solve));
        assertEquals(main.getString(R.string.solve_not_support_warning), ShadowToast.getTextOfLatestToast());

        // With no active network info the app sees no connection, so even x=1 is refused with a
        // toast.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type("x", "=", "1");
        assertNull(tap(R.string.solve));
        assertEquals("网络无连接，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
