/*
 * Opens the date tools from the main screen's drawer and checks each of the four pages of
 * DateActivity's pager: the interval between two dates, solar-to-lunar conversion both ways,
 * adding days to a date, and a world clock for a city found through UniversalSearchActivity. Dates
 * are entered through the picker dialogs by setting their wheel positions directly and pressing
 * the positive button. click idles the main looper after every tap, so the dialog or text that the
 * tap posts exists before the next step. Expected texts are compared exactly as the app formats
 * them.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.calendar.picker.DateTimePickerDialog;
import app.calendar.picker.LunarDatePickerDialog;
import app.ui.adapter.DatePagerAdapter;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateActivityTest {

    /**
     * Idles after the tap, so dialogs and results posted by the click are in place when the caller
     * reads them.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date row, sets the time picker's wheels and confirms. */
    private static void pickDateTime(View row, int year, int month, int day, int hour) {
        click(row);
        DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        // Wheel positions are indexes: years count from 1901, and months and days from 1, so
        // 2024-03-01 is year 123, month 2, day 0. The hour is used directly as its index, and
        // minutes are set to 0.
        dialog.yearWheel.setCurrentItem(year - 1901);
        dialog.monthWheel.setCurrentItem(month - 1);
        dialog.dayWheel.setCurrentItem(day - 1);
        dialog.hourWheel.setCurrentItem(hour);
        dialog.minuteWheel.setCurrentItem(0);
        click(dialog.findViewById(R.id.positive_button));
    }

    @Test
    public void dateToolsFromTheDrawer() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.calculator_sidebar));
        click(main.findViewById(R.id.date_conversion));
        // The drawer item starts DateActivity for a result, and that intent is used to build the
        // activity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<DateActivity> controller = Robolectric.buildActivity(DateActivity.class, intent).setup();
        DateActivity activity = controller.get();
        // The adapter's fragments list holds the four pages in pager order.
        DatePagerAdapter pages = (DatePagerAdapter) activity.viewPager.getAdapter();

        // Interval: 2024-01-01 to 2024-03-01, then the end before the start.
        DateViewPagerFragment interval = pages.fragments.get(0);
        pickDateTime(interval.getView().findViewById(R.id.linearLayout_beginTime), 2024, 1, 1, 0);
        pickDateTime(interval.getView().findViewById(R.id.linear_end_time), 2024, 3, 1, 0);
        // 2024 is a leap year, so January 1 to March 1 is 31 + 29 = 60 days, or two whole months.
        assertEquals("60天", interval.dateTvDay.getText().toString());
        assertEquals("0年2月0天", interval.dateTvYear.getText().toString());
        pickDateTime(interval.getView().findViewById(R.id.linearLayout_beginTime), 2024, 3, 1, 0);
        pickDateTime(interval.getView().findViewById(R.id.linear_end_time), 2024, 1, 1, 0);
        // Swapping the dates gives the negative count, -60.
        assertEquals("-60天", interval.dateTvDay.getText().toString());
        // Day 31 stays within February when the month wheel moves there after the day.
        click(interval.getView().findViewById(R.id.linearLayout_beginTime));
        DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.yearWheel.setCurrentItem(2023 - 1901);
        dialog.monthWheel.setCurrentItem(0);
        // Day index 30 is day 31, picked while the month is still January.
        dialog.dayWheel.setCurrentItem(30);
        // Moving the month to February afterwards clamps the day to the last day of February 2023,
        // the 28th.
        dialog.monthWheel.setCurrentItem(1);
        click(dialog.findViewById(R.id.positive_button));
        assertEquals("2023年2月28日 时间 00:00", interval.dateTvBeginTime.getText().toString());

        // Solar 2024-02-10 to lunar, then the lunar date back to solar.
        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        DateViewPagerFragment lunar = pages.fragments.get(1);
        View beginRow = lunar.getView().findViewById(R.id.linearLayout_beginTime);
        click(beginRow);
        LunarDatePickerDialog picker = (LunarDatePickerDialog) ShadowDialog.getLatestDialog();
        // The lunar picker's wheels use the same indexes: the year counts from 1901, month index 1
        // is February, and day index 9 is the 10th.
        picker.yearWheel.setCurrentItem(2024 - 1901);
        picker.monthWheel.setCurrentItem(1);
        picker.dayWheel.setCurrentItem(9);
        click(picker.findViewById(R.id.positive_button));
        assertEquals("公历 2024年02月10日", lunar.dateTvBeginTime.getText().toString());
        assertEquals("农历 甲辰年正月初一", lunar.dateTvEndTime.getText().toString());
        click(beginRow);
        picker = (LunarDatePickerDialog) ShadowDialog.getLatestDialog();
        // Switches the picker to lunar input; day index 14 is the 15th day of the month, whose
        // solar date is expected to be 2024-02-24.
        click(picker.findViewById(R.id.lunar_select_layout));
        picker.dayWheel.setCurrentItem(14);
        click(picker.findViewById(R.id.positive_button));
        assertEquals("农历 甲辰年正月十五", lunar.dateTvBeginTime.getText().toString());
        assertEquals("公历 2024年02月24日", lunar.dateTvEndTime.getText().toString());

        // Date calculation: 2024-01-31 09:00 plus 30 days.
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        DateViewPagerFragment calc = pages.fragments.get(2);
        pickDateTime(calc.getView().findViewById(R.id.linearLayout_beginTime), 2024, 1, 31, 9);
        // 2024-01-31 plus 30 days is one day to February 1, then the 29 days of leap-year February
        // to March 1, keeping the 09:00 time.
        calc.dateEtInput.setText("30");
        click(calc.getView().findViewById(R.id.btn_calculation_result));
        assertEquals("2024年03月01日  周五  09:00", calc.tvShowCalculationResult.getText().toString());
        calc.dateEtInput.setText("-1234567890"); // an amount past an int is cut to the field's nine characters
        click(calc.getView().findViewById(R.id.btn_calculation_result));
        assertEquals("-12345678", calc.dateEtInput.getText().toString());

        // World time: add Tokyo through the city search.
        activity.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        DateViewPagerFragment world = pages.fragments.get(3);
        // The country row opens the city search for a result.
        click(world.getView().findViewById(R.id.linearLayout_country));
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        UniversalSearchActivity searchActivity = Robolectric.buildActivity(UniversalSearchActivity.class, search).setup().get();
        ((TextView) searchActivity.findViewById(R.id.universal_search_input)).setText("东京");
        ListView results = searchActivity.findViewById(R.id.universal_search_result);
        // Picks the first match, which finishes the search screen with the chosen city as its
        // result.
        results.performItemClick(null, 0, 0);
        assertTrue(searchActivity.isFinishing());
        // The result is passed back by hand, as for every for-result start under Robolectric.
        shadowOf(activity).receiveResult(search, shadowOf(searchActivity).getResultCode(), shadowOf(searchActivity).getResultIntent());
        assertEquals("东京", world.tvOtherCountry.getText().toString());
        // The city's time fills in asynchronously, so the loop polls for up to 100 rounds of 50
        // ms, about five seconds.
        for (int i = 0; i < 100 && world.dateTvStandardTime.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SimpleDateFormat tokyo = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        tokyo.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // The shown text is parsed as Tokyo time and must lie within ten seconds of the real
        // clock.
        long shown = tokyo.parse(world.dateTvStandardTime.getText().toString()).getTime();
        assertTrue(Math.abs(shown - System.currentTimeMillis()) < 10000);
        // Takes the activity through the rest of its lifecycle at the end of the test.
        controller.pause().stop().destroy();
    }
}
