/*
 * Hosts the calculator keypad. It combines a vertical RecyclerView of key pages fed by
 * KeyboardAdapter, four left-hand tab buttons that jump between pages, editing keys (delete,
 * clear, cursor left/right/enter) and a last-result strip that can open a history popup. The
 * constructor inflates the layout and creates the app preferences, and onFinishInflate then looks
 * up the child views and wires the adapter, scroll listener and click listeners, so applyTheme,
 * setLeftIconState and handleClick rely on it having run. selectedIndex is shared in both
 * directions: tab taps set it and request a scroll, while the scroll listener overwrites it with
 * the first visible page. Editing keys reach the listener given to setOnKeyBoardListener as
 * resource strings.
 */
package com.zalridor.practice.supercalculatorjava.widget;

import app.util.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.HistoryTextAdapter;
import app.ui.adapter.KeyboardAdapter;
import app.calendar.model.CalcKeys;
import app.util3.SwipeDeleteCallback;
import app.util3.ToastHelper;
import app.latex.view.HistoryClearListener;
import app.latex.view.KeyboardLayoutHolder;
import app.util.StringHelpers;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.entity.ExpressionType;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;

public class KeyboardLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Filled by onFinishInflate; until then both arrays hold only nulls. setLeftIconState indexes
     * them and the icon tables by position, so the four slots must stay in the same order as the
     * tab views.
     */
    public ImageView[] leftIcons = {null, null, null, null};
    public RelativeLayout[] leftButtons = {null, null, null, null};
    /**
     * Index of the highlighted tab, from 0 to 3 for setLeftIconState. Tab clicks in handleClick
     * write it, and so does onScrolled, which sets it to the first visible adapter position.
     */
    public int selectedIndex = 0;
    /**
     * Set together with pendingScrollPosition when scrollToPosition finds its target below the
     * visible range. The scroll listener clears it once scrolling goes idle, then calls
     * scrollToPosition again for the stored position.
     */
    public boolean scrollPending = false;
    public int pendingScrollPosition;

    /**
     * Kept from the constructor for resource lookups, adapter creation and popup inflation.
     */
    public final Context context;
    public RelativeLayout lastResultLayout;
    public TextView lastResultText;
    /**
     * Both are rebuilt on every tap of the last-result strip while the guide flag is set, and each
     * tap replaces the previous instance.
     */
    public PopupWindow guidePopup;
    public ItemTouchHelper itemTouchHelper;

    public HistoryTextAdapter resultAdapter;
    public ImageView indicator;
    public KeyboardListener keyBoardListener;
    /**
     * The "scroll_preference" file, opened in onFinishInflate. It holds the "showGuide" flag,
     * which gates the history popup and dismissing the tip mask, and the "showTip" flag, which
     * keeps the mask hidden.
     */
    public SharedPreferences preferences;
    /**
     * Copy of the "showGuide" flag, re-read from preferences on each tap rather than cached across
     * taps.
     */
    public boolean guideShown;
    public LinearLayout tipMask;
    /**
     * Created in the constructor so it already exists when onFinishInflate reads the left-column
     * setting and custom algorithms, and when setLeftIconState reads the theme.
     */
    public Preferences appPreferences;
    public KeyboardAdapter keyboardAdapter;

    public LinearLayout leftLayout;
    public LinearLayout topLayout;
    public RecyclerView recyclerView;
    public ImageView clearIcon;
    public ImageView cursorEnterIcon;
    public ImageView cursorLeftIcon;
    public ImageView cursorRightIcon;
    public ImageView deleteIcon;


    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so later
     * findViewById calls on this find them. Only the last-result views are looked up here; the
     * rest wait for onFinishInflate, which the framework calls when this view itself is inflated
     * from XML.
     */
    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.view_keyboard, this, true);
        this.context = context;
        new ArrayList<>();

        this.lastResultLayout = view.findViewById(R.id.last_result_layout);
        this.lastResultText = view.findViewById(R.id.tv_last_result);

        // Must be assigned before onFinishInflate runs, because that method reads it straight
        // away.
        this.appPreferences = new Preferences(context);

    }

    /**
     * Static entry point used by the scroll listener in onFinishInflate to repaint the tab column
     * for a given index on the given keyboard.
     */
    public static void updateLeftIconState(KeyboardLayout keyboard, int index) {
        keyboard.setLeftIconState(index);
    }

    /**
     * Resolves a key label to its drawable. Every comparison runs even after a match, so each call
     * fetches several dozen strings. Digit and dot keys return a theme-specific variant: for
     * example, the label of keyboard_seven gives ic_keyboard_7 when isLightTheme is true and
     * ic_keyboard_70 when false, while operator and function keys ignore the theme.
     */
    public static int getKeyboardIconRes(Context context, String keyboard, boolean isLightTheme) {
        // When TextUtils.isEmpty returns true, the logarithm icon is returned without any comparison being
        // made.
        if (TextUtils.isEmpty(keyboard)) {
            return R.drawable.ic_keyboard_log;
        }
        keyboard.equals(context.getResources().getString(R.string.keyboard_log));

        // 依次比较各按键文本，后面的匹配优先；无匹配时使用对数图标
        int icon = R.drawable.ic_keyboard_log;
        if (keyboard.equals(context.getResources().getString(R.string.keyboard_power))) icon = R.drawable.ic_keyboard_exp;
        if (StringHelpers.equalsResString(context, R.string.keyboard_sqrt, keyboard)) icon = R.drawable.ic_keyboard_sqrt;
        if (StringHelpers.equalsResString(context, R.string.keyboard_frac, keyboard)) icon = R.drawable.ic_keyboard_frac;
        if (StringHelpers.equalsResString(context, R.string.keyboard_divide, keyboard)) icon = R.drawable.ic_keyboard_divide;
        if (StringHelpers.equalsResString(context, R.string.keyboard_ln, keyboard)) icon = R.drawable.ic_keyboard_ln;

        // 数字和主题相关的键
        if (StringHelpers.equalsResString(context, R.string.keyboard_seven, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_7 : R.drawable.ic_keyboard_70;
        // Like seven above, each digit from 0 to 9 has a light-theme drawable and a second one
        // used otherwise; for example, eight gives ic_keyboard_8 or ic_keyboard_80.
        if (StringHelpers.equalsResString(context, R.string.keyboard_eight, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_8 : R.drawable.ic_keyboard_80;
        if (StringHelpers.equalsResString(context, R.string.keyboard_nine, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_9 : R.drawable.ic_keyboard_90;
        if (StringHelpers.equalsResString(context, R.string.keyboard_multiply, keyboard)) icon = R.drawable.ic_keyboard_multiply;
        if (StringHelpers.equalsResString(context, R.string.keyboard_percent, keyboard)) icon = R.drawable.ic_keyboard_percent;

        if (StringHelpers.equalsResString(context, R.string.keyboard_four, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_4 : R.drawable.ic_keyboard_40;
        if (StringHelpers.equalsResString(context, R.string.keyboard_five, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_5 : R.drawable.ic_keyboard_50;
        if (StringHelpers.equalsResString(context, R.string.keyboard_six, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_6 : R.drawable.ic_keyboard_60;
        if (StringHelpers.equalsResString(context, R.string.keyboard_minus, keyboard)) icon = R.drawable.ic_keyboard_minus;
        if (StringHelpers.equalsResString(context, R.string.keyboard_x, keyboard)) icon = R.drawable.ic_keyboard_x;

        if (StringHelpers.equalsResString(context, R.string.keyboard_one, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_1 : R.drawable.ic_keyboard_10;
        if (StringHelpers.equalsResString(context, R.string.keyboard_two, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_2 : R.drawable.ic_keyboard_20;
        if (StringHelpers.equalsResString(context, R.string.keyboard_three, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_3 : R.drawable.ic_keyboard_30;
        if (StringHelpers.equalsResString(context, R.string.keyboard_plus, keyboard)) icon = R.drawable.ic_keyboard_plus;

        if (StringHelpers.equalsResString(context, R.string.keyboard_left_brace, keyboard)) icon = R.drawable.ic_keyboard_left_brace;
        if (StringHelpers.equalsResString(context, R.string.keyboard_left_bracket, keyboard)) icon = R.drawable.ic_keyboard_left_bracket;
        if (StringHelpers.equalsResString(context, R.string.keyboard_left_paren, keyboard)) icon = R.drawable.ic_keyboard_left_paren;
        if (StringHelpers.equalsResString(context, R.string.keyboard_right_brace, keyboard)) icon = R.drawable.ic_keyboard_right_brace;
        if (StringHelpers.equalsResString(context, R.string.keyboard_right_bracket, keyboard)) icon = R.drawable.ic_keyboard_right_bracket;
        if (StringHelpers.equalsResString(context, R.string.keyboard_right_paren, keyboard)) icon = R.drawable.ic_keyboard_right_paren;

        if (StringHelpers.equalsResString(context, R.string.keyboard_zero, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_0 : R.drawable.ic_keyboard_00;
        // The dot key also switches on the theme, between ic_keyboard_dot and ic_keyboard_dot1.
        if (StringHelpers.equalsResString(context, R.string.keyboard_dot, keyboard))
            icon = isLightTheme ? R.drawable.ic_keyboard_dot : R.drawable.ic_keyboard_dot1;
        if (StringHelpers.equalsResString(context, R.string.keyboard_equal, keyboard)) icon = R.drawable.ic_keyboard_equal;

        // From here to the end, the function, constant, variable and relation keys each map to a
        // single drawable whatever the theme.
        if (StringHelpers.equalsResString(context, R.string.keyboard_sin, keyboard)) icon = R.drawable.ic_keyboard_sin;
        if (StringHelpers.equalsResString(context, R.string.keyboard_cos, keyboard)) icon = R.drawable.ic_keyboard_cos;
        if (StringHelpers.equalsResString(context, R.string.keyboard_tan, keyboard)) icon = R.drawable.ic_keyboard_tan;
        if (StringHelpers.equalsResString(context, R.string.keyboard_permutation, keyboard)) icon = R.drawable.ic_keyboard_ap;
        if (StringHelpers.equalsResString(context, R.string.keyboard_combination, keyboard)) icon = R.drawable.ic_keyboard_cp;
        if (StringHelpers.equalsResString(context, R.string.keyboard_arcsin, keyboard)) icon = R.drawable.ic_keyboard_arcsin;
        if (StringHelpers.equalsResString(context, R.string.keyboard_arccos, keyboard)) icon = R.drawable.ic_keyboard_arccos;
        if (StringHelpers.equalsResString(context, R.string.keyboard_arctan, keyboard)) icon = R.drawable.ic_keyboard_arctan;
        if (StringHelpers.equalsResString(context, R.string.keyboard_lcm, keyboard)) icon = R.drawable.ic_keyboard_lcm;
        if (StringHelpers.equalsResString(context, R.string.keyboard_gcd, keyboard)) icon = R.drawable.ic_keyboard_gcd;
        if (StringHelpers.equalsResString(context, R.string.keyboard_degree, keyboard)) icon = R.drawable.ic_keyboard_degree;
        if (StringHelpers.equalsResString(context, R.string.keyboard_minute, keyboard)) icon = R.drawable.ic_keyboard_minute;
        if (StringHelpers.equalsResString(context, R.string.keyboard_second, keyboard)) icon = R.drawable.ic_keyboard_second;
        if (StringHelpers.equalsResString(context, R.string.keyboard_pi, keyboard)) icon = R.drawable.ic_keyboard_pi;
        if (StringHelpers.equalsResString(context, R.string.keyboard_inf, keyboard)) icon = R.drawable.ic_keyboard_inf;
        if (StringHelpers.equalsResString(context, R.string.keyboard_e, keyboard)) icon = R.drawable.ic_keyboard_e;
        if (StringHelpers.equalsResString(context, R.string.keyboard_i, keyboard)) icon = R.drawable.ic_keyboard_i;
        if (StringHelpers.equalsResString(context, R.string.keyboard_factorial, keyboard)) icon = R.drawable.ic_keyboard_factorial;
        if (StringHelpers.equalsResString(context, R.string.keyboard_factorial2, keyboard)) icon = R.drawable.ic_keyboard_factorial2;
        if (StringHelpers.equalsResString(context, R.string.keyboard_abs, keyboard)) icon = R.drawable.ic_keyboard_abs;
        if (StringHelpers.equalsResString(context, R.string.keyboard_log10, keyboard)) icon = R.drawable.ic_keyboard_log10;
        if (StringHelpers.equalsResString(context, R.string.keyboard_log2, keyboard)) icon = R.drawable.ic_keyboard_log2;
        if (StringHelpers.equalsResString(context, R.string.keyboard_mod, keyboard)) icon = R.drawable.ic_keyboard_mod;
        if (StringHelpers.equalsResString(context, R.string.keyboard_y, keyboard)) icon = R.drawable.ic_keyboard_y;
        if (StringHelpers.equalsResString(context, R.string.keyboard_z, keyboard)) icon = R.drawable.ic_keyboard_z;
        if (StringHelpers.equalsResString(context, R.string.keyboard_integ, keyboard)) icon = R.drawable.ic_keyboard_int;
        if (StringHelpers.equalsResString(context, R.string.keyboard_uinteg, keyboard)) icon = R.drawable.ic_keyboard_uint;
        if (StringHelpers.equalsResString(context, R.string.keyboard_diff, keyboard)) icon = R.drawable.ic_keyboard_diff;
        if (StringHelpers.equalsResString(context, R.string.keyboard_greater, keyboard)) icon = R.drawable.ic_keyboard_greater;
        if (StringHelpers.equalsResString(context, R.string.keyboard_ge, keyboard)) icon = R.drawable.ic_keyboard_ge;
        if (StringHelpers.equalsResString(context, R.string.keyboard_less, keyboard)) icon = R.drawable.ic_keyboard_less;
        if (StringHelpers.equalsResString(context, R.string.keyboard_le, keyboard)) icon = R.drawable.ic_keyboard_le;
        if (StringHelpers.equalsResString(context, R.string.keyboard_ratio, keyboard)) icon = R.drawable.ic_keyboard_ratio;
        if (StringHelpers.equalsResString(context, R.string.keyboard_sum, keyboard)) icon = R.drawable.ic_keyboard_sum;
        if (StringHelpers.equalsResString(context, R.string.keyboard_prod, keyboard)) icon = R.drawable.ic_keyboard_prod;
        if (StringHelpers.equalsResString(context, R.string.keyboard_a, keyboard)) icon = R.drawable.ic_keyboard_a;
        if (StringHelpers.equalsResString(context, R.string.keyboard_b, keyboard)) icon = R.drawable.ic_keyboard_b;
        if (StringHelpers.equalsResString(context, R.string.keyboard_c, keyboard)) icon = R.drawable.ic_keyboard_c;
        if (StringHelpers.equalsResString(context, R.string.keyboard_k, keyboard)) icon = R.drawable.ic_keyboard_k;
        if (StringHelpers.equalsResString(context, R.string.keyboard_m, keyboard)) icon = R.drawable.ic_keyboard_m;
        if (StringHelpers.equalsResString(context, R.string.keyboard_n, keyboard)) icon = R.drawable.ic_keyboard_n;
        if (StringHelpers.equalsResString(context, R.string.keyboard_rho, keyboard)) icon = R.drawable.ic_keyboard_rho;
        if (StringHelpers.equalsResString(context, R.string.keyboard_theta, keyboard)) icon = R.drawable.ic_keyboard_theta;
        if (StringHelpers.equalsResString(context, R.string.keyboard_vector, keyboard)) icon = R.drawable.ic_keyboard_vector;
        if (StringHelpers.equalsResString(context, R.string.keyboard_vec_dot, keyboard)) icon = R.drawable.ic_keyboard_vec_dot;
        if (StringHelpers.equalsResString(context, R.string.keyboard_vec_cross, keyboard)) icon = R.drawable.ic_keyboard_vec_cross;
        if (StringHelpers.equalsResString(context, R.string.keyboard_angle, keyboard)) icon = R.drawable.ic_keyboard_angle;
        if (StringHelpers.equalsResString(context, R.string.keyboard_statistic, keyboard)) icon = R.drawable.ic_keyboard_statistic;
        if (StringHelpers.equalsResString(context, R.string.keyboard_lim, keyboard)) icon = R.drawable.ic_keyboard_lim;

        // This is the last matching entry from the checks above, or the logarithm icon if nothing
        // matched.
        return icon;
    }


    /**
     * Repaints the four tabs in three steps: reset every background to the themed corner, override
     * the selected one, then choose pressed or normal icons. The reset must come first, or the
     * loop would paint over the selected background. Only a theme type exactly equal to "light"
     * gets the light corner, and any other value gets the black one. The index must be 0 to 3,
     * otherwise the array access throws.
     */
    private void setLeftIconState(int selectedIndex) {

        if (appPreferences.getThemeType().equals("light")) {
            for (int i = 0; i < leftButtons.length; i++) {
                leftButtons[i].setBackgroundResource(R.drawable.input_left_item_corner);
            }
        } else {
            for (int i = 0; i < leftButtons.length; i++) {
                leftButtons[i].setBackgroundResource(R.drawable.input_left_item_corner_black);
            }
        }

        // Parallel to leftIcons and pressedIcons by index: tab i shows normalIcons[i] when idle
        // and pressedIcons[i] when selected.
        final int[] normalIcons = {
                R.drawable.ic_keyboard_book1,
                R.drawable.ic_keyboard_book2,
                R.drawable.ic_keyboard_book3,
                R.drawable.ic_keyboard_book4
        };

        final int[] pressedIcons = {
                R.drawable.ic_keyboard_book1_pressed,
                R.drawable.ic_keyboard_book2_pressed,
                R.drawable.ic_keyboard_book3_pressed,
                R.drawable.ic_keyboard_book4_pressed
        };


        // The selected background is the same for both themes, and it is applied after the reset
        // loops so it is not overwritten.
        leftButtons[selectedIndex].setBackgroundResource(R.drawable.input_left_item_selected_corner);

        // Exactly one icon, the one at selectedIndex, gets its pressed image, and the other three
        // return to normal. This also clears the previous selection.
        for (int i = 0; i < leftIcons.length; i++) {
            if (selectedIndex == i) {
                leftIcons[i].setImageResource(pressedIcons[i]);
            } else {
                leftIcons[i].setImageResource(normalIcons[i]);
            }
        }
    }

    /**
     * Dispatches on the tapped view's id, and every id handled here was given this layout as its
     * click listener in onFinishInflate. Tab cases store the index, repaint the tabs and scroll to
     * that page. Editing keys look up their key string and pass it to the listener with false as
     * the second argument; when no listener is set they do nothing. Exceptions thrown here are
     * caught by onClick.
     */
    public final void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ic_keyboard_left1:
                selectedIndex = 0;
                setLeftIconState(selectedIndex);
                scrollToPosition(recyclerView, selectedIndex);
                break;

            case R.id.ic_keyboard_left2:
                selectedIndex = 1;
                setLeftIconState(selectedIndex);
                scrollToPosition(recyclerView, selectedIndex);
                break;
            case R.id.ic_keyboard_left3:
                selectedIndex = 2;
                setLeftIconState(selectedIndex);
                scrollToPosition(recyclerView, selectedIndex);
                break;
            // The fourth tab does not use the animated scrollToPosition path. It jumps to position
            // 3 and then pins that item to the top edge with offset 0, so no pending scroll is
            // recorded.
            case R.id.ic_keyboard_left4:
                selectedIndex = 3;
                setLeftIconState(selectedIndex);
                recyclerView.scrollToPosition(selectedIndex);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(selectedIndex, 0);
                break;
            // Delete and the three cursor keys share one pattern: the key string is read from
            // resources at click time, so it follows the current locale.
            case R.id.delete:
                if (this.keyBoardListener != null) {
                    final String key = this.getContext().getString(R.string.keyboard_delete);
                    ((ScienceFragment) this.keyBoardListener).onKeyboardClick(key, false);
                }
                break;
            case R.id.cursor_enter:
                if (this.keyBoardListener != null) {
                    final String key = this.getContext().getString(R.string.keyboard_cursor_enter);
                    ((ScienceFragment) this.keyBoardListener).onKeyboardClick(key, false);
                }
                break;
            case R.id.cursor_left:
                if (this.keyBoardListener != null) {
                    final String key = this.getContext().getString(R.string.keyboard_cursor_left);
                    ((ScienceFragment) this.keyBoardListener).onKeyboardClick(key, false);
                }
                break;
            case R.id.cursor_right:
                if (this.keyBoardListener != null) {
                    final String key = this.getContext().getString(R.string.keyboard_cursor_right);
                    ((ScienceFragment) this.keyBoardListener).onKeyboardClick(key, false);
                }
                break;
            case R.id.clear:
                if (this.keyBoardListener != null) {
                    final String key = this.getContext().getString(R.string.keyboard_clear);
                    ((ScienceFragment) this.keyBoardListener).onKeyboardClick(key, false);
                    // Clear forwards the key first and then resets the fragment's static
                    // expression type and math state. These resets run only when a listener is
                    // set.
                    ScienceFragment.setExpressionType(ExpressionType.NotSecific);
                    ScienceFragment.resetMathState();
                }
                break;
            // Opens the history popup only when "showGuide" is true in the scroll preferences. It
            // defaults to false, so taps do nothing until that flag is written.
            case R.id.last_result_layout:
                guideShown = this.preferences.getBoolean("showGuide", false);
                if (guideShown) {
                    View popup = View.inflate(context, R.layout.pop_result_select, null);
                    // Focusable popup sized to its content; with outside touches enabled and a
                    // background set, tapping elsewhere dismisses it.
                    guidePopup = new PopupWindow(popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                    guidePopup.setOutsideTouchable(true);

                    int[] location = new int[2];
                    // 100 names no resource, so the bitmap is null (decodeResource gives null on a
                    // device): an empty background that lets a touch outside close the popup.
                    Bitmap about = null;
                    guidePopup.setBackgroundDrawable(new BitmapDrawable(this.getResources(), about));
                    this.lastResultText.getLocationOnScreen(location);

                    // Passing 0 for both specs means MeasureSpec UNSPECIFIED, so the popup reports
                    // its natural size before it is shown and can be positioned from that size.
                    popup.measure(0, 0);
                    int popupWidth = popup.getMeasuredWidth();
                    int popupHeight = popup.getMeasuredHeight();
                    // Gravity 0 makes the coordinates absolute on screen. The popup is centred
                    // over the result text with its bottom edge at the text's top. For example,
                    // text at x=100 and width 200 with a popup 120 wide gives x = 100 + 100 - 60 =
                    // 140, and text at y=800 with a popup 300 high gives y = 500.
                    guidePopup.showAtLocation(this.lastResultText, 0, location[0] + this.lastResultText.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);

                    final RecyclerView popRecyclerView = popup.findViewById(R.id.pop_recyclerView);

                    // The adapter is built over the shared CalcKeys.history list, the same list
                    // whose size drives updateLastResultVisibility.
                    resultAdapter = new HistoryTextAdapter(context, CalcKeys.history);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    popRecyclerView.setLayoutManager(layoutManager);
                    popRecyclerView.setHasFixedSize(true);
                    popRecyclerView.setNestedScrollingEnabled(false);
                    popRecyclerView.setAdapter(resultAdapter);


                    // A swipe callback built on the same adapter is attached to the popup list, so
                    // swipe gestures on history rows go through that adapter.
                    SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(resultAdapter);
                    itemTouchHelper = new ItemTouchHelper(swipeDeleteCallback);
                    itemTouchHelper.attachToRecyclerView(popRecyclerView);

                    // Both adapter callbacks are given this layout, so item events and the list
                    // becoming empty are reported back to this view.
                    resultAdapter.listener = new KeyboardLayoutHolder(this);
                    resultAdapter.onItemsEmptyListener = new HistoryClearListener(this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the strip when history has entries and hides it when history is empty. It only
     * switches to VISIBLE from GONE, so a strip that is INVISIBLE stays INVISIBLE even with one
     * entry, while an empty list always forces GONE.
     */
    public void updateLastResultVisibility() {
        if (CalcKeys.history.size() > 0) {
            if (this.lastResultLayout.getVisibility() == View.GONE) {
                this.lastResultLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.lastResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param recyclerView RecyclerView实例
     * @param position     目标项索引
     */
    public final void scrollToPosition(final RecyclerView recyclerView, final int position) {
        // Aligns the item at position with the top edge of the list, and does nothing for layout
        // managers other than LinearLayoutManager. For example, with items 2 to 5 visible,
        // position 1 triggers a smooth scroll up, position 4 scrolls by the top offset of child 2,
        // and position 7 triggers a smooth scroll down plus a pending second pass.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            // 获取当前可视范围
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if (position < firstVisibleItem) {
                // 目标项在可视区域上方，滚动到该位置
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastVisibleItem) {
                // 目标项已在可视区域内，使用精确像素滚动
                int firstItemOffsetViewHolderIndex = position - firstVisibleItem;

                // 确保索引在子视图范围内
                if (firstItemOffsetViewHolderIndex >= 0 && firstItemOffsetViewHolderIndex < recyclerView.getChildCount()) {
                    // The child's top is its distance from the list's top edge. Scrolling by it
                    // moves the target flush to the top. A negative top, when the item is partly
                    // scrolled off, scrolls the other way by the same amount.
                    int scrollPixels = recyclerView.getChildAt(firstItemOffsetViewHolderIndex).getTop();
                    recyclerView.smoothScrollBy(0, scrollPixels);
                }
            } else {
                // 目标项在可视区域下方，先滚动到该位置，再在滚动停止时使用精确滚动
                recyclerView.smoothScrollToPosition(position);

                // 使用一个标记，在滚动停止时进行精确滚动调整
                pendingScrollPosition = position;
                // smoothScrollToPosition only brings the item into view, often at the bottom edge.
                // When the scroll listener sees SCROLL_STATE_IDLE, it calls this method again, and
                // the target, now visible, takes the pixel-exact branch.
                scrollPending = true;
            }
        }
    }

    /**
     * Re-reads icons and colours from resources, which resolve against the current configuration,
     * so calling this after a theme switch picks up the new values. It needs the views found in
     * onFinishInflate. It finishes by repainting the tabs and making the keypad adapter reload its
     * preferences and rebind every row.
     */
    public void applyTheme() {

        clearIcon.setImageResource(R.drawable.ic_keyboard_clear);
        cursorEnterIcon.setImageResource(R.drawable.ic_keyboard_enter);
        cursorLeftIcon.setImageResource(R.drawable.ic_keyboard_left);
        cursorRightIcon.setImageResource(R.drawable.ic_keyboard_right);
        deleteIcon.setImageResource(R.drawable.ic_keyboard_backspace);

        topLayout.setBackgroundColor(context.getResources().getColor(R.color.input_top_bg_color));
        leftLayout.setBackgroundColor(context.getResources().getColor(R.color.input_left_bg_color));
        recyclerView.setBackgroundColor(context.getResources().getColor(R.color.input_right_bg_color));
        lastResultText.setTextColor(context.getResources().getColor(R.color.text_color));

        setLeftIconState(selectedIndex);

        if (keyboardAdapter != null) {
            keyboardAdapter.loadPreferences(context);
            keyboardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty marker type. handleClick casts the registered listener to ScienceFragment to call
     * onKeyboardClick, so the listener passed to setOnKeyBoardListener must be a ScienceFragment.
     */
    public interface KeyboardListener {

    }

    /**
     * Hands the keypad's key taps on to this layout's listener.
     */
    public static class KeyboardInputHandler implements KeyboardAdapter.KeyboardListener {
        /**
         * Back-reference set once in the constructor; onFinishInflate creates one handler and
         * installs it on the keypad adapter.
         */
        public final KeyboardLayout layout;

        public KeyboardInputHandler(KeyboardLayout layout) {
            this.layout = layout;
        }
    }

    /**
     * Every click on the tabs, editing keys and result strip goes through here. Any exception from
     * handleClick, including one thrown by the listener, is turned into a toast and does not
     * propagate.
     */
    @Override
    public void onClick(View view) {
        try {
            handleClick(view);
        } catch (Exception e) {
            new ToastHelper().showToast(this.getContext(), "输入出错，请确认表达式正确", 0);
        }
    }

    /**
     * The order matters here. Preferences are opened before the tip-mask check, the tab arrays are
     * filled before setLeftIconState runs, and CalcKeys.cachedItems is refreshed from the stored
     * custom algorithms before the keypad adapter is created.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.preferences = this.getContext().getSharedPreferences("scroll_preference", Context.MODE_PRIVATE);
        this.tipMask = this.findViewById(R.id.tip_mask);
        this.indicator = this.findViewById(R.id.iv_keyboard_indicator);

        this.leftButtons[0] = this.findViewById(R.id.ic_keyboard_left_bt1);
        this.leftButtons[1] = this.findViewById(R.id.ic_keyboard_left_bt2);
        this.leftButtons[2] = this.findViewById(R.id.ic_keyboard_left_bt3);
        this.leftButtons[3] = this.findViewById(R.id.ic_keyboard_left_bt4);

        this.leftIcons[0] = this.findViewById(R.id.ic_keyboard_1);
        this.leftIcons[1] = this.findViewById(R.id.ic_keyboard_2);
        this.leftIcons[2] = this.findViewById(R.id.ic_keyboard_3);
        this.leftIcons[3] = this.findViewById(R.id.ic_keyboard_4);

        this.clearIcon = this.findViewById(R.id.clear_icon);
        this.cursorEnterIcon = this.findViewById(R.id.cursor_enter_icon);
        this.cursorLeftIcon = this.findViewById(R.id.cursor_left_icon);
        this.cursorRightIcon = this.findViewById(R.id.cursor_right_icon);
        this.deleteIcon = this.findViewById(R.id.delete_icon);

        this.topLayout = this.findViewById(R.id.input_top_layout);
        RelativeLayout inputLayout = this.findViewById(R.id.input_layout);
        this.leftLayout = this.findViewById(R.id.input_left_layout);
        this.recyclerView = this.findViewById(R.id.recycler_view);


        // Initial visibility of the tab column comes from the stored setting; setUIState can
        // change it later.
        if (appPreferences.isKeyboardLeftShowButton()) {
            this.leftLayout.setVisibility(View.VISIBLE);
        } else {
            this.leftLayout.setVisibility(View.GONE);
        }

        CalcKeys.cachedItems = this.appPreferences.getCustomAlgorithms();


        // A new adapter is created for each inflation and kept in keyboardAdapter, so applyTheme
        // can reload it.
        keyboardAdapter = new KeyboardAdapter(context);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(keyboardAdapter);
        keyboardAdapter.listener = new KeyboardInputHandler(this);

        setLeftIconState(selectedIndex);

        // onScrolled fires for user swipes and for the animated scrolls started by tab clicks.
        // During an animation the highlight follows whichever page is currently first visible, not
        // only the tapped tab.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs the second pass that scrollToPosition queued. The flag is cleared before
                // the call, so the call can set it again if the target is still below view.
                if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动已停止，执行精确滚动到目标位置
                    scrollPending = false;
                    scrollToPosition(recyclerView, pendingScrollPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final LinearLayoutManager recyclerViewLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // First visible adapter position, passed directly as the tab index to
                // setLeftIconState.
                selectedIndex = recyclerViewLayoutManager.findFirstVisibleItemPosition();
                updateLeftIconState(KeyboardLayout.this, selectedIndex);
            }
        };
        // 直接加入滚动监听列表
        this.recyclerView.addOnScrollListener(scrollListener);

        this.findViewById(R.id.ic_keyboard_left1).setOnClickListener(this);
        this.findViewById(R.id.ic_keyboard_left2).setOnClickListener(this);
        this.findViewById(R.id.ic_keyboard_left3).setOnClickListener(this);
        this.findViewById(R.id.ic_keyboard_left4).setOnClickListener(this);

        this.findViewById(R.id.clear).setOnClickListener(this);
        this.findViewById(R.id.last_result_layout).setOnClickListener(this);
        this.findViewById(R.id.cursor_enter).setOnClickListener(this);
        this.findViewById(R.id.cursor_left).setOnClickListener(this);
        this.findViewById(R.id.cursor_right).setOnClickListener(this);
        this.findViewById(R.id.delete).setOnClickListener(this);

        // "showTip" becomes true once the mask has been dismissed, so later inflations start with
        // the mask hidden.
        if (this.preferences.getBoolean("showTip", false)) {
            this.tipMask.setVisibility(View.GONE);
        }

        // A tap dismisses the mask only when "showGuide" is already true; otherwise the mask
        // stays. On dismissal, apply() writes "showTip" asynchronously, which is enough for the
        // check above on the next inflation.
        this.tipMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardLayout.this.guideShown = KeyboardLayout.this.preferences.getBoolean("showGuide", false);
                if (KeyboardLayout.this.guideShown) {
                    KeyboardLayout.this.tipMask.setVisibility(View.GONE);
                    KeyboardLayout.this.preferences.edit().putBoolean("showTip", true).apply();
                }
            }
        });
    }


    /**
     * Values 0 and 1 select the first two indicator images, and every other value, including
     * negatives, selects the third.
     */
    public void setActiveIndicator(int index) {

        switch (index) {
            case 0:
                this.indicator.setImageResource(R.drawable.indicator_keyboard_1);
                break;
            case 1:
                this.indicator.setImageResource(R.drawable.indicator_keyboard_2);
                break;
            default:
                this.indicator.setImageResource(R.drawable.indicator_keyboard_3);
        }
    }

    /**
     * Passing null disables the editing keys, because handleClick checks for a listener before
     * forwarding.
     */
    public void setOnKeyBoardListener(KeyboardListener listener) {
        this.keyBoardListener = listener;
    }

    public void setResult(String result) {
        // When TextUtils.isEmpty returns true for the result, the text is left unchanged, and the previous
        // result stays on screen.
        if (!TextUtils.isEmpty(result)) {
            this.lastResultText.setText(result);
        }
    }

    /**
     * If this is called before onFinishInflate, leftLayout is still null and the call does
     * nothing; onFinishInflate then sets visibility from the stored preference instead.
     */
    public void setUIState(boolean showInputLayout) {
        if (this.leftLayout != null) {
            if (showInputLayout) {
                this.leftLayout.setVisibility(View.VISIBLE);
            } else {
                this.leftLayout.setVisibility(View.GONE);
            }
        }
    }
}
