/*
 * Opens the unit conversion screen through the main activity's drawer and exercises its category
 * pages with real touch input. startFromTheDrawer captures the intent that the drawer item passes
 * to startActivityForResult and builds the screen from it. It keeps the controller, so a test can
 * recreate the screen. open switches tabs and returns the page fragment, tap sends a down and up
 * touch pair, and pick chooses a unit from the picker dialog. assertInside and assertWhole check
 * where the value text is drawn.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.calc.ui.ConverterKeypadFragment;
import app.calc.ui.UnitConverterFragment;
import app.calendar.model.Labels;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a long value wraps
public class UnitConversionActivityTest {

    private ActivityController<UnitConversionActivity> controller;
    private UnitConversionActivity activity;

    @Before
    public void startFromTheDrawer() {
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is opened and the looper drained first, so the conversion item is laid out
        // and clickable.
        main.findViewById(R.id.calculator_sidebar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.slide_conversion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer item starts the screen for a result, so the intent is taken from the
        // for-result queue rather than the plain started-activity queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Kept as a controller rather than only the activity so aRecreatedScreenKeepsItsCategory
        // can call recreate on it.
        controller = Robolectric.buildActivity(UnitConversionActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Taps the tab of a category and returns its page. */
    private Fragment open(int tab) {
        // Clicks the tab's view inside the strip's container, then drains the looper so the pager
        // switch finishes before getCurrentItem is checked; the adapter is then asked for the
        // fragment at that position.
        activity.tabLayout.tabsContainer.getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(tab, pager.getCurrentItem());
        return (Fragment) activity.pagerAdapter.instantiateItem(pager, tab);
    }

    /** A finger tap: a key that the keypad disabled takes no click. */
    private void tap(View root, int id) {
        View key = root.findViewById(id);
        // Both events share the down time t, and the up comes 10 ms later at the same point (1,
        // 1), so the view sees one short press inside its bounds.
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(View root, int unitView, int position) {
        root.findViewById(unitView).performClick();
        // The unit view's click shows a list dialog; the latest dialog is taken to be that
        // AlertDialog, and its row at position is clicked as a tap would.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void typedValuesConvertInSeveralCategories() {
        View length = open(0).getView();
        tap(length, R.id.num_1);
        assertEquals("1000", text(length, R.id.result_text)); // 1 km = 1000 m
        pick(length, R.id.input_unit, 10); // 1 mile: the list's metre row shows 1609.344 inside the row
        RecyclerView list = length.findViewById(R.id.recycler_view);
        // Rows are read by child index: child 1 is expected to be the metre row and child 0 the
        // kilometre row.
        TextView metres = list.getChildAt(1).findViewById(R.id.output);
        assertEquals("1609.344", metres.getText().toString());
        assertInside(metres);
        pick(length, R.id.input_unit, 22); // 1 light year: a long value wraps in its row and shows whole
        TextView kilometres = list.getChildAt(0).findViewById(R.id.output);
        // One light year is 9.46073047258e12 km, thirteen digits printed in full.
        assertEquals("9460730472580", kilometres.getText().toString());
        assertWhole(kilometres);

        // Each typed digit is appended: 1, 0, 0 gives 100, and 100 * 9/5 + 32 = 212.
        View temperature = open(4).getView();
        tap(temperature, R.id.num_1);
        tap(temperature, R.id.num_0);
        tap(temperature, R.id.num_0);
        assertEquals("212", text(temperature, R.id.result_text)); // 100 degC = 212 degF

        View mass = open(3).getView();
        tap(mass, R.id.num_1);
        pick(mass, R.id.output_unit_up, 8);
        assertTrue(text(mass, R.id.result_text).startsWith("2.20462")); // 1 kg in lb
        // swapping the units keeps the typed value: 1 lb = 0.45359237 kg
        tap(mass, R.id.switch_btn);
        assertEquals("1", text(mass, R.id.input));
        assertEquals("0.45359237", text(mass, R.id.result_text));
        // After the swap, the input unit label is expected to read unit_4_9, the pound unit that
        // was the output before.
        assertEquals(activity.getString(R.string.unit_4_9), text(mass, R.id.input_unit));

        // Tab 14 is cast to ConverterKeypadFragment, the number-base page, so its items and
        // unitNames can be read.
        ConverterKeypadFragment bases = (ConverterKeypadFragment) open(14);
        View root = bases.getView();
        tap(root, R.id.num_2);
        tap(root, R.id.num_5);
        tap(root, R.id.num_5);
        // 255 = 128 + 64 + 32 + 16 + 8 + 4 + 2 + 1, so all eight bits are set.
        assertEquals("11111111", text(root, R.id.result_text)); // 255 decimal in binary
        assertInside(root.findViewById(R.id.result_text));
        // The row for unit 3 shows FF, that is 15*16 + 15 = 255, so unit 3 is the hexadecimal
        // entry that pick selects below.
        assertEquals("FF", hintFor(bases, 3));
        tap(root, R.id.num_a); // a hex digit is refused while the input is decimal
        assertEquals("255", text(root, R.id.input));

        pick(root, R.id.input_unit, 3); // hexadecimal input: A-F now work
        tap(root, R.id.num_f);
        tap(root, R.id.num_f);
        // Typing F, F in hexadecimal gives 255 again, so the binary result is unchanged and the
        // row for unit 0, decimal, now hints 255.
        assertEquals("11111111", text(root, R.id.result_text));
        assertEquals("255", hintFor(bases, 0));
    }

    @Test
    public void aRecreatedScreenKeepsItsCategory() {
        controller.recreate(); // as a rotation does
        // recreate replaces the activity instance, so the field is refreshed from the controller
        // before open uses it.
        activity = controller.get();
        View length = open(0).getView();
        tap(length, R.id.num_1);
        assertEquals("1000", text(length, R.id.result_text));
    }

    /** The text is drawn within its view, not scrolled out of sight. */
    private static void assertInside(TextView view) {
        // Left edge of the first line in view coordinates: the line's offset plus the left padding
        // minus the horizontal scroll. A value below zero or at the width means the text was
        // scrolled or pushed out of sight.
        float left = view.getLayout().getLineLeft(0) + view.getTotalPaddingLeft() - view.getScrollX();
        assertTrue(view.getText() + " drawn at " + left, left >= 0 && left < view.getWidth());
    }

    /** Every character is laid out, and every line fits in the view's height. */
    private static void assertWhole(TextView view) {
        Layout layout = view.getLayout();
        // The last line must end at the text length, so no character was cut off, and the layout
        // height must fit within the view's height less its top and bottom padding.
        assertEquals(view.getText().length(), layout.getLineEnd(layout.getLineCount() - 1));
        assertTrue(layout.getHeight() <= view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom());
    }

    private static String hintFor(ConverterKeypadFragment page, int unit) {
        // Finds the row whose unit equals unitNames[unit] and returns its hint; an index with no
        // such row fails the test.
        for (Labels item : page.items) {
            if (item.unit.equals(page.unitNames[unit])) return item.hint;
        }
        throw new AssertionError("no row for unit " + unit);
    }
}
