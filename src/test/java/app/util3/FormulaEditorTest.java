package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.calendar.model.ViewState;
import app.latex.view.BaseEquationView;
import app.latex.view.EditViewContainer;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.util.MathFormula;
import com.zalridor.practice.supercalculatorjava.widget.EditView;
import com.zalridor.practice.supercalculatorjava.widget.MarkImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The structured editor as ScienceFragment drives it: keys insert characters and templates at the
 * cursor, the cursor keys move through the slots, delete removes, and the text form is what the
 * calculation receives.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaEditorTest {

    private Activity activity;
    private FormulaEditor editor;
    private FormulaManager manager;
    private LinearLayout screen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The editor row, its scroll view and the line marker, joined as ScienceFragment joins them.
        EditView editView = new EditView(activity, (android.util.AttributeSet) null);
        HorizontalScrollView scrollView = new HorizontalScrollView(activity);
        LinearLayout row = new LinearLayout(activity);
        MarkImageView marker = new MarkImageView(activity, null);
        marker.setId(R.id.group_marker);
        row.addView(marker);
        LinearLayout group = new LinearLayout(activity);
        group.addView(editView);
        row.addView(group);
        scrollView.addView(row);
        screen = new LinearLayout(activity);
        screen.addView(scrollView);
        activity.setContentView(screen);
        EditViewContainer container = EditViewContainer.getInstance();
        container.lastFormulaView = editView;
        container.context = activity.getApplicationContext();
        container.scrollView = scrollView;
        container.container = group;
        manager = FormulaManager.getInstance();
        manager.editState = null;
        manager.formulaViews.clear();
        manager.showFormulaAt(0);
        ScienceFragment.appContext = activity;
        editor = FormulaEditor.getInstance();
    }

    private BaseEquationView template(MathFormula formula) {
        BaseEquationView view = editor.insertFormula(activity, formula, null, true);
        view.requestEditFocus();
        return view;
    }

    private void type(String text) {
        editor.insertText(activity, text);
    }

    private String text() {
        return manager.getFormulaResult().tag;
    }

    @Test
    public void keysBuildTheTextFormThroughSlotsAndCursorMoves() {
        type("1");
        type("+");
        BaseEquationView fraction = template(MathFormula.Fraction);
        type("2");
        editor.deleteCurrent();                  // cursor right: numerator to denominator
        type("3");
        editor.deleteCurrent();                  // out of the fraction
        type("×");
        template(MathFormula.Power);
        type("2");
        editor.deleteCurrent();                  // base to exponent
        template(MathFormula.Sqrt);
        type("2");
        editor.deleteCurrent();                  // root index to radicand
        type("9");
        type("8");
        editor.deleteBackward();                 // delete removes the 8
        assertEquals("1+\\frac[2]{3}×\\power[2]{\\sqrt[2]{9}}", text());
        editor.deleteCurrent();
        editor.deleteCurrent();                  // out of the root, out of the power
        manager.deleteFormula();                 // cursor left enters the power at its deepest end
        type("5");
        assertEquals("1+\\frac[2]{3}×\\power[2]{\\sqrt[2]{95}}", text());

        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        screen.measure(width, width);
        screen.layout(0, 0, 1080, 1080);
        View numerator = fraction.findViewById(R.id.fraction_up_root);
        View denominator = fraction.findViewById(R.id.fraction_down_root);
        int[] up = new int[2];
        int[] down = new int[2];
        numerator.getLocationInWindow(up);
        denominator.getLocationInWindow(down);
        assertTrue(numerator.getWidth() > 0 && denominator.getHeight() > 0);
        assertTrue(up[1] + numerator.getHeight() <= down[1]);
    }

    @Test
    public void aTemplateTakesTheTermOnItsLeftAndAnEmptySlotStopsTheText() {
        type("1");
        type("2");
        template(MathFormula.Fraction);
        ViewState unfinished = manager.getFormulaResult();
        assertEquals(activity.getString(R.string.formula_function_null), unfinished.tag);
        type("4");
        assertEquals("\\frac[12]{4}", text());
    }

    @Test
    public void deleteSelectsATemplateFirstAndRemovesItNext() {
        type("7");
        type("-");
        template(MathFormula.Sqrt);
        type("3");
        editor.deleteCurrent();
        type("8");
        editor.deleteCurrent();
        editor.deleteCurrent();
        editor.deleteBackward();
        assertTrue(manager.editState.selected);
        assertEquals("7-\\sqrt[3]{8}", text());
        editor.deleteBackward();
        assertEquals("7-", text());
    }

    @Test
    public void typedTextFormIsReadBackIntoTemplates() {
        a.b.k.r.e4(activity, "2+\\frac[\\sqrt[3]{8}]{5}×\\vector{1,2,3}");
        assertEquals("2+\\frac[\\sqrt[3]{8}]{5}×\\vector{1,2,3}", text());
    }
}
