/*
 * Shows saved fraction calculations. Each row has a date, one or two operands with an operator,
 * and a result, and each operand or result is drawn in a three-slot block for whole part,
 * numerator and denominator. Stored strings mark a whole part with "_" and a fraction with "/",
 * and onBindViewHolder splits each one into those slots. A tap removes that entry from the popup's
 * history, loads its expression into the host fragment and closes the popup. A long press opens a
 * delete dialog. Both actions need listener to be an ItemActionHandler.
 */
package app.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.popup.DeleteItemClickListener;
import app.popup.DialogDismissListener;
import app.popup.ItemActionHandler;
import app.util.StringHelpers;
import app.util3.DateUtils;
import com.zalridor.practice.supercalculatorjava.fragment.FractionFragment.HistoryCallback;
import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;
import com.xmovlot.studentcomputers1.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FractionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LayoutInflater inflater;
    /**
     * Stays null unless assigned from outside; while it is null, taps and long presses on rows do
     * nothing.
     */
    public OnHistoryActionListener listener;
    /**
     * getItemCount and onBindViewHolder read it without a null check, so the list passed in must
     * not be null.
     */
    public final List<FractionData> items;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public interface OnHistoryActionListener {

    }

    public FractionHistoryAdapter(Context context, List<FractionData> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        // Both tags get the position, but only itemLayout's is read, by the holder's click
        // handlers.
        holder.itemView.setTag(Integer.valueOf(position));
        viewHolder.itemLayout.setTag(Integer.valueOf(position));
        FractionData pendingInput = this.items.get(position);
        // A null entry skips all binding.
        if (pendingInput != null) {
            String expression = pendingInput.getExpression(); //算式
            String result = pendingInput.getResult();

            // The date and all ten views are cleared first because each format below fills only
            // some of them and holders are reused. They are cleared whether or not the
            // expression is shown.
            viewHolder.createTime.setText("");
            viewHolder.leftFirst.setText("");
            viewHolder.leftSecond.setText("");
            viewHolder.leftThird.setText("");
            viewHolder.rightFirst.setText("");
            viewHolder.rightSecond.setText("");
            viewHolder.rightThird.setText("");
            viewHolder.resultFirst.setText("");
            viewHolder.resultSecond.setText("");
            viewHolder.resultThird.setText("");
            viewHolder.symbolText.setText("");

            if (!TextUtils.isEmpty(expression)) {
                // The date appears only with an expression, because the clearing above leaves it
                // blank otherwise.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(pendingInput.getCreateTime());
                Date date = calendar.getTime();
                // When DateUtils.isSameDay accepts the date, the row shows the fixed label;
                // otherwise dateFormat writes it as year-month-day.
                if (DateUtils.isSameDay(date)) {
                    viewHolder.createTime.setText("今天");
                } else {
                    viewHolder.createTime.setText(dateFormat.format(calendar.getTime()));
                }

                // indexOf returns -1 with no space and 0 when the text starts with one. Both mean
                // a single operand, which fills only the left block.
                if (expression.indexOf(" ") < 1) {// 只有一个fraction数据
                    // There are four cases by marker: "_" alone means a whole number, "/" alone a
                    // proper fraction, both a mixed number, and neither means plain text shown as
                    // is.
                    String f2;
                    String f6;
                    //整数
                    if (!expression.contains("/") && expression.contains("_")) {
                        // For "5_" the whole slot gets "5".
                        String str = expression.substring(0, expression.indexOf("_"));
                        viewHolder.leftFirst.setText(str);
                    }//分数
                    else if (expression.contains("/") && !expression.contains("_")) {
                        // For "3/4" the numerator slot gets "3", and the denominator comes from
                        // StringHelpers.substringAfter past the "/".
                        f2 = expression.substring(0, expression.indexOf("/"));
                        f6 = StringHelpers.substringAfter(expression, "/", 1);
                        viewHolder.leftSecond.setText(f2);
                        viewHolder.leftThird.setText(f6);
                    }//带分数
                    else if (expression.contains("/") && expression.contains("_")) {
                        // For "2_3/4" the whole slot gets "2" and the numerator slot gets "3", the
                        // text between "_" and "/". The "_" must come before the "/", or the
                        // substring bounds are reversed and the call throws.
                        String fs = expression.substring(0, expression.indexOf("_"));
                        f2 = expression.substring(expression.indexOf("_") + 1, expression.indexOf("/"));
                        f6 = StringHelpers.substringAfter(expression, "/", 1);
                        viewHolder.leftFirst.setText(fs);
                        viewHolder.leftSecond.setText(f2);
                        viewHolder.leftThird.setText(f6);
                    } else if (!expression.contains("/") && !expression.contains("_")) {
                        viewHolder.leftFirst.setText(expression);
                    }
                } else {//有两个fraction数据
                    //数值
                    String f1 = expression.substring(0, expression.indexOf(" "));
                    // The left operand is the text before the first space, and the right one is
                    // taken past that space by StringHelpers.substringAfter. For "1/2 A 1/3" the
                    // left operand is "1/2" and the symbol below is "A".
                    String f5 = StringHelpers.substringAfter(expression, " ", 3);
                    //符号
                    String symbol = expression.substring(expression.indexOf(" ") + 1, expression.indexOf(" ") + 2);
                    // Only "S" is mapped, to "-"; any other operator character is shown unchanged.
                    viewHolder.symbolText.setText(symbol.replace("S", "-"));

                    // The left operand uses the same four cases as a single operand, filling the
                    // left block.
                    if (!f1.contains("/") && f1.contains("_")) {//整数
                        String str = f1.substring(0, f1.indexOf("_"));
                        viewHolder.leftFirst.setText(str);
                    } else if (f1.contains("/") && !f1.contains("_")) {
                        String f1_f = f1.substring(0, f1.indexOf("/"));
                        String f1_l = StringHelpers.substringAfter(f1, "/", 1);
                        viewHolder.leftSecond.setText(f1_f);
                        viewHolder.leftThird.setText(f1_l);
                    } else if (f1.contains("/") && f1.contains("_")) {
                        String f1s = f1.substring(0, f1.indexOf("_"));
                        String f3 = f1.substring(f1.indexOf("_") + 1, f1.indexOf("/"));
                        String f1_b = StringHelpers.substringAfter(f1, "/", 1);
                        viewHolder.leftFirst.setText(f1s);
                        viewHolder.leftSecond.setText(f3);
                        viewHolder.leftThird.setText(f1_b);
                    } else if (!f1.contains("/") && !f1.contains("_")) {
                        viewHolder.leftFirst.setText(f1);
                    }

                    // The right operand repeats those cases for the right block.
                    if (!f5.contains("/") && f5.contains("_")) {//整数
                        String str = f5.substring(0, f5.indexOf("_"));
                        viewHolder.rightFirst.setText(str);
                    } else if (f5.contains("/") && !f5.contains("_")) {
                        String temp_f2 = f5.substring(0, f5.indexOf("/"));
                        String temp_f6 = StringHelpers.substringAfter(f5, "/", 1);
                        viewHolder.rightSecond.setText(temp_f2);
                        viewHolder.rightThird.setText(temp_f6);
                    } else if (f5.contains("/") && f5.contains("_")) {
                        String temp_fs = f5.substring(0, f5.indexOf("_"));
                        String temp_f8 = f5.substring(f5.indexOf("_") + 1, f5.indexOf("/"));
                        String temp_f10 = StringHelpers.substringAfter(f5, "/", 1);
                        viewHolder.rightFirst.setText(temp_fs);
                        viewHolder.rightSecond.setText(temp_f8);
                        viewHolder.rightThird.setText(temp_f10);
                    } else if (!f5.contains("/") && !f5.contains("_")) {
                        viewHolder.rightFirst.setText(f5);
                    }
                }
            }
            // The result is parsed even without an expression, into the result block.
            if (!TextUtils.isEmpty(result)) {

                // A whole-number result is wrapped in parentheses, so "7_" is shown as "(7)"; a
                // result with no marker is shown bare.
                if (!result.contains("/") && result.contains("_")) {//返回整数结果
                    String str = result.substring(0, result.indexOf("_"));
                    viewHolder.resultFirst.setText("(" + str + ")");
                }//返回分数结果
                else if (result.contains("/") && !result.contains("_")) {
                    String temp_f2 = result.substring(0, result.indexOf("/"));
                    String temp_f6 = StringHelpers.substringAfter(result, "/", 1);
                    viewHolder.resultSecond.setText(temp_f2);
                    viewHolder.resultThird.setText(temp_f6);
                }//返回带分数结果
                else if (result.contains("/") && result.contains("_")) {
                    String temp_fs = result.substring(0, result.indexOf("_"));
                    String temp_f8 = result.substring(result.indexOf("_") + 1, result.indexOf("/"));
                    String temp_f10 = StringHelpers.substringAfter(result, "/", 1);
                    viewHolder.resultFirst.setText(temp_fs);
                    viewHolder.resultSecond.setText(temp_f8);
                    viewHolder.resultThird.setText(temp_f10);
                } else if (!result.contains("/") && !result.contains("_")) {
                    viewHolder.resultFirst.setText(result);

                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.fraction_history_item_layout, parent, false);
        // The view type, always 0 here, stays in the tag until onBindViewHolder replaces it with the position.
        view.setTag(Integer.valueOf(viewType));
        return new HistoryViewHolder(view);
    }

    /**
     * There is a single view type, so every row uses fraction_history_item_layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView leftFirst;
        public TextView leftSecond;
        public TextView leftThird;
        public TextView rightFirst;
        public TextView rightSecond;
        public TextView rightThird;
        public TextView resultFirst;
        public TextView resultSecond;
        public TextView resultThird;
        public TextView symbolText;
        public LinearLayout itemLayout;
        public TextView createTime;

        public RelativeLayout leftBlock;
        public RelativeLayout rightBlock;
        public RelativeLayout resultBlock;

        public HistoryViewHolder(View view) {
            super(view);
            // The three blocks reuse the ids tv_1 to tv_3, so each slot is looked up inside its
            // own block to get the right view.
            leftBlock = (RelativeLayout) view.findViewById(R.id.include_1);
            rightBlock = (RelativeLayout) view.findViewById(R.id.include_2);
            resultBlock = (RelativeLayout) view.findViewById(R.id.include_3);
            this.createTime = view.findViewById(R.id.create_time);
            leftFirst = leftBlock.findViewById(R.id.tv_1);
            leftSecond = leftBlock.findViewById(R.id.tv_2);
            leftThird = leftBlock.findViewById(R.id.tv_3);
            rightFirst = rightBlock.findViewById(R.id.tv_1);
            rightSecond = rightBlock.findViewById(R.id.tv_2);
            rightThird = rightBlock.findViewById(R.id.tv_3);
            resultFirst = resultBlock.findViewById(R.id.tv_1);
            resultSecond = resultBlock.findViewById(R.id.tv_2);
            resultThird = resultBlock.findViewById(R.id.tv_3);

            this.symbolText = view.findViewById(R.id.tv_symbol);
            itemLayout = view.findViewById(R.id.item_layout);
            // Only itemLayout takes clicks, and its tag holds the position set in onBindViewHolder.
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (FractionHistoryAdapter.this.listener != null) {
                int position = ((Integer) view.getTag()).intValue();
                // The listener is cast to ItemActionHandler, whose popupState and hostFragment
                // both handlers use.
                onHistoryClickListener((ItemActionHandler) FractionHistoryAdapter.this.listener, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (FractionHistoryAdapter.this.listener != null) {
                int position = (Integer) view.getTag();
                onHistoryLongClickListener((ItemActionHandler) FractionHistoryAdapter.this.listener, position);
            }
            // Returning true consumes the long press, so a tap does not also fire on that row.
            return true;
        }
    }

    /**
     * position indexes listener.popupState.history. The entry is removed from that list and its
     * expression loaded into the fragment. Then window alpha returns to 1 and the popup closes.
     */
    private void onHistoryClickListener(ItemActionHandler listener, int position) {
        // The position comes from the row tag, so it is the index of the row as last bound.
        FractionData pendingInput = listener.popupState.history.remove(position);
        // hostFragment must be a HistoryCallback; its fragment shows the expression and then
        // refreshes.
        HistoryCallback callback = (HistoryCallback) listener.hostFragment;
        String expression = pendingInput.getExpression();
        callback.fragment.showExpression(expression);
        callback.fragment.refreshExpression();
        listener.popupState.setWindowAlpha(1.0f);
        listener.popupState.popupWindow.dismiss();
    }

    private void onHistoryLongClickListener(ItemActionHandler listener, final int position) {
        // popupState.context must be an Activity, since it is cast to get a layout inflater.
        AlertDialog.Builder clearBuilder = new AlertDialog.Builder(listener.popupState.context, R.style.dialogActivityTheme);
        Activity act = (Activity) listener.popupState.context;
        LayoutInflater inflater = act.getLayoutInflater();

        View view = inflater.inflate(R.layout.delete_layout_2, null);
        clearBuilder.setView(view);
        AlertDialog alertDialog = clearBuilder.create();

        // Confirming hands the position and the dialog to DeleteItemClickListener, and cancelling
        // hands the dialog to DialogDismissListener. Both are wired before the dialog is shown.
        view.findViewById(R.id.positive).setOnClickListener(new DeleteItemClickListener(listener, position, alertDialog));

        view.findViewById(R.id.negative).setOnClickListener(new DialogDismissListener(listener, alertDialog));

        alertDialog.show();
    }
}
