/*
 * Settings screen of the calculator. It shows stored choices (decimal places, timeout, keyboard
 * columns, number format, solve and angle result modes, several on/off switches) and writes the
 * user's changes back through DecimalPrefs, MyApplication and Preferences. onCreate fills the
 * labels and switch icons from stored values, and a single onClick routes every tapped row, with
 * list dialogs feeding the on...Selected callbacks. Some changes reach into the shared
 * ScienceFragment.instance so the calculator screen updates at once. The layout also depends on a
 * channel value read at startup, and a hidden debug area opens after rapid taps on the title.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import app.util.Helpers;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util3.ClearCacheHelper;
import app.util3.DecimalPrefs;
import app.util3.FontLoader;
import app.util3.ToastHelper;
import app.util3.UpdateCheckTask;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.FunctionFlowLayout;
import com.xmovlot.studentcomputers1.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.about_layout)
    public RelativeLayout aboutLayout;
    /**
     * Each switch ImageView shows its state only through its background drawable, img_switch_open
     * or img_switch_close, which is set in onCreate and again on each toggle.
     */
    public ImageView resultWrapBtn;
    public ImageView mixedFracBtn;
    public ImageView simpPiBtn;
    public ImageView hidefuncDrawBtn;
    public ImageView shakeBtn;
    public ImageView hideTraceAlgmBtn;

    @BindView(R.id.setting_feedback)
    public RelativeLayout settingFeedback;
    @BindView(R.id.setting_praise)
    public RelativeLayout settingPraise;
    @BindView(R.id.versionText)
    public TextView versionText;
    @BindView(R.id.versionMark)
    public ImageView versionMark;
    public ImageView inputSwitchBtn;

    /**
     * Value labels that each dialog callback rewrites right after it stores the new choice.
     */
    public TextView decimalPlacesText;
    public TextView calTimeoutText;
    public TextView doubleFormatText;
    public TextView solveResultText;
    public TextView calAngleResultText;
    public TextView keyboardColnumText;
    /**
     * Binding handle returned by ButterKnife.bind; it is released in onDestroy.
     */
    public Unbinder unbinder;
    public Preferences preferences;

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  // Preferences is created before anything else because its theme is needed to style the status
  // bar before the layout is set.
  preferences = new Preferences(this);
        boolean isLightTheme = preferences.getThemeType().equals("light");
        FontLoader.setStatusBar(this,0,isLightTheme);
        setContentView(R.layout.activity_setting);
        // Binding has to come after setContentView, because ButterKnife looks up the annotated
        // views in the inflated layout.
        unbinder = ButterKnife.bind(this);

        // Called here so the debug rows are visible at once when the unlock flag was already set
        // earlier in this process.
        showDebugAreas();

        decimalPlacesText = (TextView) findViewById(R.id.decimal_places_text);
        // getInstance is called first and its result discarded; the static DecimalPrefs.prefs is
        // then read, and 10 is shown when decimalLength has never been stored.
        DecimalPrefs.getInstance(this);
        decimalPlacesText.setText(String.valueOf(DecimalPrefs.prefs.getInt("decimalLength", 10)));

        calTimeoutText = (TextView) findViewById(R.id.cal_timeout_text);
        calTimeoutText.setText(String.valueOf(MyApplication.instance.getTimeout()));

        keyboardColnumText = (TextView) findViewById(R.id.keyboard_colnum_text);
        keyboardColnumText.setText(String.valueOf(MyApplication.instance.getKeyboardColumns()));
  
         
        calAngleResultText = (TextView) findViewById(R.id.cal_angle_result);
        calAngleResultText.setText(Helpers.angleLabel(this,MyApplication.instance.getAngleResult()));

        doubleFormatText = (TextView) findViewById(R.id.sel_double_format);
        // Stored codes are turned into display text by Helpers; number format defaults to code 1
        // and solve result to code 2 when nothing is saved.
        doubleFormatText.setText(Helpers.numberFormatLabel(this,MyApplication.instance.getIntPref("double_format", 1)));

        solveResultText = (TextView) findViewById(R.id.cal_solve_result);
        solveResultText.setText(Helpers.solveResultLabel(this,MyApplication.instance.getIntPref("cal_solveresult", 2)));
  
        // Stays "unknown" when the package lookup throws NameNotFoundException, so the label still
        // reads "V unknown".
        String appVersion = "unknown";
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView updateVersionText = (TextView) findViewById(R.id.update_version);
        updateVersionText.setText("V " + appVersion);
        channel = FontLoader.readString(this, "BaiduMobAd_CHANNEL");

        // For the "xiaodu" channel the feedback and praise rows are hidden, the about row is
        // shown, and the version row is only a label without its marker. Every other channel,
        // including an empty one, gets the reverse.
        if(!TextUtils.isEmpty(channel)&&channel.equals("xiaodu")){
            settingPraise.setVisibility(View.GONE);
            settingFeedback.setVisibility(View.GONE);

            aboutLayout.setVisibility(View.VISIBLE);
            versionText.setText("当前版本");
            versionMark.setVisibility(View.GONE);
        }else{
            settingFeedback.setVisibility(View.VISIBLE);
            settingPraise.setVisibility(View.VISIBLE);
            aboutLayout.setVisibility(View.GONE);
            versionText.setText("检查更新");
            versionMark.setVisibility(View.VISIBLE);
        }

        // Each switch below takes its drawable from the matching stored boolean; shake and
        // input-side switches read Preferences, the rest read MyApplication.
        shakeBtn = (ImageView) findViewById(R.id.shake_btn);
        if (preferences.isShakeEnabled()){
            shakeBtn.setBackgroundResource(R.drawable.img_switch_open);}
        else{shakeBtn.setBackgroundResource(R.drawable.img_switch_close);}
        mixedFracBtn = (ImageView) findViewById(R.id.mixed_frac_btn);
        if (MyApplication.instance.isMixedFrac()){mixedFracBtn.setBackgroundResource(R.drawable.img_switch_open);}
        else{mixedFracBtn.setBackgroundResource(R.drawable.img_switch_close);}
   
        simpPiBtn = (ImageView) findViewById(R.id.simp_pi_btn);
        if (MyApplication.instance.isSimplifyPi()){simpPiBtn.setBackgroundResource(R.drawable.img_switch_open);}
        else{simpPiBtn.setBackgroundResource(R.drawable.img_switch_close);}
        hidefuncDrawBtn=(ImageView) findViewById(R.id.hidefunc_draw_btn);
        if (MyApplication.instance.isHideFuncDraw()){hidefuncDrawBtn.setBackgroundResource(R.drawable.img_switch_open);}
        else{hidefuncDrawBtn.setBackgroundResource(R.drawable.img_switch_close);}
        resultWrapBtn = (ImageView) findViewById(R.id.result_wrap_btn);
        if (MyApplication.instance.isResultWrap()){resultWrapBtn.setBackgroundResource(R.drawable.img_switch_open);}
        else{resultWrapBtn.setBackgroundResource(R.drawable.img_switch_close);}
  
        inputSwitchBtn = (ImageView) findViewById(R.id.input_switch_btn);
        if (preferences.isKeyboardLeftShowButton()){inputSwitchBtn.setBackgroundResource(R.drawable.img_switch_open);}
        else{inputSwitchBtn.setBackgroundResource(R.drawable.img_switch_close);}
        hideTraceAlgmBtn=(ImageView) findViewById(R.id.hide_trace_algm_btn);
        if (MyApplication.instance.isHideTraceAlgm()){hideTraceAlgmBtn.setBackgroundResource(R.drawable.img_switch_open);}
        else{hideTraceAlgmBtn.setBackgroundResource(R.drawable.img_switch_close);}
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate stopped before the binding was made.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
    /**
     * Filled in onCreate from the channel string; both the layout branch and setting_update
     * compare it with "xiaodu".
     */
    public String channel ;
    /**
     * Built with no Looper argument while the activity is being created, so it uses the main
     * thread's looper and its callback can show toasts. It is passed to the UpdateCheckTask
     * thread.
     */
    public final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message message) {
            // Codes handled here: 45 shows the update-failed toast, 50 shows the no-update toast,
            // and 55 opens the app store. Other codes are consumed without any action.
            switch (message.what) {
                case 45:
                    new ToastHelper().showToast(SettingActivity.this, getString(R.string.update_failed), Toast.LENGTH_SHORT);
                    break;
                case 50:
                    new ToastHelper().showToast(SettingActivity.this, getString(R.string.no_update), Toast.LENGTH_SHORT);
                    break;
                case 55:
                    ClearCacheHelper.openAppStore(SettingActivity.this);
                    break;
            }

            return true;
        }
    });
    /**
     * State for the hidden title-tap unlock: the number of taps so far and the time of the last
     * tap in milliseconds.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    @OnClick({ R.id.slide_return, R.id.record_number_text, R.id.hidefunc_draw_btn,
            R.id.personal_infor_layout, R.id.third_party_info_layout, R.id.setting_cal_timeout,
            R.id.setting_double_format, R.id.setting_solve_result, R.id.setting_angle_result, R.id.shake_btn,
            R.id.setting_title, R.id.setting_decimal_places, R.id.setting_feedback, R.id.setting_praise,
            R.id.setting_user_protocol, R.id.setting_privacy_policy, R.id.setting_keyboard_colnum, R.id.setting_update,
            R.id.about_layout, R.id.mixed_frac_btn, R.id.simp_pi_btn, R.id.result_wrap_btn, R.id.input_switch_btn, R.id.hide_trace_algm_btn }) @Override
    public void onClick(View v) {
        // A single handler for every id listed in @OnClick; each case either opens a dialog or
        // screen, or flips a stored flag and redraws its switch.
        switch (v.getId()) {
            case R.id.slide_return:
                onBackPressed();
                break;
            case R.id.setting_title:
                // 1秒内连续点击标题7次后打开调试选项
                if (!MyApplication.instance.initialized) {
                    long currentTime = System.currentTimeMillis();

                    // Each tap counts only when it comes less than 1000 ms after the previous tap;
                    // a longer gap restarts the count at 1. For example, taps at 0, 400 and 900 ms
                    // count 1, 2, 3, while a tap 1200 ms later resets the count to 1.
                    if (currentTime - lastClickTime < 1000) {
                        ++clickCount;
                    } else {
                        clickCount = 1;
                    }

                    lastClickTime = currentTime;
                    // The unlock happens on exactly the seventh counted tap. After that the flag
                    // blocks the branch, so the count cannot pass 7.
                    if ((7 == clickCount)) {
                        MyApplication.instance.initialized = true;
                        showDebugAreas();
                    }
                }
                break;
            case R.id.setting_decimal_places:
                 Helpers.showListDialog(this, R.string.setting_decimal_places,
                        new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" },
                        (i, value) -> {
                            // The list holds "1" to "10" in order, so index i maps to i + 1.
                            // Picking "4" (index 3) stores decimalLength 4.
                            int decimalValue = i + 1;
                            DecimalPrefs.getInstance(this).setDecimalLength(decimalValue);
                            decimalPlacesText.setText(String.valueOf(decimalValue));
                        });
  
                break;
            case R.id.setting_cal_timeout:
                // The labels double as the values: onTimeoutSelected parses the chosen string, so
                // index 5 stores 3600.
                String[] timeouts = new String[] { Integer.toString(3), "10", "30", "60", "120", "3600" };
                Helpers.showListDialog(this, R.string.setting_cal_timeout,
                        timeouts, (i, value) -> onTimeoutSelected(timeouts, i, value));
                break;
            case R.id.setting_keyboard_colnum:
                // Index 0 gives 4 columns and index 4 gives 8; onColnumSelected parses the label
                // and stores it.
                String[] colnums = new String[] { "4", Integer.toString(5), "6","7", "8" };
                Helpers.showListDialog(this, R.string.setting_keyboard_colnum,
                        colnums, (i, value) -> onColnumSelected(colnums, i, value));
                break;
      
            case R.id.setting_double_format:
                // Dialog index 0, 1 or 2 is stored as format code 1, 2 or 3 by
                // onDoubleFormatSelected; the labels come from the same Helpers call used in
                // onCreate.
                Helpers.showListDialog(this, R.string.setting_double_format,
                        new String[] { Helpers.numberFormatLabel(this,1), Helpers.numberFormatLabel(this,2), Helpers.numberFormatLabel(this,3) },
                        this::onDoubleFormatSelected);
                break;
            case R.id.setting_solve_result:
                Helpers.showListDialog(this, R.string.setting_solve_result,
                        new String[] { Helpers.solveResultLabel(this,1), Helpers.solveResultLabel(this,2) },
                        this::onSolveResultSelected);
                break;
            case R.id.setting_angle_result:
                Helpers.showListDialog(this, R.string.setting_angle_result,
                        new String[] { Helpers.angleLabel(this,1), Helpers.angleLabel(this,2) },
                        this::onAngleSelected);
                break;
            case R.id.shake_btn:
                // Toggle pattern used by each switch below: read the stored flag, negate it, write
                // it back, then redraw the icon from the new value.
                boolean shake = preferences.isShakeEnabled();
                shake = !shake;
                preferences.prefs.edit().putBoolean("shake", shake).apply();
                if (shake) { shakeBtn.setBackgroundResource(R.drawable.img_switch_open);}
                else{ shakeBtn.setBackgroundResource(R.drawable.img_switch_close);}
                break;
            case R.id.mixed_frac_btn:
                boolean mixedFrac = MyApplication.instance.isMixedFrac();
                mixedFrac = !mixedFrac;
                MyApplication.instance.putBooleanPref("mixed_frac", mixedFrac);
                if (mixedFrac) { mixedFracBtn.setBackgroundResource(R.drawable.img_switch_open);}
                else{ mixedFracBtn.setBackgroundResource(R.drawable.img_switch_close);}
                break;      
            case R.id.record_number_text:
                // Opens the in-app web page screen; the "url" extra is the address that
                // RecordNumWebViewActivity loads.
                Intent recordNumIntent = new Intent(SettingActivity.this, RecordNumWebViewActivity.class);
                recordNumIntent.putExtra("url", "https://beian.miit.gov.cn/");
                startActivity(recordNumIntent);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.simp_pi_btn:
                boolean simpPi = MyApplication.instance.isSimplifyPi();
                simpPi = !simpPi;
                MyApplication.instance.putBooleanPref("simplify_pi", simpPi);
                if (simpPi) { simpPiBtn.setBackgroundResource(R.drawable.img_switch_open);}
                else{ simpPiBtn.setBackgroundResource(R.drawable.img_switch_close);}
                break;
            case R.id.hidefunc_draw_btn:
                boolean hidefuncDraw = MyApplication.instance.isHideFuncDraw();
                hidefuncDraw = !hidefuncDraw;
                MyApplication.instance.putBooleanPref("hidefunc_draw", hidefuncDraw);
                if (hidefuncDraw) { hidefuncDrawBtn.setBackgroundResource(R.drawable.img_switch_open);}
                else{ hidefuncDrawBtn.setBackgroundResource(R.drawable.img_switch_close);}
                break;
            case R.id.result_wrap_btn:
                boolean resultWrap = MyApplication.instance.isResultWrap();
                // For any boolean x, x != !x is true, so as long as isResultWrap returns the same
                // value on both calls, this is true on every toggle and the layout swap below
                // runs.
                boolean changedButton=(MyApplication.instance.isResultWrap()!=!resultWrap);
                resultWrap = !resultWrap;
                MyApplication.instance.putBooleanPref("result_wrap", resultWrap);
                if(changedButton){
                    // 切换结果显示所用的布局
                    ScienceFragment fragment = ScienceFragment.instance;
                    // The old result layout is emptied first, then isResultWrap is read again
                    // after the new value is written: latex_result2 is picked when wrapping is now
                    // on, latex_result1 when it is off.
                    fragment.resultFlowLayout.setResultText(fragment.scrollView.getWidth(), "");
                    fragment.resultFlowLayout = (FunctionFlowLayout) fragment.rootView.findViewById(
                            MyApplication.instance.isResultWrap() ? R.id.latex_result2 : R.id.latex_result1);
                    // The newly chosen layout needs the fragment as its click listener again, and
                    // refreshAfterEdit redraws the current result into it.
                    fragment.resultFlowLayout.setFlowClickListener(fragment);
                    fragment.refreshAfterEdit();
                }
                if (resultWrap) { resultWrapBtn.setBackgroundResource(R.drawable.img_switch_open);}
                else{ resultWrapBtn.setBackgroundResource(R.drawable.img_switch_close);}
                break;
            case R.id.input_switch_btn:
                boolean showLeft = preferences.isKeyboardLeftShowButton();
                showLeft = !showLeft;
                preferences.prefs.edit().putBoolean("keyboard_left_show_bt", showLeft).apply();
                if (showLeft) { inputSwitchBtn.setBackgroundResource(R.drawable.img_switch_open);}
                else{ inputSwitchBtn.setBackgroundResource(R.drawable.img_switch_close);}
                break;
            case R.id.hide_trace_algm_btn:
                boolean hideTraceAlgm = MyApplication.instance.isHideTraceAlgm();
                hideTraceAlgm = !hideTraceAlgm;
                MyApplication.instance.putBooleanPref("hide_trace_algm_enable", hideTraceAlgm);
                if (hideTraceAlgm) { hideTraceAlgmBtn.setBackgroundResource(R.drawable.img_switch_open);}
                else{ hideTraceAlgmBtn.setBackgroundResource(R.drawable.img_switch_close);}
                break;
            case R.id.personal_infor_layout:
                // The instance is created only to call openWebPage with this activity as the
                // context; it is never started as an activity itself.
                WebViewActivity webViewActivity =new WebViewActivity();

                // The source query parameter carries the channel string read through FontLoader,
                // so the page varies by channel.
                String personalUrl = "https://www.calcapp.example/appchanneldata/Personalinfo-collect?"+"source="+FontLoader.readString(this,"BaiduMobAd_CHANNEL")+"&aidx="+"22_";
                webViewActivity.openWebPage(this, personalUrl, "");
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.third_party_info_layout:
                WebViewActivity webViewActivity2 =new WebViewActivity();
                String thirdPartyUrl = "https://www.calcapp.example/appchanneldata/partners_info?"+"source="+FontLoader.readString(this,"BaiduMobAd_CHANNEL")+"&aidx="+"22_";
                webViewActivity2.openWebPage(this, thirdPartyUrl, "");
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.setting_user_protocol:
                WebViewActivity webViewActivity3 =new WebViewActivity();
                String pravicyUrl = "https://www.calcapp.example/docs/userAgreement.html";
                webViewActivity3.openWebPage(this, pravicyUrl, "");
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.setting_privacy_policy:
                WebViewActivity webViewActivity4 =new WebViewActivity();
                String userUrl = "https://www.calcapp.example/appchanneldata/app_privacy?" +"source="+ FontLoader.readString(this,"BaiduMobAd_CHANNEL")+"&aidx="+"22_";
                webViewActivity4.openWebPage(this, userUrl, "");
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;

            case R.id.about_layout:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(SettingActivity.this,FeedBackActivity.class));
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.setting_praise:
                ClearCacheHelper.openAppStore(SettingActivity.this);

                break;
            case R.id.setting_update:
                // Update checks run on a background thread and report back through messageHandler;
                // for the "xiaodu" channel, tapping this row does nothing.
                if(TextUtils.isEmpty(channel)||!channel.equals("xiaodu")){

                  new Thread(new UpdateCheckTask("https://www.calcapp.example/app/AppUpdate", this, messageHandler)).start();
                }
                break;
        }
    }
    /**
     * Converts the 0-based dialog index into the 1-based format code that
     * Helpers.numberFormatLabel and the onCreate default use.
     */
    public void onDoubleFormatSelected(Integer i, Long value) {
        int doubleFormat = i + 1;
        MyApplication.instance.putIntPref("double_format", doubleFormat);
        doubleFormatText.setText(Helpers.numberFormatLabel(this,doubleFormat));
    }
    /**
     * Index 0 is stored as solve code 1 and index 1 as code 2, the default shown when nothing was
     * saved.
     */
    public void onSolveResultSelected(Integer i, Long value) {
        int solveResult = i + 1;
        MyApplication.instance.putIntPref("cal_solveresult", solveResult);
        solveResultText.setText(Helpers.solveResultLabel(this,solveResult));
    }
    /**
     * Writes the 1-based angle code under cal_angleresult and relabels the row at once.
     */
    public void onAngleSelected(Integer i, Long value) {
        int angleResult = i + 1;
        MyApplication.instance.putIntPref("cal_angleresult", angleResult);
        calAngleResultText.setText(Helpers.angleLabel(this,angleResult));
    }
 
    public void onTimeoutSelected(String[] timeouts, Integer i, Long value) {
        // The value comes from parsing the dialog label, not from the index; the whole timeouts
        // array is passed in for that reason.
        int timeoutValue = Integer.parseInt(timeouts[i]);
        MyApplication.instance.putIntPref("cal_timeout", timeoutValue);
        calTimeoutText.setText(String.valueOf(timeoutValue));
    }
    public void onColnumSelected(String[] colnums, Integer i, Long value) {
        int colnumValue = Integer.parseInt(colnums[i]);
  
        MyApplication.instance.putIntPref("keyboard_colnum", colnumValue);
        keyboardColnumText.setText(String.valueOf(colnumValue));
        // The calculator keyboard is rebuilt right away through the shared fragment so the new
        // column count appears without a restart.
        ScienceFragment.instance.refreshKeyboard();
    }
    /**
     * Uses the same transition animation as the forward navigation in this screen when it closes.
     */
    @Override public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }
    /**
     * Shows the divider and the trace-algorithm row only after the shared unlock flag is set;
     * otherwise they keep their layout visibility.
     */
    public final void showDebugAreas() {
        if (MyApplication.instance.initialized) {
            findViewById(R.id.deubg_area_divide).setVisibility(View.VISIBLE);
   
            findViewById(R.id.hide_trace_algm_area).setVisibility(View.VISIBLE);
        }
    }
}
