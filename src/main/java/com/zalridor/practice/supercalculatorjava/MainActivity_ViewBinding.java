/*
 * Wires MainActivity to the views of its layout. The constructor looks up each id in source,
 * stores typed views in the activity's fields, and gives sixteen views a debounced listener that
 * calls the activity's single OnClick with the clicked view. The binding keeps the activity and
 * each clickable view in its own fields. unbind is meant to be called once, when the activity is
 * done with its views: it clears the activity's view fields, removes every listener and drops
 * those references, and a second call throws.
 */
package com.zalridor.practice.supercalculatorjava;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import butterknife.internal.DebouncingOnClickListener;

import com.xmovlot.studentcomputers1.R;

/**
 * Binds MainActivity's views by id and sends the clicks of the title bar, the drawer items, the
 * quick toggles and the guide overlays to its OnClick, through debounced listeners. It keeps the
 * clickable views so that unbind can detach their listeners.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; non-null from construction until unbind, which checks for null to
   * detect a repeated call.
   */
  public MainActivity target;

  /**
   * Each view field holds a view that got a click listener, kept only so unbind can detach it;
   * several of these views, such as the drawer items and the guide overlays, have no field on the
   * activity and are reachable only here.
   */
  public View viewThemeSettingIcon;

  public View viewShakeIcon;

  public View viewSlideCalculator;

  public View viewSlideCourse;

  public View viewSlideConversion;

  public View viewDateConversion;

  public View viewSlideSetting;

  public View viewAlgorithmSetting;

  public View viewUserfuncSetting;

  public View viewCalculatorSidebar;

  public View viewCalculatorHistory;

  public View viewDigitGame;

  public View viewLinearGuide1;

  public View viewLinearGuide2;

  public View viewLinearGuide3;

  public View viewFractionCalculator;

  /**
   * source must contain every id looked up below; a missing id, or a view that is not of the
   * requested class, makes the lookup throw, and the quoted description names the field or method
   * the view was meant for.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it carries the found view through the cast, into the stored
    // reference and onto the listener before being pointed at the next id.
    View view;
    // Views without a click handler are found and cast in one step and only stored on the
    // activity.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.slide_menu, "field 'mDrawerLayout'", DrawerLayout.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", LinearLayout.class);
    // Clickable views that are also activity fields are found untyped first, so the same View can
    // be cast for the field, kept for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.calculator_history, "field 'historyIcon' and method 'OnClick'");
    target.historyIcon = Utils.castView(view, R.id.calculator_history, "field 'historyIcon'", ImageView.class);
    viewCalculatorHistory = view;
    // The debounced listener drops any tap, on this or another debounced view, that comes before
    // the main thread has run the re-enable step posted by the previous accepted click, so a fast
    // double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.calculator_sidebar, "field 'mSidebar' and method 'OnClick'");
    target.mSidebar = Utils.castView(view, R.id.calculator_sidebar, "field 'mSidebar'", ImageView.class);
    viewCalculatorSidebar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fraction_calculator, "field 'fractionCalculator' and method 'OnClick'");
    target.fractionCalculator = Utils.castView(view, R.id.fraction_calculator, "field 'fractionCalculator'", LinearLayout.class);
    viewFractionCalculator = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // These icon views are only stored; they get no listener, so unbind just nulls them.
    target.fractionText = Utils.findRequiredViewAsType(source, R.id.fraction_text, "field 'fractionText'", TextView.class);
    target.iconCal = Utils.findRequiredViewAsType(source, R.id.icon_cal, "field 'iconCal'", ImageView.class);
    target.iconCalUnsel = Utils.findRequiredViewAsType(source, R.id.icon_cal_unsel, "field 'iconCalUnsel'", ImageView.class);
    target.iconCourseUnsel = Utils.findRequiredViewAsType(source, R.id.icon_course_unsel, "field 'iconCourseUnsel'", ImageView.class);
    target.iconDate = Utils.findRequiredViewAsType(source, R.id.icon_date, "field 'iconDate'", ImageView.class);
    target.iconSettingUnsel = Utils.findRequiredViewAsType(source, R.id.icon_setting_unsel, "field 'iconSettingUnsel'", ImageView.class);
    target.iconUnitConversion = Utils.findRequiredViewAsType(source, R.id.icon_unit_conversion, "field 'iconUnitConversion'", ImageView.class);
    target.iconAlgo = Utils.findRequiredViewAsType(source, R.id.icon_algo, "field 'iconAlgo'", ImageView.class);
    target.iconUserFunc = Utils.findRequiredViewAsType(source, R.id.icon_userfunc, "field 'iconUserFunc'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.theme_setting_icon, "field 'themeSettingIcon' and method 'OnClick'");
    target.themeSettingIcon = Utils.castView(view, R.id.theme_setting_icon, "field 'themeSettingIcon'", ImageView.class);
    viewThemeSettingIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shake_icon, "field 'shakeIcon' and method 'OnClick'");
    target.shakeIcon = Utils.castView(view, R.id.shake_icon, "field 'shakeIcon'", ImageView.class);
    viewShakeIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // The field is named gameIcon but the id is digit_game, which matters when searching the
    // layout for it.
    view = Utils.findRequiredView(source, R.id.digit_game, "field 'gameIcon' and method 'OnClick'");
    target.gameIcon = Utils.castView(view, R.id.digit_game, "field 'gameIcon'", ImageView.class);
    viewDigitGame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // From here on, views are bound only for clicks: the description mentions just the method, and
    // nothing is stored on the activity.
    view = Utils.findRequiredView(source, R.id.slide_calculator, "method 'OnClick'");
    viewSlideCalculator = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.slide_course, "method 'OnClick'");
    viewSlideCourse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.slide_conversion, "method 'OnClick'");
    viewSlideConversion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.date_conversion, "method 'OnClick'");
    viewDateConversion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.slide_setting, "method 'OnClick'");
    viewSlideSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.algorithm_setting, "method 'OnClick'");
    viewAlgorithmSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.userfunc_setting, "method 'OnClick'");
    viewUserfuncSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // The guide overlays also go to the same OnClick, so a tap there arrives with one of the
    // linear_guide ids.
    view = Utils.findRequiredView(source, R.id.linear_guide1, "method 'OnClick'");
    viewLinearGuide1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_guide2, "method 'OnClick'");
    viewLinearGuide2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_guide3, "method 'OnClick'");
    viewLinearGuide3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  /**
   * Must follow the constructor and run only once; it releases the activity first, then its view
   * fields, then the listeners, so no bound view keeps a path back to the activity.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target already null and throws, instead of calling setOnClickListener on
    // view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared through the local copy, since this.target is already null.
    target.mDrawerLayout = null;
    target.menuLayout = null;
    target.historyIcon = null;
    target.mSidebar = null;
    target.titleText = null;
    target.fractionCalculator = null;
    target.fractionText = null;
    target.iconCal = null;
    target.iconCalUnsel = null;
    target.iconCourseUnsel = null;
    target.iconDate = null;
    target.iconSettingUnsel = null;
    target.iconUnitConversion = null;
    target.iconAlgo = null;
    target.iconUserFunc = null;
    target.themeSettingIcon = null;
    target.shakeIcon = null;
    target.gameIcon = null;

    // Detaching each listener drops the anonymous class that holds the activity, and nulling the
    // field drops the view; the pairs are independent, so their order does not matter.
    viewThemeSettingIcon.setOnClickListener(null);
    viewThemeSettingIcon = null;
    viewShakeIcon.setOnClickListener(null);
    viewShakeIcon = null;
    viewSlideCalculator.setOnClickListener(null);
    viewSlideCalculator = null;
    viewSlideCourse.setOnClickListener(null);
    viewSlideCourse = null;
    viewSlideConversion.setOnClickListener(null);
    viewSlideConversion = null;
    viewDateConversion.setOnClickListener(null);
    viewDateConversion = null;
    viewSlideSetting.setOnClickListener(null);
    viewSlideSetting = null;
    viewAlgorithmSetting.setOnClickListener(null);
    viewAlgorithmSetting = null;
    viewUserfuncSetting.setOnClickListener(null);
    viewUserfuncSetting = null;
    viewCalculatorSidebar.setOnClickListener(null);
    viewCalculatorSidebar = null;
    viewCalculatorHistory.setOnClickListener(null);
    viewCalculatorHistory = null;
    viewDigitGame.setOnClickListener(null);
    viewDigitGame = null;
    viewLinearGuide1.setOnClickListener(null);
    viewLinearGuide1 = null;
    viewLinearGuide2.setOnClickListener(null);
    viewLinearGuide2 = null;
    viewLinearGuide3.setOnClickListener(null);
    viewLinearGuide3 = null;
    // This is the last pair; after it the binding holds no views and no activity and cannot be
    // used again.
    viewFractionCalculator.setOnClickListener(null);
    viewFractionCalculator = null;
  }
}
