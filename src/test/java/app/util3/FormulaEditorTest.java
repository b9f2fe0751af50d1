/*
 * Each test starts a fresh main activity with the agreement notice turned off. It then drives the
 * formula editor through the science fragment's key handler. Results are read as the text form
 * from the FormulaManager singleton, and its editState shows whether a template is selected. The
 * text form writes a template's first slot in brackets and its second in braces, and ";" separates
 * lines.
 */
package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.Helpers;

/**
 * The structured editor on the main screen, driven by ScienceFragment's keys: keys insert
 * characters and templates at the cursor, the cursor keys move through the slots, delete removes,
 * and the text form is what the calculation receives.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaEditorTest {

    private MainActivity main;
    private FormulaManager manager;

    @Before
    public void setUp() {
        // The notice setting is stored before the activity is built, so the activity reads it
        // during startup.
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The singleton is fetched after the activity is set up, and that activity's fragment is
        // what feeds it.
        manager = FormulaManager.getInstance();
    }

    /** Types keys; the cursor keys and delete go in as the keypad sends them. */
    private void keys(int... keys) {
        for (int key : keys) {
            // The second argument is false for left, right, delete and enter, and true for every
            // other key.
            boolean typed = key != R.string.keyboard_cursor_left && key != R.string.keyboard_cursor_right
                    && key != R.string.keyboard_delete && key != R.string.keyboard_cursor_enter;
            main.scienceFragment.onKeyboardClick(main.getString(key), typed);
        }
    }

    private String text() {
        return manager.getFormulaResult().tag;
    }

    @Test
    public void keysBuildTheTextFormThroughSlotsAndCursorMoves() {
        int right = R.string.keyboard_cursor_right;
        // Typing: 1, +, a fraction with 2 over 3, then ×. Next comes a power whose first slot
        // holds 2 and whose second holds a root with index 2. The root's radicand receives 9 and
        // 8, and delete then removes the 8.
        keys(R.string.keyboard_one, R.string.keyboard_plus, R.string.keyboard_frac, R.string.keyboard_two,
                right,                                   // numerator to denominator
                R.string.keyboard_three, right,          // out of the fraction
                R.string.keyboard_multiply, R.string.keyboard_power, R.string.keyboard_two,
                right,                                   // base to exponent
                R.string.keyboard_sqrt, R.string.keyboard_two,
                right,                                   // root index to radicand
                R.string.keyboard_nine, R.string.keyboard_eight, R.string.keyboard_delete);
        assertEquals("1+\\frac[2]{3}×\\power[2]{\\sqrt[2]{9}}", text());
        // out of the root, out of the power; cursor left enters the power at its deepest end
        keys(right, right, R.string.keyboard_cursor_left, R.string.keyboard_five);
        assertEquals("1+\\frac[2]{3}×\\power[2]{\\sqrt[2]{95}}", text());

        // Idling lets layout run, so the fraction's slot views have sizes and window positions.
        // The numerator's bottom must lie at or above the denominator's top.
        shadowOf(Looper.getMainLooper()).idle();
        View numerator = main.findViewById(R.id.fraction_up_root);
        View denominator = main.findViewById(R.id.fraction_down_root);
        int[] up = new int[2];
        int[] down = new int[2];
        numerator.getLocationInWindow(up);
        denominator.getLocationInWindow(down);
        assertTrue(numerator.getWidth() > 0 && denominator.getHeight() > 0);
        assertTrue(up[1] + numerator.getHeight() <= down[1]);
    }

    @Test
    public void enterInAFractionsLastSlotStartsTheNextLine() {
        keys(R.string.keyboard_frac, R.string.keyboard_one, R.string.keyboard_cursor_right, R.string.keyboard_two,
                R.string.keyboard_cursor_enter, R.string.keyboard_three);
        assertEquals("\\frac[1]{2};3", text());
    }

    @Test
    public void aTemplateTakesTheTermOnItsLeftAndAnEmptySlotStopsTheText() {
        // The fraction takes "12" as its numerator. While its denominator is empty, the text form
        // is the null-function string.
        keys(R.string.keyboard_one, R.string.keyboard_two, R.string.keyboard_frac);
        assertEquals(main.getString(R.string.formula_function_null), text());
        keys(R.string.keyboard_four);
        assertEquals("\\frac[12]{4}", text());
    }

    @Test
    public void deleteSelectsATemplateFirstAndRemovesItNext() {
        int right = R.string.keyboard_cursor_right;
        keys(R.string.keyboard_seven, R.string.keyboard_minus, R.string.keyboard_sqrt, R.string.keyboard_three, right,
                R.string.keyboard_eight, right, right, R.string.keyboard_delete);
        assertTrue(manager.editState.selected);
        assertEquals("7-\\sqrt[3]{8}", text());
        keys(R.string.keyboard_delete);
        assertEquals("7-", text());
    }

    @Test
    public void typedTextFormIsReadBackIntoTemplates() {
        // The text form is parsed back into templates and printed again unchanged, including a
        // root nested in a numerator and a vector.
        Helpers.typeFormula(main, "2+\\frac[\\sqrt[3]{8}]{5}×\\vector{1,2,3}");
        assertEquals("2+\\frac[\\sqrt[3]{8}]{5}×\\vector{1,2,3}", text());
    }
}
