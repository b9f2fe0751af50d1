/*
 * Tests three parts of the conversion screen under Robolectric. A temperature formatter is called
 * directly on a new fragment. The length page and the number-base page are driven through their
 * keypads. The page helper starts the conversion activity and moves its pager to a tab. It drains
 * the main looper, then asks the activity's adapter for that tab's page, which each test casts to
 * the fragment type it expects there.
 */
package app.calc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.activity.UnitConversionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterFragmentTest {

    /**
     * The tab number picks both the pager position and the page object returned, so a test's cast
     * must match the page the adapter puts at that index.
     */
    private static Object page(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitConversionActivity.class);
        UnitConversionActivity activity = Robolectric.buildActivity(UnitConversionActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab);
        // idle() runs the main-thread work that selecting a tab queued before the page is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.pagerAdapter.instantiateItem(pager, tab);
    }

    @Test
    public void temperatureGoesThroughKelvinFromEveryScale() {
        // The fragment is never attached, so these checks expect formatTemperature to need no
        // views.
        UnitConverterFragment page = new UnitConverterFragment();
        // indexes: 0 Celsius, 1 Fahrenheit, 2 Rankine, 3 kelvin, 4 Reaumur
        assertEquals("80", page.formatTemperature(100, 0, 4));
        assertEquals("-40", page.formatTemperature(-40, 1, 0));
        // Rankine to Celsius is (491.67 − 491.67) × 5/9 = 0, and kelvin to Rankine is 373.15 × 9/5
        // = 671.67.
        assertEquals("0", page.formatTemperature(491.67, 2, 0));
        assertEquals("671.67", page.formatTemperature(373.15, 3, 2));
        // Réaumur to Fahrenheit is 80 × 9/4 + 32 = 212, and index 5 lies past the five scales, so
        // it yields an empty string.
        assertEquals("212", page.formatTemperature(80, 4, 1));
        assertEquals("", page.formatTemperature(1, 5, 0));
    }

    @Test
    public void unitKeypadKeepsOnePointNineDecimalsAndEighteenCharacters() {
        // Tab 0 is the length page, which the test expects to convert km to m.
        UnitConverterFragment length = (UnitConverterFragment) page(0);
        // The leading "." gives "0." and the second "." is ignored. The digits 5 and 1 to 8 fill
        // nine decimals, so "9" and "00" are refused.
        for (String key : new String[]{".", "5", ".", "1", "2", "3", "4", "5", "6", "7", "8", "9", "00"}) {
            length.onKeyPressed(key);
        }
        assertEquals("0.512345678", length.inputText.getText().toString());
        // 0.512345678 km × 1000 is 512.345678 m.
        assertEquals("512.345678", length.resultText.getText().toString()); // km -> m

        for (String key : new String[]{"c", "5", "+/-", "del"}) length.onKeyPressed(key);
        assertEquals("", length.inputText.getText().toString());

        length.onKeyPressed("1");
        // "1" plus nine "00" keys would be 19 characters, but the field stops at 18, so the final
        // "1" is also refused.
        for (int i = 0; i < 9; i++) length.onKeyPressed("00");
        length.onKeyPressed("1");
        assertEquals("100000000000000000", length.inputText.getText().toString());
        // 1e17 km is 1e20 m, which is expected in scientific form.
        assertEquals("1E+20", length.resultText.getText().toString());
    }

    @Test
    public void baseKeypadDropsALeadingZeroAndStopsAtTheUnitsDigits() {
        // Tab 14 is the base page. A leading "0" leaves the field empty, the fifteenth "9" is
        // refused at 14 digits, and the result is the binary form.
        ConverterKeypadFragment bases = (ConverterKeypadFragment) page(14);
        bases.onKeyPressed("0");
        assertEquals("", bases.inputField.getText().toString());
        for (int i = 0; i < 15; i++) bases.onKeyPressed("9");
        assertEquals("99999999999999", bases.inputField.getText().toString()); // 14 decimal digits
        assertEquals(Long.toBinaryString(99999999999999L), bases.resultText.getText().toString());
        bases.onKeyPressed("del");
        assertEquals("9999999999999", bases.inputField.getText().toString());
    }
}
