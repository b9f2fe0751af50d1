/*
 * Shows the calculation history in a RecyclerView as date header rows and formula entries.
 * getItemViewType returns each IndexedItem's own index, so onCreateViewHolder and the
 * HistoryViewHolder constructor both branch on the value 2 to pick a layout and look up only the
 * views that layout contains. onBindViewHolder gives a header row its name only. For an entry, it
 * splits the TextMessage title on semicolons, turns each piece into LaTeX, and adds one plain
 * TextView or FlexibleRichTextView per piece. It then fills in the result, remark and lock icon.
 * The tap, long-press and remark listeners keep a reference to this adapter, and the long-press
 * one edits the items list directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.IndexedItem;
import app.calendar.model.TextMessage;
import app.util.Helpers;
import app.util.StringHelpers;
import app.util3.LatexUtils;

import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

import java.util.Arrays;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Shared with HistoryItemLongClickListener, which removes rows from it, so the list handed in
     * must support removal.
     */
    public final List<IndexedItem> items;
    /**
     * The click listeners cast this to HistoryActivity, so any other implementation ends in a
     * ClassCastException on tap.
     */
    public final HistoryListener listener;

    public HistoryAdapter(Context ctx, List<IndexedItem> itemList, HistoryListener l) {
        this.context = ctx;
        this.items = itemList;
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one, with a count of 0.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's index field; 2 marks a header row and any other value an
        // entry.
        return items.get(position).index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Only type 2 uses the header layout; every other index shares the content layout.
        if (viewType == 2) {
            itemView = LayoutInflater.from(context)
                    .inflate(R.layout.history_top_view, parent, false);
        } else {
            itemView = LayoutInflater.from(context)
                    .inflate(R.layout.history_content_view, parent, false);
        }
        return new HistoryViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder vh = (HistoryViewHolder) holder;
        IndexedItem indexedItem = items.get(position);

        // Header rows show only their name and skip all the formula building below.
        if (indexedItem.index == 2) {
            vh.formulaText.setText(indexedItem.name);
            return;
        }

        // 普通条目
        TextMessage tm = indexedItem.message;

        // 分割历史公式字符串（以分号分隔多个公式）
        String[] formulas = tm.title.split(";");
        // 清理之前添加的公式View，保留第一个
        if (vh.groupLayout.getChildCount() > 1) {
            for (int i = vh.groupLayout.getChildCount() - 1; i > 0; i--) {
                vh.groupLayout.removeViewAt(i);
            }
        }

        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, vh.groupLayout.getContext().getResources().getDisplayMetrics()
        );

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Gravity.END，添加边距
        lp.gravity = 8388613;
        lp.setMargins(10, 5, 5, 5);

        // Holders are recycled, so every view added for an earlier item is removed first; without
        // this the formulas of several items would pile up in one row.
        vh.groupLayout.removeAllViews();

        // 遍历公式并创建相应视图
        for (int i = 0; i < formulas.length; i++) {
            String expr = formulas[i];
            // Lowercase z becomes Z and X and Y map to themselves; the LatexUtils function names
            // are passed as the words to leave untouched.
            String replaced = Helpers.replaceAllExcept(
                    expr,
                    Arrays.asList("X", "Y", "z"),
                    Arrays.asList("X", "Y", "Z"),
                    LatexUtils.getFunctionNames()
            );

            StringBuilder sb = new StringBuilder();
            LatexUtils.appendLatexFormula(sb, replaced);
            String finalFormula = sb.toString();
            // A bare '%' is escaped for the LaTeX renderer; one already preceded by a backslash is
            // left.
            if (finalFormula.contains("%")) {
                finalFormula = finalFormula.replaceAll("(?<!\\\\)%", "\\\\%");
            }
            // Only expressions with no X/Y/Z variable and no polar form get a trailing "=", so
            // plain arithmetic reads as "expr =" beside its result.
            if (!Helpers.hasXYZ(finalFormula) && !Helpers.isPolar(finalFormula)) {
                // 在末尾加上 "="
                finalFormula = StringHelpers.concatStrings(finalFormula, "=  ");
            }
            // Decimals are rounded to the user's chosen length before display.
            finalFormula = CalculatorMethod.roundDecimals(
                    finalFormula,
                    MyApplication.instance.getDecimalLength()
            );

            // 开启普通文本显示且公式中没有 [ { \ 等特殊符号时，用普通文本显示
            if (MyApplication.instance.isResultWrap()
                    && finalFormula.indexOf('[') < 0
                    && finalFormula.indexOf('{') < 0
                    && finalFormula.indexOf('\\') < 0) {

                // 使用普通文本显示
                TextView textView = new TextView(context);
                textView.setText(finalFormula);
                textView.setTextSize(17f);
                textView.setTextColor(context.getResources().getColor(R.color.text_color));
                vh.groupLayout.addView(textView, lp);

            } else {
                // 使用 FlexibleRichTextView 渲染公式
                FlexibleRichTextView rich = new FlexibleRichTextView(context, false);
                rich.setTextSize(16f);
                // The formula is wrapped in $${...}$$ so the rich text view renders it as display
                // math.
                final String formulaToRender = "$${" + finalFormula + "}$$";
                rich.setText(formulaToRender);

                rich.setOnClickListener(new HistoryRichTextListener(this, tm));
                rich.setOnClickListener(new HistoryItemClickListener(this, tm));
                vh.groupLayout.addView(rich, lp);
            }
        }

        // 判断锁定状态
        if (tm.read) {
            vh.lockIcon.setVisibility(View.VISIBLE);
        } else {
            vh.lockIcon.setVisibility(View.GONE);
        }

        // 锁定按钮事件
        vh.lockIcon.setOnClickListener(new LockIconClickListener(this));

        // 显示结果文本
        vh.resultText.setText(tm.summary);
        // 备注文本
        vh.remarkText.setText(tm.link);

        // 条目点击事件
        vh.itemView.setOnClickListener(new HistoryItemClickListener2(this, tm));
        // 长按条目处理
        vh.itemView.setOnLongClickListener(new HistoryItemLongClickListener(this, tm, vh));
        // 点击“备注”弹出输入框
        vh.remarksLayout.setOnClickListener(new RemarkDialogClickListener(this, tm));
    }

    public interface HistoryListener {
        void returnSelectedFormula(TextMessage data);
    }

    /**
     * Only the fields of the layout that was inflated are set; the others stay null. For example,
     * a type-2 holder has a null groupLayout.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        // 普通ITEM中的要素
        public LinearLayout groupLayout;
        public TextView resultText;
        public TextView remarkText;
        public RelativeLayout remarksLayout;
        public ImageView lockIcon;

        // TOP ITEM 中的要素
        public TextView formulaText;

        public HistoryViewHolder(View view, int type) {
            super(view);
            if (type == 2) {
                // TOP 条目
                formulaText = view.findViewById(R.id.history_formula_text);
            } else {
                // 普通条目
                groupLayout = view.findViewById(R.id.group_linear);
                resultText = view.findViewById(R.id.history_result);
                remarkText = view.findViewById(R.id.remark_text);
                remarksLayout = view.findViewById(R.id.remarks_layout);
                lockIcon = view.findViewById(R.id.lock_icon);
            }
        }
    }
}
