/*
 * Drives one page of a date tool whose behaviour, held in mode, follows the title given to
 * newInstance. The four modes are: the interval between two picked date-times (0); the begin date
 * beside the string ChineseCalendar.toLunarString gives for it (1); a single picked date-time with
 * a day, hour or minute unit chosen from a popup (2); and a clock for a time zone picked in
 * UniversalSearchActivity (3). onCreateView chooses the mode and shows only that mode's blocks,
 * then onActivityCreated sets the calendars to now and fills the first labels. Pickers write back
 * into the shared calendars and labels, and in mode 0 each change reruns updateResult. In mode 3 a
 * background ticker posts a message to updateHandler every second, and onDestroyView stops it.
 */
package com.zalridor.practice.supercalculatorjava.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.calendar.picker.LunarDatePickerDialog;
import app.calendar.picker.DateTimePickerDialog;
import app.calendar.picker.ChineseCalendar;
import app.calc.engine.DateDiffResult;
import app.calc.ui.TimeZoneUpdater;
import app.util3.DateUtils;

import com.zalridor.practice.supercalculatorjava.activity.UniversalSearchActivity;
import com.xmovlot.studentcomputers1.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@SuppressLint("ValidFragment")
public class DateViewPagerFragment extends Fragment {

    /**
     * Page kind, 0 to 3, set in onCreateView from the title. It also steers showPicker, the picker
     * listener and updateHandler. If the title matches none of the four strings, the value from
     * the previous onCreateView (or the initial 0) stays.
     */
    public int mode = 0;
    /**
     * Loop flag of timeTicker. onDestroyView sets it and onCreateView clears it. The ticker thread
     * checks it before each tick, so the loop ends about one sleep after the flag is set.
     */
    public boolean stopped = false;
    @BindView(R.id.date_tv_img)
    public ImageView dateTvImg;
    @BindView(R.id.tv_label1)
    public TextView tvLabel1;
    @BindView(R.id.tv_show_calculation_result)
    public TextView tvShowCalculationResult;
    /**
     * These three are static, so a single value is shared by every instance; onActivityCreated
     * rewrites them from resources each time any instance is set up.
     */
    public static String defaultTitle;
    /**
     * beginPrefix and endPrefix carry a trailing space and label the two rows in mode 1.
     */
    public static String beginPrefix;
    public static String endPrefix;
    @BindView(R.id.linear_date_calculation)
    public LinearLayout linearDateCalculation;
    @BindView(R.id.linear_dst)
    public LinearLayout linearDst;


    @BindView(R.id.tv_other_country)
    public TextView tvOtherCountry;
    @BindView(R.id.date)
    public LinearLayout date;
    @BindView(R.id.date_world_time)
    public LinearLayout dateWorldTime;
    @BindView(R.id.date_interval)
    public LinearLayout dateInterval;
    @BindView(R.id.linear_end_time)
    public LinearLayout linearEndTime;
    @BindView(R.id.linear_contain_end_time)
    public LinearLayout linearContainEndTime;

    @BindView(R.id.tv_current_country)
    public TextView tvCurrentCountry;
    @BindView(R.id.date_tv_beginTime)
    public TextView dateTvBeginTime;
    @BindView(R.id.date_tv_endTime)
    public TextView dateTvEndTime;
    @BindView(R.id.contain_switch)
    public ImageView containSwitch;
    @BindView(R.id.date_tv_day)
    public TextView dateTvDay;
    @BindView(R.id.date_tv_day1)
    public TextView dateTvDay1;
    @BindView(R.id.date_tv_week)
    public TextView dateTvWeek;
    @BindView(R.id.date_tv_month)
    public TextView dateTvMonth;
    @BindView(R.id.date_tv_year)
    public TextView dateTvYear;
    @BindView(R.id.date_tv_hour)
    public TextView dateTvHour;
    @BindView(R.id.date_tv_minute)
    public TextView dateTvMinute;
    @BindView(R.id.date_tv_currentTime)
    public TextView dateTvCurrentTime;
    @BindView(R.id.date_tv_standardTime)
    public TextView dateTvStandardTime;
    @BindView(R.id.date_tv_dst)
    public TextView dateTvDst;
    @BindView(R.id.tv_begin)
    public TextView tvBegin;
    @BindView(R.id.tv_end)
    public TextView tvEnd;
    @BindView(R.id.date_tv_choose_type)
    public TextView dateTvChooseType;
    @BindView(R.id.date_et_input)
    public EditText dateEtInput;
    @BindView(R.id.img_choose_type)
    public ImageView imgChooseType;

    /**
     * Inflated once and kept. After onDestroyView, a recreated view reuses the same hierarchy and
     * only the ButterKnife binding is redone.
     */
    public View allView;
    /**
     * The popup most recently opened from the unit chooser; typeClickListener dismisses this
     * instance after an option is tapped.
     */
    public PopupWindow mPopupWindow;
    public Context mContext;
    public String pageTitle;
    public Unbinder unbinder;

    /**
     * Passed to DateUtils.describeInterval as its third argument. The contain switch toggles it
     * and swaps the switch image to match.
     */
    public boolean containChecked;
    /**
     * updateResult writes nothing until both flags are true. Mode 0 sets both in
     * onActivityCreated, and the picker listener sets the matching flag after each pick.
     */
    public boolean beginSelected;
    public boolean endSelected;

    /**
     * Unit chosen in the popup: 0 for tv_day, 1 for tv_hour, 2 for tv_min.
     */
    public int calcType;

    /**
     * All four are set to the current time in onActivityCreated. beginCalendar and endCalendar
     * feed the mode 0 result, intervalCalendar holds the mode 2 pick, and pickerCalendar supplies
     * the lunar picker's year, month and day. The picker listener mutates these objects in place,
     * and DateTimePickerDialog is handed the same object rather than a new calendar.
     */
    public Calendar beginCalendar, endCalendar, intervalCalendar, pickerCalendar;
    // 当前时间
    public Calendar currentCalendar;
    /**
     * Time zone id taken from the search screen's "timezone" extra. The ticker reads its current
     * value into every message, so a new pick takes effect on the next tick. It stays null until a
     * zone is picked, which keeps onCreateView from restarting the ticker.
     */
    public String otherTimeZone;
    /**
     * True when the picked zone's getDSTSavings is non-zero. In updateHandler it decides whether
     * both a daylight and a standard time are shown, or the standard row alone.
     */
    public boolean otherHasDst;

    /**
     * Text that every date label of the page holds (yyyy年MM月dd日); date calculation needs it in
     * the begin time.
     */
    public static final String BEGIN_TIME_MARK = "年";

    /**
     * The lunar picker's callback: on confirm the picker writes the picked date through it into the
     * tapped text view (val$a) and the end time of this fragment (this$0).
     */
    public static class DateCallback implements LunarDatePickerDialog.DateViewCallback {
        public final DateViewPagerFragment this$0;
        public final TextView val$a;

        public DateCallback(DateViewPagerFragment fragment, TextView touched) {
            this.this$0 = fragment;
            this.val$a = touched;
        }
    }


    /**
     * The title stored here is read back in onCreate and compared with the four unit_date_title
     * strings in onCreateView to choose the mode.
     */
    public static DateViewPagerFragment newInstance(String title) {
        DateViewPagerFragment fragment = new DateViewPagerFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            pageTitle = arguments.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call keeps the existing view objects, and the text they
        // hold, when the view is created again.
        if (allView == null) {
            allView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_date, container, false);

        }
        //获取控件id
        unbinder = ButterKnife.bind(this, allView);
        mContext = getContext();
        // Cleared here so that a ticker started below in mode 3, or one still alive from before
        // onDestroyView, keeps looping.
        stopped = false;
        Resources resources2 = mContext.getResources();
        Drawable drawable2 = resources2.getDrawable(R.drawable.badge_black);
        imgChooseType.setImageDrawable(drawable2);
        // The checks run in this order with mode 0 last. Each match overwrites mode, and a title
        // equal to none of them leaves the earlier value.
        if (pageTitle.equals(getString(R.string.unit_date_title_2))) {
            mode = 1;
        }
        if (pageTitle.equals(getString(R.string.unit_date_title_3))) {
            mode = 2;
        }
        if (pageTitle.equals(getString(R.string.unit_date_title_4))) {
            mode = 3;
        }
        if (pageTitle.equals(getString(R.string.unit_date_title_1))) {
            mode = 0;
        }

        if (mode == 1) {
            if (dateWorldTime != null) {
                dateWorldTime.setVisibility(View.GONE);
            }
            if (date != null) {
                linearContainEndTime.setVisibility(View.GONE);
                date.setVisibility(View.VISIBLE);
                dateInterval.setVisibility(View.GONE);
                linearEndTime.setVisibility(View.VISIBLE);
                tvBegin.setText(getString(R.string.unit_date_title_2_1));
                tvEnd.setText(getString(R.string.unit_date_title_2_2));
                // Mode 1 keeps the end row only to display text: its image is hidden and the row
                // is made non-clickable. This comes after ButterKnife.bind has attached the shared
                // click handler to the row.
                dateTvImg.setVisibility(View.INVISIBLE);
                linearEndTime.setClickable(false);
                tvLabel1.setVisibility(View.GONE);
            }
        } else if (mode == 2) {
            if (dateWorldTime != null) {
                dateWorldTime.setVisibility(View.GONE);
            }
            if (date != null) {
                tvLabel1.setVisibility(View.GONE);
                linearContainEndTime.setVisibility(View.GONE);
                linearEndTime.setVisibility(View.GONE);
                dateInterval.setVisibility(View.GONE);
                if (linearDateCalculation != null) {
                    linearDateCalculation.setVisibility(View.VISIBLE);
                }
            }
        } else if (mode == 3) {
            if (date != null) {
                date.setVisibility(View.GONE);
            }
            if (dateWorldTime != null) {
                dateWorldTime.setVisibility(View.VISIBLE);
            }
            // Runs TimeZoneUpdater on its own thread, handing it this fragment, each time the view
            // is created in mode 3.
            new Thread(new TimeZoneUpdater(this)).start();
            // A zone picked before the view was last destroyed gets its ticker back.
            if (otherTimeZone != null) {
                startTimeTicker();
            }
        } else if (mode == 0) {
            if (dateWorldTime != null) {
                dateWorldTime.setVisibility(View.GONE);
            }
            if (date != null) {
                date.setVisibility(View.VISIBLE);
                dateInterval.setVisibility(View.VISIBLE);
                linearEndTime.setVisibility(View.VISIBLE);
                linearContainEndTime.setVisibility(View.VISIBLE);
                tvLabel1.setVisibility(View.VISIBLE);
            }

        }
        return allView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so mode is already chosen by the time the branches below test
        // it.
        super.onActivityCreated(savedInstanceState);

        // 初始化默认标题
        defaultTitle = getString(R.string.unit_date_title_1_7);
        // The prefixes label the begin and end rows in mode 1.
        beginPrefix = getString(R.string.unit_date_title_4_6) + " ";
        endPrefix = getString(R.string.unit_date_title_4_7) + " ";

        // 初始化日历实例
        beginCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        intervalCalendar = Calendar.getInstance();
        pickerCalendar = Calendar.getInstance();

        // 更新起始时间 TextView
        dateTvBeginTime.setText(dateFormat.format(beginCalendar.getTime())
                + " " + getString(R.string.unit_date_title_1_14) + " " + timeFormat.format(beginCalendar.getTime()));

        // 根据当前模式更新结束时间和计算结果
        if (mode == 0) {
            // Both rows show the same moment, and both flags are set so updateResult runs at once.
            // The first result is therefore for an interval of about zero.
            dateTvEndTime.setText(dateFormat.format(endCalendar.getTime())
                    + " " + getString(R.string.unit_date_title_1_14) + " " + timeFormat.format(endCalendar.getTime()));
            beginSelected = true;
            endSelected = true;
            updateResult();
        }

        // 根据当前模式更新起始时间和结束时间
        if (mode == 1) {
            // Mode 1 shows the begin date on the first row and the ChineseCalendar string for that
            // same calendar on the second.
            String lunarDate = new ChineseCalendar(beginCalendar).toLunarString();
            dateTvBeginTime.setText(beginPrefix + dateFormat.format(beginCalendar.getTime()));
            dateTvEndTime.setText(endPrefix + lunarDate);
        }
    }

    /**
     * Each pass posts a what == 2 message holding the current otherTimeZone, then sleeps for one
     * second. An interrupt is only logged and the loop goes on, so only the stopped flag ends it.
     */
    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("otherCountryName", otherTimeZone);
                    message.setData(bundle);
                    message.what = 2;
                    updateHandler.sendMessage(message);
                    //1秒执行一次
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * Created here but never started. startTimeTicker replaces it with a new thread whenever it is
     * not alive, including this first time.
     */
    public Thread timeThread = new Thread(timeTicker);

    /**
     * 计算date age的逻辑
     */
    public final void updateResult() {

        Log.d("zxr", "end==" + endSelected);
        Log.d("zxr", "bengin==" + beginSelected);
        Log.d("zxr", "containSwitch.isChecked()==" + containChecked);
        // Until both ends are picked, the result views keep their earlier text.
        if (endSelected && beginSelected) {
            // Seconds and milliseconds are zeroed in place because the pickers set only the fields
            // from year to minute. Without this, a calendar created at 12:00:47 would carry 47
            // seconds into the interval.
            beginCalendar.set(Calendar.SECOND, 0);
            beginCalendar.set(Calendar.MILLISECOND, 0);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);
            //计算两个日期之间的间隔情况
            DateDiffResult intervalResult = DateUtils.describeInterval(beginCalendar.getTime(),
                    endCalendar.getTime(), containChecked);
            //赋值给结果控件
            dateTvDay.setText(intervalResult.days);
            dateTvDay1.setText(intervalResult.workdays);
            dateTvWeek.setText(intervalResult.weeksDays);
            dateTvMonth.setText(intervalResult.monthsDays);
            dateTvYear.setText(intervalResult.yearsMonthsDays);
            dateTvHour.setText(intervalResult.hoursMinutes);
            dateTvMinute.setText(intervalResult.totalMinutes);
        }

    }


    /**
     * @param isSwitch 是否是beginTime
     */
    public final void showPicker(final boolean isSwitch, final TextView touchtv) {

        // The lunar picker opens at pickerCalendar, the date picked last (at first the one set in
        // onActivityCreated), in the mode picked last.
        if (mode == 1) {
            // Calendar.MONTH is zero-based, and the value is passed to the dialog unchanged.
            int year = pickerCalendar.get(Calendar.YEAR);
            int month = pickerCalendar.get(Calendar.MONTH);
            int day = pickerCalendar.get(Calendar.DAY_OF_MONTH);

            LunarDatePickerDialog dateTimePickerDialog = new LunarDatePickerDialog(mContext, true,
                    showTime, year, month, day, getResources().getColor(R.color.edit_color));
            // The callback holds both this fragment and the tapped label, so it can reach both.
            dateTimePickerDialog.callback = new DateCallback(this, touchtv);
            dateTimePickerDialog.show();
        } else {
            // In mode 3 no branch below replaces this calendar, so the dialog starts from the
            // current time.
            Calendar targetCal = Calendar.getInstance();
            if (mode == 0) {
                //判断选择的开始还是结束时间
                if (isSwitch) {
                    targetCal = beginCalendar;
                } else {
                    targetCal = endCalendar;
                }
            } else if (mode == 2) {
                targetCal = intervalCalendar;
            }

            // The dialog is handed the live calendar of the chosen row (or intervalCalendar in
            // mode 2), so it starts from that row's current value.
            DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(mContext, true, false, targetCal, isSwitch, getResources().getColor(R.color.edit_color));
            dateTimePickerDialog.listener = new DateTimePickerDialog.OnDateSetListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    // Only year, month, day, hour and minute are copied from the picked date. The
                    // target calendar keeps its own seconds, which updateResult zeroes.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    //点击了起始时间之后
                    if (mode == 0 || mode == 3) {
                        //判断起始时间还是结束时间
                        if (isSwitch) {
                            //更新beginCalendar的年月日时分
                            beginCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                            beginCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                            beginCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                            beginCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                            beginCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                            //将时间传递给时间控件
                            touchtv.setText(beginCalendar.get(Calendar.YEAR)
                                    + "年"
                                    + (beginCalendar.get(Calendar.MONTH) + 1)
                                    + "月"
                                    + beginCalendar.get(Calendar.DAY_OF_MONTH)
                                    + "日"
                                    + " "
                                    + getString(R.string.unit_date_title_1_14)
                                    + " "
                                    + (beginCalendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0"
                                    + beginCalendar.get(Calendar.HOUR_OF_DAY) : beginCalendar
                                    .get(Calendar.HOUR_OF_DAY))
                                    + ":"
                                    + (beginCalendar.get(Calendar.MINUTE) < 10 ? "0"
                                    + beginCalendar.get(Calendar.MINUTE) : beginCalendar
                                    .get(Calendar.MINUTE)));

                            // Each pick sets only its own flag, and updateResult below still waits
                            // for the other end if that end was never set.
                            beginSelected = true;

                        } else {
                            endCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                            endCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                            endCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                            endCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                            endCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));

                            // This label, like the begin label above, is built by hand. The month
                            // is Calendar's zero-based value plus 1 with no padding, while hour
                            // and minute get a leading 0 below 10. For example, month index 2
                            // prints as 3, and hour 9 with minute 5 reads 09:05.
                            touchtv
                                    .setText(endCalendar.get(Calendar.YEAR)
                                            + "年"
                                            + (endCalendar.get(Calendar.MONTH) + 1)
                                            + "月"
                                            + endCalendar.get(Calendar.DAY_OF_MONTH)
                                            + "日"
                                            + " "
                                            + getString(R.string.unit_date_title_1_14)
                                            + " "
                                            + (endCalendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0"
                                            + endCalendar.get(Calendar.HOUR_OF_DAY) : endCalendar
                                            .get(Calendar.HOUR_OF_DAY))
                                            + ":"
                                            + (endCalendar.get(Calendar.MINUTE) < 10 ? "0"
                                            + endCalendar.get(Calendar.MINUTE) : endCalendar
                                            .get(Calendar.MINUTE)));
                            endSelected = true;

                        }

                        // Runs after either end changes, and the contain switch also calls it. It
                        // writes results only once both flags are true.
                        updateResult();

                    } else {
                        // Reached in mode 2. The pick is stored in intervalCalendar and shown
                        // through dateFormat, which pads month and day unlike the hand-built
                        // labels. No result is computed here.
                        intervalCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        intervalCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                        intervalCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                        intervalCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                        intervalCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));

                        touchtv.setText(dateFormat.format(intervalCalendar.getTime())
                                + " " + getString(R.string.unit_date_title_1_14) + " " + timeFormat.format(intervalCalendar.getTime()));

                    }
                }
            };
            dateTimePickerDialog.show();
        }
    }

    /**
     * One handler for all six views; the unit label and its image open the same popup.
     */
    @OnClick({R.id.linearLayout_country, R.id.linearLayout_beginTime, R.id.linear_end_time,
            R.id.date_tv_choose_type, R.id.contain_switch,
            R.id.img_choose_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.linearLayout_country:
                // Request code 9901 is what onActivityResult checks, together with result code
                // 9909.
                Intent intent = new Intent(getActivity(), UniversalSearchActivity.class);
                startActivityForResult(intent, 9901);
                break;
            case R.id.linearLayout_beginTime:
                showPicker(true, dateTvBeginTime);
                break;
            case R.id.linear_end_time:
                showPicker(false, dateTvEndTime);
                break;
            case R.id.contain_switch:
                //判断计算含头含尾开关的状态
                containChecked = !containChecked;
                if (containChecked) {
                    containSwitch.setBackgroundResource(R.drawable.img_switch_open);
                } else {
                    containSwitch.setBackgroundResource(R.drawable.img_switch_close);
                }

                updateResult();

                break;
            case R.id.date_tv_choose_type:
            case R.id.img_choose_type:
                View contentView = View.inflate(mContext, R.layout.pop, null);
                // The popup is focusable and dismisses on outside touches. Each tap builds a new
                // popup and content view and replaces mPopupWindow, which typeClickListener relies
                // on to close the one on screen.
                mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setOutsideTouchable(true);
                Bitmap bm = BitmapFactory.decodeResource(getResources(), 100);
                BitmapDrawable bfb = new BitmapDrawable(getResources(), bm);
                mPopupWindow.setBackgroundDrawable(bfb);
                TextView tv_day = (TextView) contentView.findViewById(R.id.tv_day);
                TextView tv_hour = (TextView) contentView.findViewById(R.id.tv_hour);
                TextView tv_min = (TextView) contentView.findViewById(R.id.tv_min);
                // All three options share typeClickListener, which tells them apart by view id.
                tv_day.setOnClickListener(typeClickListener);
                tv_hour.setOnClickListener(typeClickListener);
                tv_min.setOnClickListener(typeClickListener);

                // The popup is anchored below the unit label.
                mPopupWindow.showAsDropDown(dateTvChooseType);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a result from the search screen with code 9909 is handled. It carries a display
        // name under "address" and a zone id under "timezone".
        if (requestCode == 9901 && resultCode == 9909) {
            String countryName = intent.getStringExtra("address");
            otherTimeZone = intent.getStringExtra("timezone");

            tvOtherCountry.setText(countryName);
            // TimeZone.getTimeZone returns GMT for an id it does not recognise, and GMT's DST
            // savings is 0, so such a pick shows no daylight row.
            int dstSavings = TimeZone.getTimeZone(otherTimeZone).getDSTSavings();
            if (dstSavings != 0) {
                otherHasDst = true;
                linearDst.setVisibility(View.VISIBLE);

            } else {
                otherHasDst = false;
                linearDst.setVisibility(View.GONE);
            }
            // Starts the ticker, or keeps the running one, which sends the new zone on its next
            // tick.
            startTimeTicker();
        }
    }

    /**
     * Starts the ticker unless it is running. A later country pick reuses the running thread,
     * which picks up the new otherTimeZone on its next tick; a finished thread can't start again,
     * so a new one runs.
     */
    private void startTimeTicker() {
        if (!timeThread.isAlive()) {
            timeThread = new Thread(timeTicker);
            timeThread.start();
        }
    }


    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. The ticker's messages from its own thread are therefore handled
     * there. It acts only in mode 3 and ignores messages in every other mode.
     */
    public Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mode == 3) {
                String otherCountryName;
                Bundle bundle = msg.getData();
                switch (msg.what) {

                    case 1:
                        // A what == 1 message carries a zone id under currentCountryName. The
                        // device clock is shown in that zone, and the country label comes from
                        // UniversalSearchActivity.getCountryByTimeZone.
                        String currentCountryName = bundle.getString("currentCountryName");

                        currentCalendar = Calendar.getInstance(TimeZone.getTimeZone(currentCountryName));
                        String currentTimestr = fullDateFormat.format(currentCalendar.getTimeInMillis());
                        if (tvCurrentCountry != null) {
                            tvCurrentCountry.setText(UniversalSearchActivity.getCountryByTimeZone(currentCountryName));

                        }
                        if (dateTvCurrentTime != null) {
                            dateTvCurrentTime.setText(currentTimestr);
                        }
                        break;
                    case 2:
                        otherCountryName = bundle.getString("otherCountryName");

                        TimeZone timezone = TimeZone.getTimeZone(otherCountryName);
                        // requestCalendar reads the present moment in the picked zone, with DST
                        // applied by the platform. Below it serves only to tell which of the two
                        // computed times is in effect.
                        Calendar requestCalendar = Calendar.getInstance();
                        requestCalendar.setTimeZone(timezone);


                        int dst = timezone.getDSTSavings();
                        int rawoffset = timezone.getRawOffset();

                        // Together these two formats turn the current instant into a Date whose
                        // fields, read in the device zone, show the UTC wall clock. serveFormat
                        // writes the time in UTC, and localFormat parses that text back in the
                        // device zone.
                        SimpleDateFormat serveFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        serveFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
                        Date nowDate = null;

                        try {
                            nowDate = localFormat.parse(serveFormat.format(new Date()));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        Calendar nowCalendar2 = Calendar.getInstance();
                        nowCalendar2.setTime(nowDate);

                        Calendar requestNonDstCalendar = (Calendar) nowCalendar2.clone();
                        Calendar requestNonDstCalendar1 = (Calendar) requestNonDstCalendar.clone();
                        // Adding offsets in milliseconds shifts that UTC reading to the zone's
                        // standard wall clock (rawoffset) and to its daylight wall clock
                        // (rawoffset plus dst). For example, with a raw offset of 3,600,000 and
                        // DST savings of 3,600,000, a UTC reading of 10:00:00 becomes 11:00:00
                        // standard and 12:00:00 daylight.
                        requestNonDstCalendar1.add(Calendar.MILLISECOND, rawoffset);

                        // 最终显示的时间经过带有时区的正确计算后显示
                        Calendar requestDstCalendar = (Calendar) requestNonDstCalendar.clone();
                        requestDstCalendar.add(Calendar.MILLISECOND, dst);
                        requestDstCalendar.add(Calendar.MILLISECOND, rawoffset);

                        String requestNonDstStrTime = fullDateFormat.format(requestNonDstCalendar1.getTime());
                        String requestDstStrTime = fullDateFormat.format(requestDstCalendar.getTime());
                        // If the actual hour in the zone equals the standard hour, standard time
                        // is in effect and its string gets the unit_date_title_4_8 prefix;
                        // otherwise the daylight string does. In the example above, an actual hour
                        // of 12 marks the daylight string.
                        if (otherHasDst) {
                            if (requestCalendar.get(Calendar.HOUR_OF_DAY) == requestNonDstCalendar1.get(Calendar.HOUR_OF_DAY)) {
                                requestNonDstStrTime = mContext.getResources().getString(R.string.unit_date_title_4_8) + requestNonDstStrTime;
                            } else {
                                requestDstStrTime = mContext.getResources().getString(R.string.unit_date_title_4_8) + requestDstStrTime;
                            }
                            if (dateTvDst != null) {
                                dateTvDst.setText(requestDstStrTime);
                            }
                            if (dateTvStandardTime != null) {
                                dateTvStandardTime.setText(requestNonDstStrTime);
                            }

                        } else {
                            // Without DST, dst is 0, so the daylight string equals the standard
                            // one and appears in the standard row alone.
                            if (dateTvStandardTime != null) {
                                dateTvStandardTime.setText(requestDstStrTime);
                            }
                        }
                        break;
                    case 0:

                        // A what == 0 message shows a long toast with a fixed message.
                        Toast.makeText(mContext, "请求资源不成功", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }

            }
        }
    };
    /**
     * These formats use the device's default locale and time zone. In case 1, fullDateFormat is
     * given a millisecond long, which SimpleDateFormat.format accepts as a Number.
     */
    public final java.text.SimpleDateFormat fullDateFormat = new java.text.SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    public final java.text.SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public final java.text.SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public boolean showTime = true;   // 显示时间
    /**
     * Each option sets calcType, the unit label and the input hint to match, then dismisses the
     * popup held in mPopupWindow.
     */
    public View.OnClickListener typeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_day:
                    calcType = 0;
                    dateTvChooseType.setText(getString(R.string.unit_date_title_1_3));

                    dateEtInput.setHint(getString(R.string.unit_date_title_3_7));

                    mPopupWindow.dismiss();

                    break;
                case R.id.tv_hour:
                    calcType = 1;
                    dateTvChooseType.setText(getString(R.string.unit_date_title_1_8));

                    dateEtInput.setHint(getString(R.string.unit_date_title_3_8));

                    mPopupWindow.dismiss();
                    break;
                case R.id.tv_min:
                    calcType = 2;
                    dateTvChooseType.setText(getString(R.string.unit_date_title_1_9));

                    dateEtInput.setHint(getString(R.string.unit_date_title_3_9));

                    mPopupWindow.dismiss();
                    break;
            }
        }

    };


    @Override
    public void onDestroyView() {
        //取消UI线程的message和runnable回调
        if (updateHandler != null) {
            // Drops ticks already queued so they don't reach views that unbind clears below. A
            // tick posted before stopped is set can still arrive, and the handler's null checks
            // cover it.
            updateHandler.removeCallbacksAndMessages(null);
        }
        // Ends the ticker loop within about one sleep. If onCreateView clears the flag first, the
        // same thread keeps running and startTimeTicker reuses it.
        stopped = true;
        if (unbinder != null) {
            // Unbinding clears the @BindView fields, which is why updateHandler checks views for
            // null before writing to them.
            unbinder.unbind();
        }
        super.onDestroyView();
    }


}
