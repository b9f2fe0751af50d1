/*
 * Feeds a four-page calculator keyboard to a RecyclerView, where each position is its own view
 * type with its own page layout. The fourth page (position 3) has fixed keys: binding only
 * recolors its dividers and texts and wires its buttons. Pages 0 to 2 are built from
 * CalcKeys.cachedItems, which the constructor loads from saved Preferences or from the defaults.
 * Cards whose page matches are placed into CustomImageButtons in order. Rows are inflated when
 * buttons run short, unused buttons are blanked and surplus rows are removed. Every key tap goes
 * through keyClickListener, which passes the button's tag to ScienceFragment.onKeyboardClick.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calc.engine.CardItem;
import app.calc.engine.FunctionData;
import app.calendar.model.CalcKeys;
import app.util.Helpers;
import app.util.StringHelpers;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.CustomImageButton;
import com.zalridor.practice.supercalculatorjava.widget.KeyboardLayout;
import com.zalridor.practice.supercalculatorjava.widget.KeyboardLayout.KeyboardInputHandler;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Set by loadPreferences; chooses the icon tint on pages 1 and 2.
     */
    public boolean lightTheme = true;
    public Preferences preferences;

    // 用于监听键盘操作
    public KeyboardListener listener;

    // 键盘按钮的点击事件
    public final View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener attached, taps are ignored.
            if (KeyboardAdapter.this.listener != null) {
                try {
                    // The tag is the functionId set during binding; blanked buttons carry "". Any
                    // exception here, such as a null tag or a failed cast, ends in a toast instead
                    // of a crash.
                    String tagString = v.getTag().toString();
                    KeyboardLayout layout = ((KeyboardInputHandler) KeyboardAdapter.this.listener).layout;
                    if (layout.keyBoardListener != null) {
                        // 把按钮tag里的文本交给ScienceFragment处理
                        ((ScienceFragment) layout.keyBoardListener).onKeyboardClick(tagString, true);
                    }
                } catch (Exception e) {
                    new ToastHelper().showToast(KeyboardAdapter.this.context, "输入出错，请重新输入或清空", 0);
                }
            }
        }
    };

    public KeyboardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // 默认的键盘按键列表
        List<CardItem> itemList = Helpers.offeredCards(
                this.context,
                Helpers.defaultCards(this.context)
        );

        // Preferences is created before loadPreferences runs, so that method finds it and does not
        // build a second one.
        this.preferences = new Preferences(this.context);

        // 优先使用Preferences中保存的按键列表
        CalcKeys.cachedItems = preferences.getCustomAlgorithms();
        // A missing or empty saved key list falls back to the default cards computed above.
        if (CalcKeys.cachedItems == null || CalcKeys.cachedItems.size() == 0) {
            CalcKeys.cachedItems = itemList;
        }

        // 读取主题
        loadPreferences(this.context);
    }

    @Override
    public int getItemCount() {
        // 一共4页
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each page its own holder, so RecyclerView
        // never binds one page's layout to another page.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflated;
        switch (viewType) {
            case 0:
                inflated = inflater.inflate(R.layout.math_keyboard_page1, parent, false);
                break;
            case 1:
                inflated = inflater.inflate(R.layout.math_keyboard_page2, parent, false);
                break;
            case 3:
                inflated = inflater.inflate(R.layout.math_keyboard_page4, parent, false);
                break;
            // Any other view type also gets the page 3 layout.
            case 2:
            default:
                inflated = inflater.inflate(R.layout.math_keyboard_page3, parent, false);
                break;
        }
        // The tag is set before the holder is built, because the holder's constructor unboxes it
        // as an Integer.
        inflated.setTag(viewType);
        return new KeyPageViewHolder(inflated);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeyPageViewHolder pageHolder = (KeyPageViewHolder) holder;
        // 在itemView上记下页码
        pageHolder.itemView.setTag(position);

        // 安全检查
        if (CalcKeys.cachedItems == null) {
            return;
        }

        Resources resources = context.getResources();

        // position == 3 说明是第4页，需要对分割线、文字等进行特殊设置
        if (position == 3) {
            // 先设置分割线颜色
            for (int i = 1; i < 24; i++) {
                int resId = resources.getIdentifier(
                        StringHelpers.concatStringInt("fourth_page_line", i),
                        "id",
                        context.getPackageName()
                );
                FrameLayout fl = pageHolder.pageView.findViewById(resId);
                fl.setBackgroundColor(context.getResources().getColor(R.color.line_color));
            }
            // 再设置文字颜色
            for (int i = 1; i < 10; i++) {
                int resId = resources.getIdentifier(
                        StringHelpers.concatStringInt("fourth_page_text", i),
                        "id",
                        context.getPackageName()
                );
                TextView tv = pageHolder.pageView.findViewById(resId);
                tv.setTextColor(context.getResources().getColor(R.color.function_text_color));
            }
            // 同时给所有 CustomImageButton 设置点击监听
            List<View> ibList =
                    Helpers.findViews(pageHolder.pageView, CustomImageButton.class);
            for (View ib : ibList) {
                ib.setOnClickListener(keyClickListener);
            }
            return;
        }

        // 其它页处理线段颜色
        setLineColors((ViewGroup) pageHolder.pageView);

        // The column count comes from the user's setting and drives row width, font size and row
        // trimming below.
        int columns = MyApplication.instance.getKeyboardColumns();
        // The second child is treated as a key row. If its button count differs from the current
        // column count, the page was built for another setting, so every row is removed. The loop
        // below then inflates all rows again from scratch.
        if (((ViewGroup) pageHolder.pageView).getChildCount() > 1) {
            // 取第二个子View，看它有几个 CustomImageButton
            List<View> ibList =
                    Helpers.findViews((ViewGroup) ((ViewGroup) pageHolder.pageView).getChildAt(1), CustomImageButton.class);
            // 如果列数跟 ibList 的个数不同，清空本页
            if (ibList.size() != columns) {
                ((ViewGroup) pageHolder.pageView).removeAllViews();
            }
        }

        if (CalcKeys.cachedItems == null) {
            return;
        }

        // 筛选出属于本page的算法卡片
        ArrayList<CardItem> pageCards = new ArrayList<>();
        // Only cards with algorithm data for this page and a non-empty functionId are kept, in the
        // order of cachedItems.
        for (CardItem c : CalcKeys.cachedItems) {
            FunctionData data = c.algorithmData;
            if (data != null && data.page == position) {
                if (!TextUtils.isEmpty(data.functionId)) {
                    pageCards.add(c);
                }
            }
        }

        int cardCount = pageCards.size();
        // 收集本页所有按钮
        List<View> buttonList =
                Helpers.findViews(pageHolder.pageView, CustomImageButton.class);

        // 1) 先把可显示的卡片依次填入现有按钮
        for (int i = 0; i < cardCount; i++) {
            CardItem c = pageCards.get(i);
            FunctionData data = c.algorithmData;

            // 如果按钮不够，就动态添加
            if (i >= buttonList.size()) {
                ViewGroup lineView = (ViewGroup) inflater.inflate(R.layout.math_keyboard_line, null, false);

                // 去掉过多的按钮
                LinearLayout lineRow = lineView.findViewById(R.id.line_row);
                if (lineRow != null) {
                    // 只保留前 columns*2-1 个子View
                    int maxC = columns * 2 - 1;
                    for (int ci = lineRow.getChildCount() - 1; ci >= maxC; ci--) {
                        lineRow.removeViewAt(ci);
                    }
                    // 如果列数>5，则第一个CustomImageButton的高度降低
                    if (columns > 5) {
                        View firstChild = lineRow.getChildAt(0);
                        if (firstChild instanceof CustomImageButton) {
                            CustomImageButton ibBtn = (CustomImageButton) firstChild;
                            ViewGroup.LayoutParams lp = ibBtn.getLayoutParams();
                            // The multiplication comes first to keep integer precision: with 6
                            // columns, a height of 120 becomes 120 * 5 / 6 = 100.
                            lp.height = lp.height * 5 / columns;
                            ibBtn.setLayoutParams(lp);
                        }
                    }
                }

                // 加到现有List中以便下次循环
                buttonList.addAll(Helpers.findViews(lineView, CustomImageButton.class));
                setLineColors(lineView);

                // 把这一行的子View按原顺序移到 pageView
                List<View> tempList = new ArrayList<>();
                // 从后往前取出lineView里所有子View
                for (int j = lineView.getChildCount() - 1; j >= 0; j--) {
                    View subView = lineView.getChildAt(j);
                    lineView.removeViewAt(j);
                    tempList.add(subView);
                }
                Collections.reverse(tempList);
                for (View subView : tempList) {
                    ((ViewGroup) pageHolder.pageView).addView(subView);
                }

                // 触发测量
                pageHolder.pageView.measure(0, 0);
            }

            // 获取该位置对应的按钮
            CustomImageButton ibBtn = (CustomImageButton) buttonList.get(i);
            // 给按钮设tag（functionId）
            ibBtn.setTag(data.functionId);
            // 获取公式的图标
            int iconRes = KeyboardLayout.getKeyboardIconRes(context, data.functionId, lightTheme);
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconRes);

            // 针对不同页、userFunc状态做图标调整或字体调整
            if (position == 0) {
                if (data.userFunc) {
                    // With more than 5 columns the font shrinks as 90 / columns, so 6 columns
                    // gives 15. At 5 columns or fewer it stays 18, which equals 90 / 5.
                    float fh = (columns > 5) ? (90.0f / columns) : 18.0f;
                    ibBtn.setFontHeight(fh);
                    ibBtn.setShowText(data.resolveId());
                } else {
                    // 若是数字或“.”，直接设置默认图标
                    if (data.functionId.length() == 1 && "0123456789.".contains(data.functionId)) {
                        ibBtn.setImageBitmap(bmp);
                    } else if (data.page == 0 && !data.functionId.equals("ln")) {
                        ibBtn.setImageBitmap(bmp);
                    } else {
                        // 其它情况 tint 为橙色
                        ibBtn.setImageBitmap(Helpers.tint(bmp, Color.parseColor("#ffba00")));
                    }
                }
            } else {
                // position != 0
                if (data.userFunc) {
                    float fh = (columns > 5) ? (90.0f / columns) : 18.0f;
                    ibBtn.setFontHeight(fh);
                    ibBtn.setShowText(data.resolveId());
                } else {
                    // On pages 1 and 2, built-in keys are tinted by theme: one color for the light
                    // theme and another for any other theme.
                    if (lightTheme) {
                        ibBtn.setImageBitmap(Helpers.tint(bmp, Color.parseColor("#505050")));
                    } else {
                        ibBtn.setImageBitmap(Helpers.tint(bmp, Color.parseColor("#CFD3F2")));
                    }
                }
            }

            // The icons are bare shapes, so every key shows its id as its word instead (the button
            // draws a word only without an image).
            if (!data.userFunc) {
                ibBtn.setShowText(data.functionId);
            }

            // 按钮点击监听 & 背景
            ibBtn.setOnClickListener(keyClickListener);
            ibBtn.setBackground(context.getDrawable(R.drawable.keyboard_button_bg_selector));
        }

        // 2) 清空剩下未使用的按钮
        for (int j = cardCount; j < buttonList.size(); j++) {
            View view = buttonList.get(j);
            view.setTag("");
            view.setBackground(null);
            CustomImageButton c = (CustomImageButton) view;
            c.setImageDrawable(null);
            c.setShowText("");
        }

        // 3) 若此页中有剩余的行（多出的部分），则移除多余LinearLayout
        //    计算一下本页需要保留到第几行
        int lastVisibleRowIndex = (cardCount - 1) / columns + 1;
        int rowCount = 0;
        int removeStartIndex = ((ViewGroup) pageHolder.pageView).getChildCount();
        // Only LinearLayout children count as rows. Everything after the row that completes the
        // needed count is removed; if the page has fewer rows, nothing is removed.
        for (int k = 0; k < ((ViewGroup) pageHolder.pageView).getChildCount(); k++) {
            View subView = ((ViewGroup) pageHolder.pageView).getChildAt(k);
            if (subView instanceof LinearLayout) {
                rowCount++;
            }
            if (rowCount == lastVisibleRowIndex) {
                removeStartIndex = k + 1;
                break;
            }
        }
        // 从后往前删除多余的View
        for (int r = ((ViewGroup) pageHolder.pageView).getChildCount() - 1; r >= removeStartIndex; r--) {
            ((ViewGroup) pageHolder.pageView).removeViewAt(r);
        }
    }

    /**
     * 递归遍历 viewGroup 里的所有子View，遇到FrameLayout就把它背景设成line_color
     */
    public final void setLineColors(ViewGroup vg) {
        // Only FrameLayouts are colored as dividers, and the search descends into LinearLayouts
        // only; other view groups are not searched.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof FrameLayout) {
                ((FrameLayout) child).setBackgroundColor(context.getResources().getColor(R.color.line_color));
            } else if (child instanceof LinearLayout) {
                // 继续递归
                setLineColors((LinearLayout) child);
            }
        }
    }

    /**
     * 读取主题设置
     */
    public void loadPreferences(Context ctx) {
        if (this.preferences == null) {
            this.preferences = new Preferences(ctx);
        }
        // Any theme value other than "light" is treated as dark.
        lightTheme = preferences.getThemeType().equals("light");
    }

    // -------------------------------------------
    // 以下是辅助接口+ViewHolder定义
    // -------------------------------------------

    // 由 KeyboardLayout.KeyboardInputHandler 实现
    public interface KeyboardListener {
    }

    /**
     * The page view's tag must already be an Integer when this constructor runs, which
     * onCreateViewHolder ensures; a tap on the page background does nothing.
     */
    public class KeyPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View pageView;

        public KeyPageViewHolder(View v) {
            super(v);
            // 读取页码tag
            ((Integer) v.getTag()).intValue();
            this.pageView = v;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
