/*
 * Connects a DateViewPagerFragment to the views inside a layout root. The constructor looks up
 * each view by id, stores most of them on the fragment's fields and attaches click listeners. Most
 * listeners pass the clicked view to the fragment's onViewClicked, but the calculation button's
 * listener works out a shifted date itself from the fragment's picked calendar, chosen unit and
 * typed amount. unbind must run at most once after construction: it clears the fragment's view
 * fields and detaches every listener, and a second call throws.
 */
package com.zalridor.practice.supercalculatorjava.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import app.util3.ToastHelper;
import app.util3.DateUtils;

import com.xmovlot.studentcomputers1.R;

import java.util.Calendar;
import java.util.Date;

public class DateViewPagerFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fragment's fields; unbind sets it to null, which is how a
   * repeated unbind is detected.
   */
  public DateViewPagerFragment target;

  /**
   * Each clickable view is held here, including ones not stored on the fragment, so unbind can
   * remove its listener later.
   */
  public View viewBeginTime;

  public View viewEndTime;

  public View viewChooseType;

  public View viewImgChooseType;

  public View viewCountry;

  public View viewCalculationResult;

  public View viewContainSwitch;

  public DateViewPagerFragment_ViewBinding(final DateViewPagerFragment target, View source) {
    this.target = target;

    // Reused for every clickable view, because each one needs both a field assignment and a
    // listener.
    View view;
    target.tvBegin = Utils.findRequiredViewAsType(source, R.id.tv_begin, "field 'tvBegin'", TextView.class);
    target.dateTvBeginTime = Utils.findRequiredViewAsType(source, R.id.date_tv_beginTime, "field 'dateTvBeginTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.linearLayout_beginTime, "field 'linearLayoutBeginTime' and method 'onViewClicked'");
    // The cast result is thrown away: it only checks that the view is a LinearLayout, and the
    // layout is reachable afterwards only through viewBeginTime.
    Utils.castView(view, R.id.linearLayout_beginTime, "field 'linearLayoutBeginTime'", LinearLayout.class);
    viewBeginTime = view;
    // The debouncing listener ignores rapid repeat taps, so one double tap does not start two
    // pickers or two calculations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The view itself is passed on, so the fragment's single handler can tell the clickable
        // views apart by id.
        target.onViewClicked(v);
      }
    });
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
    target.dateTvEndTime = Utils.findRequiredViewAsType(source, R.id.date_tv_endTime, "field 'dateTvEndTime'", TextView.class);
    target.dateTvImg = Utils.findRequiredViewAsType(source, R.id.date_tv_img, "field 'dateTvImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.linear_end_time, "field 'linearEndTime' and method 'onViewClicked'");
    // Unlike the begin-time row, the end-time row is also stored on the fragment.
    target.linearEndTime = Utils.castView(view, R.id.linear_end_time, "field 'linearEndTime'", LinearLayout.class);
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Looked up only so that a missing view fails early; not kept on the fragment
    Utils.findRequiredViewAsType(source, R.id.tv_calculation, "field 'tvCalculation'", TextView.class);
    target.dateEtInput = Utils.findRequiredViewAsType(source, R.id.date_et_input, "field 'dateEtInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.date_tv_choose_type, "field 'dateTvChooseType' and method 'onViewClicked'");
    target.dateTvChooseType = Utils.castView(view, R.id.date_tv_choose_type, "field 'dateTvChooseType'", TextView.class);
    viewChooseType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_choose_type, "field 'imgChooseType' and method 'onViewClicked'");
    target.imgChooseType = Utils.castView(view, R.id.img_choose_type, "field 'imgChooseType'", ImageView.class);
    viewImgChooseType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvShowCalculationResult = Utils.findRequiredViewAsType(source, R.id.tv_show_calculation_result, "field 'tvShowCalculationResult'", TextView.class);
    target.linearDateCalculation = Utils.findRequiredViewAsType(source, R.id.linear_date_calculation, "field 'linearDateCalculation'", LinearLayout.class);
    target.dateTvDay = Utils.findRequiredViewAsType(source, R.id.date_tv_day, "field 'dateTvDay'", TextView.class);
    target.dateTvDay1 = Utils.findRequiredViewAsType(source, R.id.date_tv_day1, "field 'dateTvDay1'", TextView.class);
    target.dateTvWeek = Utils.findRequiredViewAsType(source, R.id.date_tv_week, "field 'dateTvWeek'", TextView.class);
    target.dateTvMonth = Utils.findRequiredViewAsType(source, R.id.date_tv_month, "field 'dateTvMonth'", TextView.class);
    target.dateTvYear = Utils.findRequiredViewAsType(source, R.id.date_tv_year, "field 'dateTvYear'", TextView.class);
    target.dateTvHour = Utils.findRequiredViewAsType(source, R.id.date_tv_hour, "field 'dateTvHour'", TextView.class);
    target.dateTvMinute = Utils.findRequiredViewAsType(source, R.id.date_tv_minute, "field 'dateTvMinute'", TextView.class);
    target.dateInterval = Utils.findRequiredViewAsType(source, R.id.date_interval, "field 'dateInterval'", LinearLayout.class);
    target.tvOtherCountry = Utils.findRequiredViewAsType(source, R.id.tv_other_country, "field 'tvOtherCountry'", TextView.class);
    view = Utils.findRequiredView(source, R.id.linearLayout_country, "field 'linearLayoutCountry' and method 'onViewClicked'");
    // Only type-checked like the begin-time row; the country row is kept only in viewCountry.
    Utils.castView(view, R.id.linearLayout_country, "field 'linearLayoutCountry'", LinearLayout.class);
    viewCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.dateTvStandardTime = Utils.findRequiredViewAsType(source, R.id.date_tv_standardTime, "field 'dateTvStandardTime'", TextView.class);
    target.dateTvDst = Utils.findRequiredViewAsType(source, R.id.date_tv_dst, "field 'dateTvDst'", TextView.class);
    target.dateWorldTime = Utils.findRequiredViewAsType(source, R.id.date_world_time, "field 'dateWorldTime'", LinearLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_calculation_result, "field 'btnCalculationResult' and method 'onViewClicked'");
    // Only type-checked; the button is kept only in viewCalculationResult because its click is
    // handled inline below.
    Utils.castView(view, R.id.btn_calculation_result, "field 'btnCalculationResult'", TextView.class);
    viewCalculationResult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The begin-time text must contain the fragment's marker and the input must be non-empty
        // and not a lone sign, since Integer.parseInt throws on "+" or "-" alone; "-3" passes and
        // moves the date back three units.
        if (target.dateTvBeginTime.getText().toString().contains(DateViewPagerFragment.BEGIN_TIME_MARK)
            && target.dateEtInput.getText().length() != 0 && !target.dateEtInput.getText().toString().equals("+")
            && !target.dateEtInput.getText().toString().equals("-")) {
          // Negative amounts are allowed and move the result earlier.
          int amount = Integer.parseInt(target.dateEtInput.getText().toString());
          // Works on a clone so repeated clicks all start from the same picked date instead of
          // piling up offsets.
          Calendar calendar = (Calendar) target.intervalCalendar.clone();
          // 0: days, 1: hours, 2: minutes
          int calculationType = target.calcType;
          // With a calcType other than 0, 1 or 2, no branch runs and the shown result is the
          // picked date unchanged.
          if (calculationType == 0) {
            // Calendar.add carries into larger fields, so January 30 plus 5 days gives February 4.
            calendar.add(Calendar.DAY_OF_MONTH, amount);
          } else if (calculationType == 1) {
            // Hours also carry across midnight: 23:00 plus 2 gives 01:00 on the next day.
            calendar.add(Calendar.HOUR, amount);
          } else if (calculationType == 2) {
            calendar.add(Calendar.MINUTE, amount);
          }
          // One Date is taken from the shifted calendar so the date text and time text describe
          // the same instant.
          Date time = calendar.getTime();
          // The text is the formatted date, then the weekday name, then the formatted time,
          // separated by two spaces each, using the formats held by the fragment.
          target.tvShowCalculationResult.setText(target.dateFormat.format(time) + "  " + DateUtils.weekdayName(calendar) + "  "
              + target.timeFormat.format(time));
        } else {
          // When the checks fail, nothing is calculated and the fragment's context shows a toast
          // from a string resource instead.
          new ToastHelper().showToast(target.mContext, target.getString(R.string.unit_date_title_4_5), 1);
        }
      }
    });
    target.tvCurrentCountry = Utils.findRequiredViewAsType(source, R.id.tv_current_country, "field 'tvCurrentCountry'", TextView.class);
    target.dateTvCurrentTime = Utils.findRequiredViewAsType(source, R.id.date_tv_currentTime, "field 'dateTvCurrentTime'", TextView.class);
    target.linearDst = Utils.findRequiredViewAsType(source, R.id.linear_dst, "field 'linearDst'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.contain_switch, "field 'containSwitch' and method 'onViewClicked'");
    // Stored on the fragment and also kept in viewContainSwitch so its listener can be detached.
    target.containSwitch = Utils.castView(view, R.id.contain_switch, "field 'containSwitch'", ImageView.class);
    viewContainSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.linearContainEndTime = Utils.findRequiredViewAsType(source, R.id.linear_contain_end_time, "field 'linearContainEndTime'", LinearLayout.class);
    // Looked up only so that a missing view fails early; not kept on the fragment
    Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.linear_result, "field 'linearResult'", LinearLayout.class);
    Utils.findRequiredViewAsType(source, R.id.tv_contain_endDate, "field 'tvContainEndDate'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_day1, "field 'tvDay1'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'tvYear'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_hour, "field 'tvHour'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_minute, "field 'tvMinute'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_standardTime, "field 'tvStandardTime'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.tv_dst, "field 'tvDst'", TextView.class);
    Utils.findRequiredViewAsType(source, R.id.linear_interval_days, "field 'linearIntervalDays'", LinearLayout.class);
    // Stored on the fragment, unlike the lookups just above it.
    target.tvLabel1 = Utils.findRequiredViewAsType(source, R.id.tv_label1, "field 'tvLabel1'", TextView.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and cleared before any other work, so a second call sees null
    // and throws instead of clearing twice.
    DateViewPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view field that the constructor set on the fragment is cleared, so the fragment no
    // longer holds views from a layout that has been released.
    target.tvBegin = null;
    target.dateTvBeginTime = null;
    target.tvEnd = null;
    target.dateTvEndTime = null;
    target.dateTvImg = null;
    target.linearEndTime = null;
    target.dateEtInput = null;
    target.dateTvChooseType = null;
    target.imgChooseType = null;
    target.tvShowCalculationResult = null;
    target.linearDateCalculation = null;
    target.dateTvDay = null;
    target.dateTvDay1 = null;
    target.dateTvWeek = null;
    target.dateTvMonth = null;
    target.dateTvYear = null;
    target.dateTvHour = null;
    target.dateTvMinute = null;
    target.dateInterval = null;
    target.tvOtherCountry = null;
    target.dateTvStandardTime = null;
    target.dateTvDst = null;
    target.dateWorldTime = null;
    target.date = null;
    target.tvCurrentCountry = null;
    target.dateTvCurrentTime = null;
    target.linearDst = null;
    target.containSwitch = null;
    target.linearContainEndTime = null;
    target.tvLabel1 = null;

    // Each anonymous listener captured the fragment, so removing it breaks the link from the views
    // back to the fragment; clearing the field then drops this binding's own reference to the
    // view.
    viewBeginTime.setOnClickListener(null);
    viewBeginTime = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
    viewChooseType.setOnClickListener(null);
    viewChooseType = null;
    viewImgChooseType.setOnClickListener(null);
    viewImgChooseType = null;
    viewCountry.setOnClickListener(null);
    viewCountry = null;
    // The inline calculation listener also reads the fragment's calendar and formats, so it is
    // detached the same way as the forwarding listeners.
    viewCalculationResult.setOnClickListener(null);
    viewCalculationResult = null;
    viewContainSwitch.setOnClickListener(null);
    viewContainSwitch = null;
  }
}
