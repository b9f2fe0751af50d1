/*
 * Opens SettingActivity from the drawer, changes settings through list dialogs and toggle buttons,
 * and checks each change where it is read. That means the labels on the settings screen,
 * MyApplication's getters and prefs, CalculatorMethod's angle forms, the keypad layout and the
 * result shown for a typed calculation. The other two tests build SettingActivity directly. One
 * checks that a slow tap restarts the seven-tap count on the title and that the unlock outlasts
 * the activity; the other sets a channel in the app's meta-data and checks which rows are hidden.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.CustomImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.Helpers;

/** The settings screen opened from the drawer, each setting read where the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private MainActivity main;
    /**
     * Set by each test before tap, pick or shown are used.
     */
    private SettingActivity settings;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    /** Opens a row's list and picks the item at that position. */
    private void pick(int row, int position) {
        tap(row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must close after the pick; the assertion below fails if it stays open.
        dialog.getListView().performItemClick(null, position, position);
        idle();
        assertFalse(dialog.isShowing());
    }

    private String shown(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** The forms CalculatorMethod gives an inverse sine's result beside its value. */
    private static List<String> angleForms() {
        List<String> forms = new ArrayList<>();
        // asin(0.6) ≈ 36.8699°; 0.8699° is 52.19′ and 0.19′ is about 11.63″, the
        // degrees-minutes-seconds form checked first.
        CalculatorMethod.calculateWithSymja("ArcSin(0.6)", 0, MyApplication.instance.getTimeout(), forms);
        return forms;
    }

    private static String result(ScienceFragment science, int... keys) throws InterruptedException {
        science.onKeyboardClick(science.getString(R.string.keyboard_clear), false);
        for (int key : keys) {
            // Cursor-right is sent with false like the other control keys; every other key is sent
            // with true.
            science.onKeyboardClick(science.getString(key), key != R.string.keyboard_cursor_right);
        }
        // Polls up to 400 times at 25 ms, about 10 seconds, and returns an empty string if no
        // result appears, so the caller's assertion fails.
        for (int i = 0; i < 400; i++) {
            idle();
            TextView shown = science.resultFlowLayout.findViewById(R.id.tv_result);
            if (shown != null) {
                return shown.getText().toString();
            }
            Thread.sleep(25);
        }
        return "";
    }

    @Test
    public void settingsFromTheDrawerTakeEffectWhereTheyAreRead() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.calculator_sidebar).performClick();
        main.findViewById(R.id.slide_setting).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        ScienceFragment science = main.scienceFragment;
        MyApplication app = MyApplication.instance;
        // Before any change: angles in degrees, minutes and seconds, ten decimal places, the
        // feedback row shown and the about row hidden.
        assertTrue(angleForms().contains("36°52'11.631525039\""));
        assertEquals("10", shown(R.id.decimal_places_text));
        assertEquals(View.VISIBLE, settings.settingFeedback.getVisibility());
        assertEquals(View.GONE, settings.aboutLayout.getVisibility());

        // Item 2 of the decimal-places list is three places.
        pick(R.id.setting_decimal_places, 2);
        assertEquals("3", shown(R.id.decimal_places_text));
        pick(R.id.setting_double_format, 2);
        assertEquals("Scientific", shown(R.id.sel_double_format));
        pick(R.id.setting_angle_result, 1);
        assertEquals("Decimal degrees", shown(R.id.cal_angle_result));
        // Item 0 of the timeout list makes getTimeout return 3.
        pick(R.id.setting_cal_timeout, 0);
        assertEquals(3, app.getTimeout());
        pick(R.id.setting_keyboard_colnum, 2);
        pick(R.id.setting_solve_result, 0);
        // Picking item 0 stores 1 under cal_solveresult; 2 is only the default passed to
        // getIntPref.
        assertEquals(1, app.getIntPref("cal_solveresult", 2));
        tap(R.id.result_wrap_btn);
        tap(R.id.mixed_frac_btn);
        tap(R.id.input_switch_btn);
        tap(R.id.shake_btn);
        tap(R.id.hidefunc_draw_btn);
        assertTrue(app.isHideFuncDraw());

        // seven quick taps on the title show the debug row
        View debugRow = settings.findViewById(R.id.hide_trace_algm_area);
        // The debug row starts hidden and needs seven taps on the title to show.
        assertFalse(debugRow.isShown());
        for (int i = 0; i < 7; i++) {
            tap(R.id.setting_title);
        }
        assertTrue(debugRow.isShown());
        tap(R.id.hide_trace_algm_btn);
        assertTrue(app.isHideTraceAlgm());
        tap(R.id.slide_return);
        assertTrue(settings.isFinishing());

        // results go to the wrapping row, with three decimals in scientific form
        assertEquals(science.rootView.findViewById(R.id.latex_result2), science.resultFlowLayout);
        // With three decimals in scientific form, 1/3 shows as 3.333E-01.
        assertEquals("=3.333E-01", result(science, R.string.keyboard_one, R.string.keyboard_divide, R.string.keyboard_three));
        // a whole number before a fraction makes a mixed fraction: 2½
        assertEquals("=2.5E00", result(science, R.string.keyboard_two, R.string.keyboard_frac, R.string.keyboard_one,
                R.string.keyboard_cursor_right, R.string.keyboard_two));
        // an inverse sine's angle in decimal degrees
        assertTrue(angleForms().contains("3.687E01°"));
        // the keypad's rows hold six keys
        ViewGroup page = (ViewGroup) science.keyboardLayout.recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals(6, Helpers.findViews(page.findViewById(R.id.line_row), CustomImageButton.class).size());
        // closing the drawer hides the keypad's left column and turns vibration off
        main.onDrawerClosed(null);
        assertEquals(View.GONE, science.keyboardLayout.leftLayout.getVisibility());
        assertFalse(science.vibrateOnKey);
    }

    @Test
    public void aSlowTapRestartsTheTitleCountAndTheUnlockLastsForTheRun() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View debugRow = settings.findViewById(R.id.hide_trace_algm_area);
        for (int i = 0; i < 6; i++) {
            tap(R.id.setting_title);
        }
        // Moving the last tap 1000 ms back makes the seventh tap count as slow, so the count
        // starts again at that tap and six more taps are needed.
        settings.lastClickTime -= 1000;
        tap(R.id.setting_title);
        assertFalse(debugRow.isShown());
        for (int i = 0; i < 6; i++) {
            tap(R.id.setting_title);
        }
        assertTrue(debugRow.isShown());
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new activity shows the row at once, so the unlock lasts longer than the activity that
        // received the taps.
        assertTrue(settings.findViewById(R.id.hide_trace_algm_area).isShown());
    }

    @Test
    public void theXiaoduChannelShowsAboutInsteadOfFeedbackAndPraise() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The channel value is written into the app's meta-data before the activity is built,
        // since it is read when the screen is set up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BaiduMobAd_CHANNEL", "xiaodu");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.settingFeedback.getVisibility());
        assertEquals(View.GONE, settings.settingPraise.getVisibility());
        assertEquals(View.GONE, settings.versionMark.getVisibility());
        tap(R.id.about_layout);
        // In this channel the about row starts AboutActivity.
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
