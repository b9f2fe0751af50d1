/*
 * Runs the main calculator screen. onCreate loads and updates the stored keyboard key list, asks
 * once for runtime permissions, attaches the ScienceFragment, and sets up the drawer menu, the
 * first-run guide, the game icon, the update check and the OAID SDK. Clicks on the drawer rows and
 * title icons go through OnClick, which toggles theme and shake, opens the other screens and
 * highlights the chosen row with selectMenuItem. Drawer closing, configuration changes, activity
 * results and a restored formula are all passed on to scienceFragment. A saved formula goes from
 * onSaveInstanceState to onRestoreInstanceState, then through MessageSenderThread and
 * messageHandler back into the fragment on the main thread.
 */
package com.zalridor.practice.supercalculatorjava;

import app.util.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.calendar.model.CalcKeys;
import app.calc.engine.CardItem;
import app.calc.engine.FunctionData;
import app.calc.engine.UpdateCheckDialog;
import app.util3.AppContextHolder;
import app.util3.CertDownloadTask;
import app.util3.ClearCacheHelper;
import app.util3.ContextHolder;
import app.util3.FontLoader;
import app.util3.FormulaConverter;
import app.util3.FormulaEditor;
import app.util3.LatexUtils;
import app.util3.NetworkUtils2;
import app.util3.OaidListener;
import app.util3.ProgressTask;
import app.util3.RecalculateTask;
import app.util3.ToastHelper;
import app.util3.UpdateChecker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Preconditions;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.zalridor.practice.supercalculatorjava.activity.AlgorithmSortActivity;
import com.zalridor.practice.supercalculatorjava.activity.DateActivity;
import com.zalridor.practice.supercalculatorjava.activity.HistoryActivity;
import com.zalridor.practice.supercalculatorjava.activity.SettingActivity;
import com.zalridor.practice.supercalculatorjava.activity.SplashActivity;
import com.zalridor.practice.supercalculatorjava.activity.UnitConversionActivity;
import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;
import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;
import com.zalridor.practice.supercalculatorjava.entity.ExpressionType;
import com.zalridor.practice.supercalculatorjava.fragment.FractionFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.services.DownLoadManagerService;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.KeyboardLayout;
import com.umeng.analytics.MobclickAgent;
import com.xmovlot.studentcomputers1.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Registers itself as listener of its own drawer in onCreate, so the content can slide with the
 * drawer and the fragment can re-read settings when the drawer closes.
 */
public class MainActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {

    @BindView(R.id.slide_menu)
    public DrawerLayout mDrawerLayout;       //实现从左侧进行滑动的滑动框控件

    @BindView(R.id.menu_layout)
    public LinearLayout menuLayout;//左侧滑动菜单

    @BindView(R.id.calculator_history)
    public ImageView historyIcon;//计算器历史记录图标

    @BindView(R.id.calculator_sidebar)
    public ImageView mSidebar;    //侧边栏图标，随菜单滑动而旋转

    @BindView(R.id.main_title)
    public TextView titleText;//主界面最上方的标题

    @BindView(R.id.fraction_calculator)
    public LinearLayout fractionCalculator;//显示分数计算器的布局，单击该布局会进入进行分数计算的界面

    @BindView(R.id.fraction_text)
    public TextView fractionText;//显示分数计算器的文字，在左侧滑动菜单用于进行分数计算

    @BindView(R.id.icon_cal)
    public ImageView iconCal;//滑动菜单中的计算器图标

    @BindView(R.id.icon_cal_unsel)
    public ImageView iconCalUnsel;//滑动菜单中的分数计算器图标

    @BindView(R.id.icon_course_unsel)
    public ImageView iconCourseUnsel;//滑动菜单中的教程图标

    @BindView(R.id.icon_date)
    public ImageView iconDate;//滑动菜单中的时间计算器图标

    @BindView(R.id.icon_setting_unsel)
    public ImageView iconSettingUnsel;//滑动菜单中的设置图标

    @BindView(R.id.icon_unit_conversion)
    public ImageView iconUnitConversion;//滑动菜单中的单位转换图标

    /**
     * Found with findViewById in onCreate rather than bound, like the drawer rows and texts below;
     * selectMenuItem dereferences all of them, so it must not run before onCreate assigns them.
     */
    public LinearLayout algorithmSettingLayout;//滑动菜单栏的键盘算法

    public LinearLayout userFuncSettingLayout;//滑动菜单栏的自定义算法

    @BindView(R.id.icon_algo)
    public ImageView iconAlgo;//滑动菜单中的键盘算法图标

    @BindView(R.id.icon_userfunc)
    public ImageView iconUserFunc;//滑动菜单中的自定义算法图标

    @BindView(R.id.theme_setting_icon)
    public ImageView themeSettingIcon;//主题设置列表中的图标

    @BindView(R.id.shake_icon)
    public ImageView shakeIcon;//主题设置列表中的摇一摇图标

    @BindView(R.id.digit_game)
    public ImageView gameIcon;//游戏的图标
    /**
     * Filled in onCreate from the splash data; the theme toggle switches currentGameIconUrl
     * between the light and dark URLs.
     */
    public String currentGameIconUrl = "";//目前需要显示的游戏图标链接
    public String lightGameIconUrl = "";//浅色主题游戏图标链接
    public String darkGameIconUrl = "";//深色主题游戏图标链接

    /**
     * Shown one after another as each layer is clicked; the third click stores showGuide, and then
     * onCreate no longer shows the first layer.
     */
    public LinearLayout guide1Layout;//新手引导页面的第一层
    public LinearLayout guide2Layout;//新手引导页面的第二层
    public LinearLayout guide3Layout;//新手引导页面的第三层

    public LinearLayout slideCalculatorLayout;// 滑动菜单栏的计算器
    public LinearLayout slideCourseLayout;// 滑动菜单栏的教程
    public LinearLayout dateConversionLayout;// 滑动菜单栏的时间计算器
    public LinearLayout slideSettingLayout;// 滑动菜单栏的设置
    public LinearLayout slideConversionLayout;// 滑动菜单栏的单位转换
    public TextView calculatorText;// 滑动菜单栏的计算器
    public TextView courseText;// 滑动菜单栏的教程
    public TextView slideText;// 滑动菜单栏单位转换的文字
    public TextView algorithmSettingText;// 滑动菜单里键盘算法页的文字
    public TextView userFuncSettingText;// 滑动菜单里自定义算法页的文字
    public TextView dateText;// 滑动菜单栏里时间计算器的文字
    public TextView settingText;// 滑动菜单栏的设置的文字

    public Preferences preferences;

    public Unbinder butterKnifeUnbinder;//解绑BindView

    public SharedPreferences scrollPreferences;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits the app.
     */
    public long lastBackPressTime = 0;
    /**
     * Found or created in onCreate; many lifecycle callbacks below pass work to it after checking
     * null or isAdded.
     */
    public ScienceFragment scienceFragment;// 科学计算器
    public ImageView groupMarkerIcon;// 组别标记图标
    /**
     * Taken from the launch intent only when the file sits in the download folder;
     * onWindowFocusChanged reads it and clears it.
     */
    public String tempUrl;// 待安装的安装包路径
    /**
     * formula, formulaType and formulaUid hold the state read back in onRestoreInstanceState until
     * messageHandler puts it into the fragment; an empty formula makes the handler do nothing.
     */
    public String formula = "";
    public String formulaType = "";
    public long formulaUid = -1;
    /**
     * Time of the last accepted history click, used to drop any click that comes within 1000 ms of
     * it.
     */
    public long lastHistoryClickTime = 0;

    /**
     * Dispatches clicks by view id. The theme, shake, sidebar and history buttons show a notice
     * and return early in visitor mode.
     */
    @OnClick
    public void OnClick(View view) {
        switch (view.getId()) {
            // Flips between the two themes, stores the new one and applies it, so the later
            // getThemeType reads in this case already see the new value.
            case R.id.theme_setting_icon://单击主题设置图标
                if (preferences.isVisitorMode()) {
                    Helpers.showVisitorNotice(this);//游客模式弹出提示框提示
                    return;
                }
                //保存主题
                if (preferences.getThemeType().equals("light")) {
                    preferences.setThemeType("dark");
                    Helpers.applyTheme("dark");
                } else {
                    preferences.setThemeType("light");
                    Helpers.applyTheme("light");
                }
                refreshThemeIcons();//根据主题切换相应的图标
                // Light theme gives a light gray status bar with dark icons and the light game
                // icon; dark theme gives a dark status bar, the white placeholder and the dark
                // game icon.
                int placeResId = R.drawable.digit_game_icon;//图标的显示占位图
                //根据主题的不同切换显示的游戏图标
                if (preferences.getThemeType().equals("light")) {
                    FontLoader.setStatusBar(this, Color.parseColor("#f5f5f5"), true);
                    currentGameIconUrl = lightGameIconUrl;
                } else {
                    placeResId = R.drawable.digit_game_white_icon;
                    FontLoader.setStatusBar(this, Color.parseColor("#222631"), false);
                    currentGameIconUrl = darkGameIconUrl;
                }
                // Nothing is reloaded when the splash data gave no icon URL; skipMemoryCache keeps
                // Glide from taking the icon from its memory cache.
                if (!TextUtils.isEmpty(currentGameIconUrl)) {
                    Preconditions.checkNotNull(this, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                    Glide.with(this).load(currentGameIconUrl)
                            .placeholder(placeResId).skipMemoryCache(true).into(gameIcon);
                }
                break;
            case R.id.shake_icon: // 摇一摇结算
                if (preferences.isVisitorMode()) {
                    Helpers.showVisitorNotice(this);
                    return;
                }
                // The new shake state is the inverse of the stored one.
                boolean isShow = !preferences.isShakeEnabled();
                preferences.prefs.edit().putBoolean("shake", isShow).apply();//记录摇一摇的开启状态
                //根据摇一摇的开启状态切换对应的图标
                if (isShow) {
                    shakeIcon.setImageResource(R.drawable.shake_open_icon);
                } else {
                    shakeIcon.setImageResource(R.drawable.shake_close_icon);
                }
                if (scienceFragment != null && scienceFragment.isAdded()) {
                    //若摇一摇开启要传感器启动，若摇一摇关闭要关闭传感器
                    scienceFragment.onThemeChanged(this);
                }
                break;
            case R.id.slide_calculator: // 计算器
                closeSlideMenu();//关闭滑动菜单
                break;
            case R.id.slide_course: // 教程
                // Index 2 marks the tutorial row; the help page is picked to match the current
                // theme through its style parameter.
                selectMenuItem(slideCourseLayout, courseText, 2);//选中教程菜单项
                //根据当前主题加载教程内容
                if (preferences.getThemeType().equals("light")) {
                    new WebViewActivity().openWebPage(this, "https://docs.example/appchanneldata/help_doc?aidx=22_&style=light", "");
                } else {
                    new WebViewActivity().openWebPage(this, "https://docs.example/appchanneldata/help_doc?aidx=22_&style=dark", "");
                }
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.slide_conversion: // 单位转换
                selectMenuItem(slideConversionLayout, slideText, 3);//选中单位转换菜单项
                // Request code 102 is shared by unit conversion, date, setting and history, while
                // 223 and 224 mark the algorithm and user function screens; onActivityResult
                // passes all of them to the fragment.
                startActivityForResult(new Intent(this, UnitConversionActivity.class), 102);//打开单位转换界面
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.date_conversion:
                selectMenuItem(dateConversionLayout, dateText, 4);
                startActivityForResult(new Intent(this, DateActivity.class), 102);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.slide_setting: // 设置
                selectMenuItem(slideSettingLayout, settingText, 6);
                startActivityForResult(new Intent(this, SettingActivity.class), 102);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.algorithm_setting:// 键盘算法页
                selectMenuItem(algorithmSettingLayout, algorithmSettingText, 5);
                startActivityForResult(new Intent(this, AlgorithmSortActivity.class), 223);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.userfunc_setting:// 自定义算法页
                selectMenuItem(userFuncSettingLayout, userFuncSettingText, 7);
                startActivityForResult(new Intent(this, UserFunctionActivity.class), 224);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.calculator_sidebar://单击侧边栏
                if (preferences.isVisitorMode()) {
                    Helpers.showVisitorNotice(this);
                    return;
                }
                // The calculator row is highlighted before the drawer opens, so opening from this
                // icon shows it selected.
                selectMenuItem(slideCalculatorLayout, calculatorText, 0);
                this.mDrawerLayout.openDrawer(GravityCompat.START, true);
                break;
            case R.id.calculator_history://单击历史记录图标
                if (preferences.isVisitorMode()) {
                    Helpers.showVisitorNotice(this);
                    return;
                }
                // Debounce: a tap within 1000 ms of the last accepted one is ignored, so the
                // history screen is not started twice.
                if ((System.currentTimeMillis() - lastHistoryClickTime) <= 1000) //防止多次单击
                    return;
                lastHistoryClickTime = System.currentTimeMillis();
                startActivityForResult(new Intent(this, HistoryActivity.class), 102);//加载历史记录
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.digit_game: //游戏入口
                // The game entry opens the URL that SplashActivity kept, and does nothing when
                // there is none.
                if (!TextUtils.isEmpty(SplashActivity.sharedAdTitle)) {
                    new WebViewActivity().openWebPage(this, SplashActivity.sharedAdTitle, "");
                }
                break;
            case R.id.linear_guide1://新手引导页面
                // Each guide click resets CalcKeys.inverse and moves on to the next layer.
                CalcKeys.inverse = false;
                guide1Layout.setVisibility(View.GONE);
                guide2Layout.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_guide2://新手引导页面
                CalcKeys.inverse = false;
                guide2Layout.setVisibility(View.GONE);
                guide3Layout.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_guide3://单击最后一个引导页面后消失
                CalcKeys.inverse = false;
                guide3Layout.setVisibility(View.GONE);
                // The guide counts as seen only after its last layer, so leaving earlier shows it
                // again on the next start.
                scrollPreferences.edit().putBoolean("showGuide", true).apply();
                break;
            case R.id.fraction_calculator://进入分数计算界面该布局会被选中
                selectMenuItem(fractionCalculator, fractionText, 1);
                // Index 1 highlights the fraction row.
                startActivity(new Intent(this, FractionFragment.class));
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            default:
                break;
        }
    }

    /**
     * 发送恢复公式消息的线程
     */
    public class MessageSenderThread extends Thread {
        @Override
        public void run() {
            // Sends message 0 from this background thread; messageHandler was created on the main
            // thread with the default Handler constructor, so the restore runs on the main thread.
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Restores a saved formula into scienceFragment: it clears the editor, types the formula back
     * in, sets its expression type, deletes the current element and redraws. It reads the formula,
     * formulaType and formulaUid fields set in onRestoreInstanceState.
     */
    public Handler messageHandler = new Handler() {
        // 子类必须重写此方法,接受数据
        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI
            if (TextUtils.isEmpty(formula))
                return;
            MainActivity activity = MainActivity.this;
            ScienceFragment fragment = scienceFragment;
            String newFormula = MainActivity.this.formula;
            String historyUidType = MainActivity.this.formulaType;
            long historyUid = MainActivity.this.formulaUid;

            // Static fields of ScienceFragment carry the restored history id and flag that the
            // formula came from history and still needs saving.
            ScienceFragment.instance = fragment;
            ScienceFragment.historyId = historyUid;
            ScienceFragment.historyRestored = true; //表示当前已经还原过历史公式
            ScienceFragment.historyNeedsSave = true;
            fragment.historyFormula = newFormula;
            // The result views are cleared only once the fragment's views exist, using the scroll
            // view's current width.
            if (fragment.resultFlowLayout != null && fragment.scrollView != null) {
                fragment.resultFlowLayout.setResultText(fragment.scrollView.getWidth(), "");
                fragment.actionFlowLayout.setResultText(fragment.scrollView.getWidth(), "");
            }
            FormulaEditor.getInstance().clearAll(); //清空计算器内容
            Helpers.typeFormula(activity, newFormula); //还原公式
            ScienceFragment.setExpressionType(ExpressionType.fromName(historyUidType));
            FormulaEditor.getInstance().deleteCurrent();
            fragment.needsRefresh = true;
            fragment.refreshFormulaView(activity, false);//更新公式显示
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate so the status bar can be set with icons that
        // match the stored theme.
        preferences = new Preferences(this);
        boolean isLight = preferences.getThemeType().equals("light");
        FontLoader.setStatusBar(this, 0, isLight);
        LatexUtils.logger = Log::d;
        CalculatorMethod.logger = Log::d;
        FormulaConverter.LOGGER = Log::d;//让日志log的输出方式相同
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binds the views into the annotated fields.
        setContentView(R.layout.activity_main_layout);
        StatService.enableAppList(this, false);//MTJ取消获取安装包列表权限的申请
        //BindView绑定组件
        butterKnifeUnbinder = ButterKnife.bind(this);
        /*初始化动态权限*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//小于6.0的版本不需要权限获取
            // Runs only on the first launch. commit writes the flag synchronously, so the request
            // is not repeated if the process ends soon after.
            if (preferences.prefs.getBoolean("first_enter_app", true)) { //第一次进入应用申请权限
                preferences.prefs.edit().putBoolean("first_enter_app", false).commit();
                final MainActivity activity = this;
                // Builds the request on a worker thread after a 500 ms wait.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //申请哪些权限
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // MyApplication.counter is a bit mask: bit values 1, 2, 4, 8 and 16 select
                        // location, phone state, storage, camera and audio. For example, counter 5
                        // (binary 101) tests indices 0 to 4 and adds only location (bit 1) and
                        // storage (bit 4). Bits above 16 add nothing.
                        ArrayList<String> permissions = new ArrayList<>();
                        int counter = MyApplication.counter;
                        for (int index = 0; index < counter; index++) {
                            int bit = 1 << index;
                            if ((counter & bit) == bit) {
                                if (bit == 1) {
                                    permissions.add("android.permission.ACCESS_FINE_LOCATION");
                                } else if (bit == 2) {
                                    permissions.add("android.permission.READ_PHONE_STATE");
                                } else if (bit == 4) {
                                    permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                                } else if (bit == 8) {
                                    permissions.add("android.permission.CAMERA");
                                } else if (bit == 16) {
                                    permissions.add("android.permission.RECORD_AUDIO");
                                }
                            }
                        }
                        //获取未被允许的权限，需要申请
                        ArrayList<String> requestPermissions = new ArrayList<>();
                        // Only permissions not yet granted are requested, under request code 100;
                        // when all are granted, no dialog is shown.
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(activity, permission)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions.add(permission);
                            }
                        }
                        String[] needRequestPermissions = new String[requestPermissions.size()];
                        if (!requestPermissions.isEmpty()) {//如果存在未授权的权限，重新进行申请
                            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(needRequestPermissions), 100);
                        }
                    }
                }).start();
            }
        }
        //读取保存着的计算器运算键的数据数组
        CalcKeys.cachedItems = preferences.getCustomAlgorithms();
        //获取数据若为null或者无数据，无须产生计算器按键
        if (CalcKeys.cachedItems != null && CalcKeys.cachedItems.size() > 0) {
            //若读到错误数据，清除自定义计算器按键的数据,使用默认按键
            List<CardItem> totalList = Helpers.offeredCards(this, Helpers.defaultCards(this));
            // A single stored key without algorithm data makes the whole list fall back to the
            // offered default cards, which are saved at once; the loop stops at the first such
            // item.
            for (int i = 0; i < CalcKeys.cachedItems.size(); i++) {
                if (CalcKeys.cachedItems.get(i).algorithmData == null) {
                    CalcKeys.cachedItems = totalList;
                    preferences.saveCustomAlgorithms();
                    break;
                }
            }
            // Collects the function ids already present; addKeyboardItem checks and extends this
            // set, so it adds no key that is already listed or already added.
            TreeSet<String> keys = new TreeSet<>();
            for (CardItem item : CalcKeys.cachedItems) {
                if (item == null) continue;
                String functionId = item.algorithmData == null ? null : item.algorithmData.functionId;
                if (functionId != null) {
                    keys.add(functionId);
                }
            }
            /*根据添加版本的不同，若用户上个版本没有该按键则加入*/
            if (preferences.getVersionCode() < 18) {
                // Each block adds the keys that a stored version code below its threshold lacks.
                // For example, a stored version 20 runs only the blocks for 21 to 31. The stored
                // code is still the old one here because it is overwritten only after this step.
                addKeyboardItem("greater", R.drawable.ic_keyboard_greater, false, keys);
                addKeyboardItem("ge", R.drawable.ic_keyboard_ge, false, keys);
                addKeyboardItem("less", R.drawable.ic_keyboard_less, false, keys);
                addKeyboardItem("le", R.drawable.ic_keyboard_le, false, keys);
                preferences.saveCustomAlgorithms();
            }
            if (preferences.getVersionCode() < 19) {
                addKeyboardItem(":", R.drawable.ic_keyboard_ratio, false, keys);
                preferences.saveCustomAlgorithms();
            }
            if (preferences.getVersionCode() < 20) {
                addKeyboardItem("uinteg", R.drawable.ic_keyboard_uint, false, keys);
                addKeyboardItem("diff", R.drawable.ic_keyboard_diff, false, keys);
                addKeyboardItem("sum", R.drawable.ic_keyboard_sum, false, keys);
                addKeyboardItem("prod", R.drawable.ic_keyboard_prod, false, keys);
                addKeyboardItem("a", R.drawable.ic_keyboard_a, false, keys);
                addKeyboardItem("k", R.drawable.ic_keyboard_k, false, keys);
                preferences.saveCustomAlgorithms();
            }
            if (preferences.getVersionCode() < 21) {
                addKeyboardItem("z", R.drawable.ic_keyboard_z, true, keys);
                addKeyboardItem("{", R.drawable.ic_keyboard_left_brace, true, keys);
                addKeyboardItem("}", R.drawable.ic_keyboard_right_brace, true, keys);
                addKeyboardItem("[", R.drawable.ic_keyboard_left_bracket, true, keys);
                addKeyboardItem("]", R.drawable.ic_keyboard_right_bracket, true, keys);
                addKeyboardItem("i", R.drawable.ic_keyboard_i, false, keys);
                preferences.saveCustomAlgorithms();
            }
            if (preferences.getVersionCode() < 22) {
                addKeyboardItem("b", R.drawable.ic_keyboard_b, false, keys);
                addKeyboardItem("c", R.drawable.ic_keyboard_c, false, keys);
                addKeyboardItem("m", R.drawable.ic_keyboard_m, false, keys);
                addKeyboardItem("n", R.drawable.ic_keyboard_n, false, keys);
                addKeyboardItem("ρ", R.drawable.ic_keyboard_rho, false, keys);
                addKeyboardItem("θ", R.drawable.ic_keyboard_theta, false, keys);
                preferences.saveCustomAlgorithms();
            }
            if (preferences.getVersionCode() < 23) {
                addKeyboardItem("vector", R.drawable.ic_keyboard_vector, false, keys);
                addKeyboardItem("•", R.drawable.ic_keyboard_vec_dot, false, keys);
                addKeyboardItem("⨉", R.drawable.ic_keyboard_vec_cross, false, keys);
                preferences.saveCustomAlgorithms();
            }
            if (preferences.getVersionCode() < 24) {
                addKeyboardItem("∠", R.drawable.ic_keyboard_angle, false, keys);
                addKeyboardItem("statistic", R.drawable.ic_keyboard_statistic, false, keys);
                preferences.saveCustomAlgorithms();
            }
            if (preferences.getVersionCode() < 25) {
                addKeyboardItem("lim", R.drawable.ic_keyboard_lim, false, keys);
                addKeyboardItem("∞", R.drawable.ic_keyboard_inf, false, keys);
                preferences.saveCustomAlgorithms();
            }
            if (preferences.getVersionCode() < 31) {
                addKeyboardItem("!!", R.drawable.ic_keyboard_factorial2, false, keys);
                preferences.saveCustomAlgorithms();
            }
            // Also adds any default card whose id is still missing, as a large key when its type
            // is 226; newAddCount counts these additions.
            int newAddCount = 0;
            for (CardItem item : totalList) {
                if (item == null) continue;
                FunctionData data = item.algorithmData;
                if (data == null) continue;
                if (addKeyboardItem(data.functionId, data.icon, item.type == 226, keys)) {
                    newAddCount++;
                }
            }
            //检测是否需要排序
            int maxPage = Integer.MIN_VALUE, minPage = Integer.MAX_VALUE, lastPage = -1, disorder = 0;
            // A page smaller than the one before it counts as disorder; lastPage starts at -1, so
            // the first item never does. The loop needs every item and its algorithmData to be
            // non-null.
            for (CardItem totalItem : CalcKeys.cachedItems) {
                if (totalItem.algorithmData.page < lastPage) { // 乱序
                    disorder++;
                }
                lastPage = totalItem.algorithmData.page;
                minPage = Math.min(lastPage, minPage);
                maxPage = Math.max(lastPage, maxPage);
            }
            boolean needSave = false;
            if (disorder > 0) {
                // 排序(按照page从小到大)
                ArrayList<CardItem> sorted = new ArrayList<>(CalcKeys.cachedItems);
                // Stable counting sort by page. count_map counts the items per page, sort_index
                // turns the counts into start positions, and each item then goes to the next free
                // slot of its page. Example: pages 1,0,1,0 give min 0, max 1, counts [2,2] and
                // starts [0,2]; the items land at 2,0,3,1, so the page 0 items come first in their
                // old order.
                int length = maxPage - minPage + 1;
                int[] count_map = new int[length];
                int[] sort_index = new int[length];
                for (CardItem totalItem : CalcKeys.cachedItems) {
                    count_map[totalItem.algorithmData.page - minPage]++;
                }
                for (int i = 1; i <= maxPage - minPage; i++) {
                    sort_index[i] = sort_index[i - 1] + count_map[i - 1];
                }
                for (CardItem totalItem : CalcKeys.cachedItems) {
                    sorted.set(sort_index[totalItem.algorithmData.page - minPage]++, totalItem);
                }
                CalcKeys.cachedItems = sorted;
                needSave = true;
            }
            // Saves when keys were added, the order changed, or no version code was stored yet.
            if (newAddCount > 0 || needSave || preferences.getVersionCode() == 0) {
                preferences.saveCustomAlgorithms();
            }
        }
        // The current version code is stored only now, so the next start skips the version blocks
        // above for keys already handled.
        int version = FontLoader.getVersionCode(this);
        preferences.prefs.edit().putInt("versionCode", version).apply();
        //在线程池中执行重算任务
        MyApplication application = MyApplication.instance;
        // RecalculateTask runs on the shared executor, off the main thread.
        MyApplication.executor.execute(new RecalculateTask(application));
        Intent intent = getIntent();
        /*从通知栏进来的下载更新*/
        if (intent.hasExtra("tempUrl")) {
            // onWindowFocusChanged later opens the path kept here.
            tempUrl = intent.getStringExtra("tempUrl");
            // Only a package in the app's download folder is taken for installing.
            if (tempUrl != null && !DownLoadManagerService.getApkDir(this).equals(new File(tempUrl).getParentFile())) {
                tempUrl = null;
            }
            String title = intent.getStringExtra("title");
        }
        if (intent.hasExtra("url")) {
            String downUrl = intent.getStringExtra("url");
            long contentLen = intent.getLongExtra("downTime", 0);
            String title = intent.getStringExtra("title");
        }
        this.mDrawerLayout.addDrawerListener(this);
        //将科学计算器Fragment添加或显示到容器中
        scienceFragment = (ScienceFragment) getSupportFragmentManager().findFragmentByTag(ScienceFragment.class.getName());
        // The fragment is first looked up by its class-name tag, so after a recreation the
        // existing instance is shown instead of a second one being added.
        if (scienceFragment == null) {
            scienceFragment = new ScienceFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
            backStackRecord.add(R.id.container, scienceFragment, ScienceFragment.class.getName());
            backStackRecord.commit();
        } else {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
            ScienceFragment fragment = scienceFragment;
            backStackRecord.show(fragment);
            backStackRecord.commit();
        }
        //初始化滑动侧边栏的组件
        calculatorText = findViewById(R.id.text_cal);
        // These drawer texts and rows are not bound by ButterKnife; selectMenuItem and the click
        // cases need them assigned.
        courseText = findViewById(R.id.text_course);
        dateText = findViewById(R.id.text_date);
        settingText = findViewById(R.id.text_setting);
        slideText = findViewById(R.id.text_slide);
        algorithmSettingText = findViewById(R.id.text_algorithm_setting);
        userFuncSettingText = findViewById(R.id.text_userfunc_setting);

        slideCalculatorLayout = findViewById(R.id.slide_calculator);
        slideCourseLayout = findViewById(R.id.slide_course);
        slideConversionLayout = findViewById(R.id.slide_conversion);
        dateConversionLayout = findViewById(R.id.date_conversion);
        slideSettingLayout = findViewById(R.id.slide_setting);
        algorithmSettingLayout = findViewById(R.id.algorithm_setting);
        userFuncSettingLayout = findViewById(R.id.userfunc_setting);

        // Needs the bound views and preferences, which are both ready at this point.
        refreshThemeIcons();
        //初始化新手引导页面
        guide1Layout = findViewById(R.id.linear_guide1);
        guide2Layout = findViewById(R.id.linear_guide2);
        guide3Layout = findViewById(R.id.linear_guide3);
        scrollPreferences = getSharedPreferences("scroll_preference", Context.MODE_PRIVATE);
        // The guide keeps showing until its third layer has been clicked once.
        if (!scrollPreferences.getBoolean("showGuide", false)) {
            guide1Layout.setVisibility(View.VISIBLE);
        }
        //初始化游戏图标
        currentGameIconUrl = lightGameIconUrl = darkGameIconUrl = "";
        // The splash subtitle holds the game icon URLs: "light;dark" gives one per theme, and a
        // value without ";" serves both. With a ";" but fewer than two parts, such as "x;", all
        // three URLs stay empty.
        if (!TextUtils.isEmpty(SplashActivity.sharedAdSubtitle) && !TextUtils.isEmpty(SplashActivity.sharedAdTitle)) {
            gameIcon.setVisibility(View.VISIBLE);
            if (SplashActivity.sharedAdSubtitle.contains(";")) {
                String urls[] = SplashActivity.sharedAdSubtitle.split(";");
                if (urls != null && urls.length > 1) {
                    lightGameIconUrl = urls[0];
                    darkGameIconUrl = urls[1];
                    if (preferences.getThemeType().equals("light")) {
                        currentGameIconUrl = lightGameIconUrl;
                    } else {
                        currentGameIconUrl = darkGameIconUrl;
                    }
                }
            } else {
                currentGameIconUrl = darkGameIconUrl = lightGameIconUrl = SplashActivity.sharedAdSubtitle;
            }
            int placeIconRes = R.drawable.digit_game_icon;
            if (preferences.getThemeType().equals("dark")) {
                placeIconRes = R.drawable.digit_game_white_icon;
            }
            //加载游戏图标
            Preconditions.checkNotNull(this, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            Glide.with(this).load(currentGameIconUrl)
                    .placeholder(placeIconRes).skipMemoryCache(true).into(gameIcon);
        } else {
            gameIcon.setVisibility(View.GONE);
        }
        /*版本更新*/
        if (NetworkUtils2.isNetworkAvailable(this)) {
            // The check runs only when a network is available: the dialog task starts first, then
            // UpdateChecker runs with that task on its own thread.
            ProgressTask updateCheckDialog = new UpdateCheckDialog(this, false, new ContextHolder(this));
            updateCheckDialog.params = new Object[0];
            updateCheckDialog.start();// 显示子线程等待信息
            Thread checkThread = new Thread(new UpdateChecker(updateCheckDialog));
            checkThread.start();//子线程进行检查是否需要更新的网络检查
        }
        // Copies the certificate asset into the parent of the files folder once; an existing file
        // is left as it is, and a failed copy is only printed.
        try {
            Context applicationContext = getApplicationContext();
            File filesDir = applicationContext.getFilesDir();//获取内部私有目录
            File cert = new File(filesDir.getParent() + "/" + "com.example.mathapp.cert.pem");
            if (!cert.exists()) {
                Helpers.copyAsset(this, filesDir.getParent() + "/", "com.example.mathapp.cert.pem");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //初始化OAID证书与SDK
        OaidListener oaidListener = new OaidListener(new AppContextHolder(this));
        // When the listener reports no support, the certificate is given to
        // MdidSdkHelper.InitCert; an Error is caught so onCreate carries on, and a failure is only
        // logged.
        if (!oaidListener.hasSupport) {
            try {
                oaidListener.hasSupport = MdidSdkHelper.InitCert(this, OaidListener.readCertPem(this));
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!oaidListener.hasSupport) {
                Log.w("DemoHelper", "getDeviceIds: cert init failed");
            }
        }
        // ret stays 0 if InitSdk throws an Error; a return value of 1008616 starts
        // CertDownloadTask on a new thread with the listener's context.
        int ret = 0;
        try {
            ret = MdidSdkHelper.InitSdk(this, oaidListener.autoCheck, oaidListener);
        } catch (Error e) {
            e.printStackTrace();
        }
        AppContextHolder contextHolder = (AppContextHolder) oaidListener.callback;
        if (ret == 1008616) {
            new Thread(new CertDownloadTask(contextHolder.context)).start();
        }
        // A stored oaid is handed to StatService; an empty one is skipped.
        if (!TextUtils.isEmpty(preferences.prefs.getString("oaid", ""))) {
            StatService.setOaid(this, preferences.prefs.getString("oaid", ""));
        }
        Intent customOpenIntent = getIntent();
        // An installApkUrl extra is passed to ClearCacheHelper.installApk after a 2000 ms wait on
        // the calling thread.
        if (customOpenIntent.hasExtra("installApkUrl")) {
            String installApkUrl = getIntent().getStringExtra("installApkUrl");
            if (!TextUtils.isEmpty(installApkUrl)) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ClearCacheHelper.installApk(this, installApkUrl);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending restore message, so the handler does not reach into the fragment
        // once the activity is gone.
        if (messageHandler != null) {//移除未处理的消息
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (butterKnifeUnbinder != null) {
            butterKnifeUnbinder.unbind();//解绑ButterKnife的绑定
        }
    }

    /**
     * 滑动菜单关闭时重新读取摇一摇和键盘设置
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        // Only while the fragment is attached: the shake listener is registered again through
        // onThemeChanged, and the keyboard's left-button state is read again from preferences,
        // giving the fragment a Preferences if it has none.
        if (scienceFragment != null && scienceFragment.isAdded()) {
            //摇一摇的开启状态有可能发生变化，重新注册摇一摇监听
            scienceFragment.onThemeChanged(this);
            //滑动菜单关闭时重新读取键盘样式
            if (scienceFragment.preferences == null) {
                scienceFragment.preferences = new Preferences(this);
            }
            boolean uiState = scienceFragment.preferences.isKeyboardLeftShowButton();
            KeyboardLayout keyboardLayout = scienceFragment.keyboardLayout;
            if (keyboardLayout != null) {
                keyboardLayout.setUIState(uiState);
            }
        }
        // The drawer's shake icon is matched to the stored state each time the drawer closes.
        boolean isShow = preferences.isShakeEnabled();
        //根据摇一摇的开启状态切换图标
        if (shakeIcon != null) {
            if (isShow) {
                shakeIcon.setImageResource(R.drawable.shake_open_icon);
            } else {
                shakeIcon.setImageResource(R.drawable.shake_close_icon);
            }
        }
    }

    /**
     * 滑动菜单滑动时平移主界面并旋转侧边栏图标
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Child 0 of the DrawerLayout is the main content. It moves right by drawer width times
        // offset, and the sidebar icon turns with it. Example: a 300 px drawer at offset 0.5
        // shifts the content 150 px and rotates the icon 90 degrees.
        View mContent = mDrawerLayout.getChildAt(0);
        mContent.setTranslationX(drawerView.getMeasuredWidth() * slideOffset);
        mSidebar.setRotation(180 * slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * 将返回结果交给科学计算器处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment only while it is attached; any exception it throws is printed
        // and swallowed.
        if (scienceFragment != null && scienceFragment.isAdded()) {
            try {
                scienceFragment.handleActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Visitor mode switches StatService into browse mode; a null preferences counts as not
        // visitor.
        if (preferences != null && preferences.isVisitorMode()) {//若游客模式则BaiduStat模式切换
            StatService.browseMode(true);
        } else {
            StatService.browseMode(false);
        }
        // applyOrientation needs scienceFragment, which onCreate has assigned by this point.
        applyOrientation(getResources().getConfiguration().orientation);//让界面适应屏幕的方向
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys formula, uUid and type must match the ones read in onRestoreInstanceState.
        if (scienceFragment != null) {
            outState.putString("formula", scienceFragment.lastFormula);//保存上一个计算公式
            outState.putLong("uUid", ScienceFragment.historyId);//保存历史uid
            outState.putString("type", ScienceFragment.getExpressionTypeName());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            formula = savedInstanceState.getString("formula");
            formulaUid = savedInstanceState.getLong("uUid");
            formulaType = savedInstanceState.getString("type");
            // The restore runs through messageHandler rather than here; the handler returns early
            // when the formula is empty.
            new MessageSenderThread().start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);//让界面适应屏幕方向
        // Night and day modes both call onThemeChanged2; an undefined mode leaves the fragment as
        // it is.
        int nightModeFlags = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;//获取深色模式
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                //当前为深色模式
                if (scienceFragment != null) {
                    scienceFragment.onThemeChanged2(this);
                }
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                //当前为浅色模式
                if (scienceFragment != null) {
                    scienceFragment.onThemeChanged2(this);
                }
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs when focus returns with a pending install path; tempUrl is copied and cleared
        // first, so a later focus change does not start the install again.
        if (hasFocus && !TextUtils.isEmpty(tempUrl)) {
            MyApplication.taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String destPath = tempUrl;
                    tempUrl = null;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Context context = getApplication();
                    File file = new File(destPath);
                    try {
                        long nowTime = System.currentTimeMillis();
                        // The install is skipped if the file is gone or if another open happened
                        // within 1000 ms, as tracked by FontLoader.lastOpenTime.
                        if (file.exists() && nowTime - FontLoader.lastOpenTime >= 1000) {
                            FontLoader.lastOpenTime = nowTime;
                            //跳转到新版本应用安装页面
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // From Android N a FileProvider content URI with a read grant is used;
                            // below that a file URI is used. NEW_TASK is needed because the start
                            // goes through the application context.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri contentUri = FileProvider.getUriForFile(context, "com.example.mathapp.fileprovider", file);
                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            } else {
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // If the install cannot be started, the package file is deleted.
                        e.printStackTrace();
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
        }
    }

    /**
     * 根据屏幕方向修改界面
     * @param orientation 屏幕方向
     */
    public final void applyOrientation(int orientation) {
        // Landscape lays the content and title side by side, and portrait stacks them; any other
        // orientation keeps the layout and only passes the value on to the fragment. contentLayout
        // is null-checked, while titleLayout and scienceFragment must exist.
        LinearLayout contentLayout = findViewById(R.id.main_contain);
        LinearLayout titleLayout = findViewById(R.id.title_contain);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏时的处理
            if (contentLayout != null) {
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏时的处理
            if (contentLayout != null) {
                contentLayout.setOrientation(LinearLayout.VERTICAL);
            }
            titleLayout.setOrientation(LinearLayout.VERTICAL);
        }
        scienceFragment.adjustKeyboardWeight(orientation);
    }

    /**
     * 关闭滑动菜单栏
     */
    public void closeSlideMenu() {
        // Only an open drawer is closed, and the calculator row is selected again first.
        DrawerLayout drawerLayout = this.mDrawerLayout;
        //若该布局不可见，没必要对其进行关闭
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            selectMenuItem(slideCalculatorLayout, calculatorText, 0);
            drawerLayout.closeDrawer(GravityCompat.START, true);
        }
    }

    /**
     * 根据按键名添加键盘按键
     * @param keyName 键盘类型名
     * @param iconRes 键盘图标资源
     * @param isLArge 是否是大结构
     * @param newSet 已有按键名的集合
     * @return 添加成功则返回true，否则返回false
     */
    public final boolean addKeyboardItem(String keyName, int iconRes, boolean isLArge, Set<String> newSet) {
        // A null or already present key is rejected. Otherwise the name goes into newSet and a new
        // CardItem is appended to CalcKeys.cachedItems. Large keys get page 0 and type 226; other
        // keys get type 227 and page 1 when the new data's page is 0.
        if (keyName == null || newSet.contains(keyName)) return false;// 已存在, 直接返回
        newSet.add(keyName);// 添加到集合
        FunctionData data = new FunctionData();//只有两个数据需要初始化
        data.functionId = keyName;
        data.icon = iconRes;
        if (isLArge) {//大布局
            data.page = 0;
        } else if (data.page == 0) {
            data.page = 1;
        }
        CardItem newItem = new CardItem();
        newItem.algorithmData = data;//设置存放数据
        newItem.type = isLArge ? 226 : 227;//设置布局的样式类型
        CalcKeys.cachedItems.add(newItem);// 加到数组
        return true;
    }

    /**
     * Ends the editing of a user function: the drawer selects the calculator item again.
     */
    public void finishUserFuncEdit() {
        selectMenuItem(slideCalculatorLayout, calculatorText, 0);
    }

    /**
     * 高亮左侧滑动菜单中选中的项
     * @param view 需要进行样式修改的布局
     * @param textView 需要进行样式修改的布局上的文字
     * @param category 选中项的类型
     */
    public final void selectMenuItem(LinearLayout view, TextView textView, int category) {
        //让所有的布局恢复为未选中状态
        slideConversionLayout.setBackground(null);
        dateConversionLayout.setBackground(null);
        slideSettingLayout.setBackground(null);
        slideCourseLayout.setBackground(null);
        slideCalculatorLayout.setBackground(null);
        algorithmSettingLayout.setBackground(null);
        userFuncSettingLayout.setBackground(null);
        fractionCalculator.setBackground(null);
        menuLayout.setBackgroundColor(getResources().getColor(R.color.menu_bg_color));

        calculatorText.setTextColor(getResources().getColor(R.color.menu_text_color));
        dateText.setTextColor(getResources().getColor(R.color.menu_text_color));
        settingText.setTextColor(getResources().getColor(R.color.menu_text_color));
        algorithmSettingText.setTextColor(getResources().getColor(R.color.menu_text_color));
        userFuncSettingText.setTextColor(getResources().getColor(R.color.menu_text_color));
        slideText.setTextColor(getResources().getColor(R.color.menu_text_color));
        courseText.setTextColor(getResources().getColor(R.color.menu_text_color));
        fractionText.setTextColor(getResources().getColor(R.color.menu_text_color));

        // Every row, text and icon is reset first, so only the row passed in ends up highlighted.
        iconCal.setImageResource(R.drawable.icon_cal);
        iconDate.setImageResource(R.drawable.icon_date);
        iconCalUnsel.setImageResource(R.drawable.icon_cal_unsel);
        iconCourseUnsel.setImageResource(R.drawable.icon_course_unsel);
        iconSettingUnsel.setImageResource(R.drawable.icon_setting_unsel);
        iconAlgo.setImageResource(R.drawable.img_algo);
        iconUserFunc.setImageResource(R.drawable.img_userfunc);
        iconUnitConversion.setImageResource(R.drawable.icon_unit_conversion);
        // Any category outside 0 to 5 and 7, such as 6, gives the setting icon its selected image.
        if (category == 0) {//基础计算器模式
            iconCal.setImageResource(R.drawable.icon_cal_selected);
        } else if (category == 1) {//分数计算器模式
            iconCalUnsel.setImageResource(R.drawable.icon_cal_unsel_selected);
        } else if (category == 2) {//教程界面
            iconCourseUnsel.setImageResource(R.drawable.icon_course_unsel_selected);
        } else if (category == 3) {//单位转换模式
            iconUnitConversion.setImageResource(R.drawable.icon_unit_conversion_selected);
        } else if (category == 4) {//时间计算器模式
            iconDate.setImageResource(R.drawable.icon_date_selected);
        } else if (category == 5) {//键盘算法界面
            iconAlgo.setImageResource(R.drawable.icon_algo_selected);
        } else if (category == 7) {//自定义函数界面
            iconUserFunc.setImageResource(R.drawable.icon_userfunc_selected);
        } else {
            iconSettingUnsel.setImageResource(R.drawable.icon_setting_unsel_selected);//设置界面
        }
        //标记选中的布局
        view.setBackgroundResource(R.drawable.icon_slide_sel_background);
        textView.setTextColor(getResources().getColor(R.color.main_text_color));
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults, font scale 1.0 among them, before
        // returning the resources, so resource lookups in this activity use that default
        // configuration.
        Resources resources = super.getResources();

        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return resources;
    }

    /**
     * 根据主题切换相应的图标
     * 切换滑动菜单里的图标
     */
    public final void refreshThemeIcons() {
        //根据摇一摇的开启状态切换图标
        if (preferences.isShakeEnabled()) {
            shakeIcon.setImageResource(R.drawable.shake_open_icon);
        } else {
            shakeIcon.setImageResource(R.drawable.shake_close_icon);
        }
        //主题变换，图标也需变换
        if (preferences.getThemeType().equals("light")) {
            themeSettingIcon.setImageResource(R.drawable.theme_white_icon);
        } else {
            themeSettingIcon.setImageResource(R.drawable.theme_black_icon);
        }
        // The group marker is looked up again on each call and may be absent from the layout.
        groupMarkerIcon = findViewById(R.id.group_marker);
        if (groupMarkerIcon != null) {
            groupMarkerIcon.setImageResource(R.drawable.group_marker);
        }
        mSidebar.setImageResource(R.drawable.icon_sidebar);
        historyIcon.setImageResource(R.drawable.icon_history);
        titleText.setTextColor(getResources().getColor(R.color.text_color));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);//MTJ统计暂停
        MobclickAgent.onPause(this);//UMeng统计暂停
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);//MTJ统计继续
        MobclickAgent.onResume(this);//UMeng统计继续
    }

    @Override
    public void onBackPressed() { //监听返回按钮
        // The first press, or one more than 2000 ms after the last, only shows the exit toast and
        // records the time; a second press within 2000 ms calls AppExitHelper.exitApp.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastHelper toastHelper = new ToastHelper();
            toastHelper.showToast(this, this.getString(R.string.quit_exit), Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AppExitHelper.exitApp();
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        }
    }
}
