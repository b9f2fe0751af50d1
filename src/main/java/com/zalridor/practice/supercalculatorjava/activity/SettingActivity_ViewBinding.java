/*
 * Wires SettingActivity to its settings layout. The constructor looks up twenty-four clickable
 * views by id and sends each debounced click to the activity's single onClick(View). It also
 * stores five views in activity fields: three of them are clickable rows as well, and versionText
 * and versionMark are only stored. unbind() clears those five fields, then detaches every listener
 * and drops the view references it kept.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.xmovlot.studentcomputers1.R;

/**
 * Connects the settings screen's views to a SettingActivity: it fills the activity's @BindView
 * fields and sends clicks from the @OnClick views to the activity's onClick. unbind() undoes both,
 * and it may be called only once.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * The listeners capture the constructor's final target parameter, not this field, so nulling
   * this field alone would not cut them off; that is why unbind() also removes each listener.
   */
  public SettingActivity target;

  /** Each viewXxx field keeps a clickable view so unbind() can detach its listener. */
  public View viewSlideReturn;

  public View viewRecordNumberText;

  public View viewHidefuncDrawBtn;

  public View viewPersonalInforLayout;

  public View viewThirdPartyInfoLayout;

  public View viewSettingCalTimeout;

  public View viewSettingDoubleFormat;

  public View viewSettingSolveResult;

  public View viewSettingAngleResult;

  public View viewShakeBtn;

  public View viewSettingTitle;

  public View viewSettingDecimalPlaces;

  public View viewSettingFeedback;

  public View viewSettingPraise;

  public View viewSettingUserProtocol;

  public View viewSettingPrivacyPolicy;

  public View viewSettingKeyboardColnum;

  public View viewSettingUpdate;

  public View viewAboutLayout;

  public View viewMixedFracBtn;

  public View viewSimpPiBtn;

  public View viewResultWrapBtn;

  public View viewInputSwitchBtn;

  public View viewHideTraceAlgmBtn;

  /**
   * Every lookup here is required, so source must contain all twenty-six ids; construction stops
   * with an exception at the first one that is missing or has the wrong type.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // view is reused for each lookup; only the matching viewXxx field keeps each result once the
    // next assignment replaces it.
    View view;
    view = Utils.findRequiredView(source, R.id.slide_return, "method 'onClick'");
    viewSlideReturn = view;
    // Butterknife's DebouncingOnClickListener ignores further clicks on any debounced view until a
    // re-enable step, posted when it passes a click on, has run on the main thread, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every row calls the same onClick with the tapped view, so SettingActivity has to tell
        // the rows apart from that view, for example by its id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_number_text, "method 'onClick'");
    viewRecordNumberText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.hidefunc_draw_btn, "method 'onClick'");
    viewHidefuncDrawBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_infor_layout, "method 'onClick'");
    viewPersonalInforLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.third_party_info_layout, "method 'onClick'");
    viewThirdPartyInfoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_cal_timeout, "method 'onClick'");
    viewSettingCalTimeout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_double_format, "method 'onClick'");
    viewSettingDoubleFormat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_solve_result, "method 'onClick'");
    viewSettingSolveResult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_angle_result, "method 'onClick'");
    viewSettingAngleResult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shake_btn, "method 'onClick'");
    viewShakeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_title, "method 'onClick'");
    viewSettingTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_decimal_places, "method 'onClick'");
    viewSettingDecimalPlaces = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The description names both the field and the method, so an error for a missing
    // setting_feedback view reports both uses.
    view = Utils.findRequiredView(source, R.id.setting_feedback, "field 'settingFeedback' and method 'onClick'");
    // castView checks the view already found against RelativeLayout instead of looking it up
    // again, so one view serves as field settingFeedback and as a click source.
    target.settingFeedback = Utils.castView(view, R.id.setting_feedback, "field 'settingFeedback'", RelativeLayout.class);
    viewSettingFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // settingPraise follows the same steps as settingFeedback: one lookup, a checked cast into the
    // activity field, then the listener.
    view = Utils.findRequiredView(source, R.id.setting_praise, "field 'settingPraise' and method 'onClick'");
    target.settingPraise = Utils.castView(view, R.id.setting_praise, "field 'settingPraise'", RelativeLayout.class);
    viewSettingPraise = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_user_protocol, "method 'onClick'");
    viewSettingUserProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_privacy_policy, "method 'onClick'");
    viewSettingPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_keyboard_colnum, "method 'onClick'");
    viewSettingKeyboardColnum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_update, "method 'onClick'");
    viewSettingUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // aboutLayout is the third and last clickable row that is also exposed as an activity field;
    // the other rows reach the activity only through onClick.
    view = Utils.findRequiredView(source, R.id.about_layout, "field 'aboutLayout' and method 'onClick'");
    target.aboutLayout = Utils.castView(view, R.id.about_layout, "field 'aboutLayout'", RelativeLayout.class);
    viewAboutLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mixed_frac_btn, "method 'onClick'");
    viewMixedFracBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.simp_pi_btn, "method 'onClick'");
    viewSimpPiBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.result_wrap_btn, "method 'onClick'");
    viewResultWrapBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.input_switch_btn, "method 'onClick'");
    viewInputSwitchBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.hide_trace_algm_btn, "method 'onClick'");
    viewHideTraceAlgmBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // versionText and versionMark are only stored in the activity. They get no listener, so they
    // have no viewXxx field and nothing to detach in unbind().
    target.versionText = Utils.findRequiredViewAsType(source, R.id.versionText, "field 'versionText'", TextView.class);
    target.versionMark = Utils.findRequiredViewAsType(source, R.id.versionMark, "field 'versionMark'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local before clearing the field lets the rest of unbind() keep working
    // on the activity after this binding is marked cleared.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // Only the five fields the constructor assigned are cleared; the activity's other fields are
    // left as they are.
    target.aboutLayout = null;
    target.settingFeedback = null;
    target.settingPraise = null;
    target.versionText = null;
    target.versionMark = null;

    // Each listener is an anonymous class holding the captured target, so detaching it keeps the
    // view from still referring to the activity through it.
    viewSlideReturn.setOnClickListener(null);
    viewSlideReturn = null;
    viewRecordNumberText.setOnClickListener(null);
    viewRecordNumberText = null;
    viewHidefuncDrawBtn.setOnClickListener(null);
    viewHidefuncDrawBtn = null;
    viewPersonalInforLayout.setOnClickListener(null);
    viewPersonalInforLayout = null;
    viewThirdPartyInfoLayout.setOnClickListener(null);
    viewThirdPartyInfoLayout = null;
    viewSettingCalTimeout.setOnClickListener(null);
    viewSettingCalTimeout = null;
    viewSettingDoubleFormat.setOnClickListener(null);
    viewSettingDoubleFormat = null;
    viewSettingSolveResult.setOnClickListener(null);
    viewSettingSolveResult = null;
    viewSettingAngleResult.setOnClickListener(null);
    viewSettingAngleResult = null;
    viewShakeBtn.setOnClickListener(null);
    viewShakeBtn = null;
    viewSettingTitle.setOnClickListener(null);
    viewSettingTitle = null;
    viewSettingDecimalPlaces.setOnClickListener(null);
    viewSettingDecimalPlaces = null;
    viewSettingFeedback.setOnClickListener(null);
    viewSettingFeedback = null;
    viewSettingPraise.setOnClickListener(null);
    viewSettingPraise = null;
    viewSettingUserProtocol.setOnClickListener(null);
    viewSettingUserProtocol = null;
    viewSettingPrivacyPolicy.setOnClickListener(null);
    viewSettingPrivacyPolicy = null;
    viewSettingKeyboardColnum.setOnClickListener(null);
    viewSettingKeyboardColnum = null;
    viewSettingUpdate.setOnClickListener(null);
    viewSettingUpdate = null;
    viewAboutLayout.setOnClickListener(null);
    viewAboutLayout = null;
    viewMixedFracBtn.setOnClickListener(null);
    viewMixedFracBtn = null;
    viewSimpPiBtn.setOnClickListener(null);
    viewSimpPiBtn = null;
    viewResultWrapBtn.setOnClickListener(null);
    viewResultWrapBtn = null;
    viewInputSwitchBtn.setOnClickListener(null);
    viewInputSwitchBtn = null;
    // The last of the twenty-four rows. A row added to the constructor needs a matching pair of
    // lines here, or its listener keeps the activity reachable from that view.
    viewHideTraceAlgmBtn.setOnClickListener(null);
    viewHideTraceAlgmBtn = null;
  }
}
