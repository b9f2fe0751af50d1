/*
 * Shows each calculation step string as one row holding up to two fractions with an operator
 * between them. onBindViewHolder parses the string. A single operand may be split at "/" into
 * numerator and denominator. Two operands are split at the first space, with the operator in
 * between. In numerators and denominators, the letters A, S, M and D become the four arithmetic
 * signs.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringHelpers;
import com.xmovlot.studentcomputers1.R;

import java.util.List;

public class CalculateStepAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<String> steps;

    public CalculateStepAdapter(Context context, List<String> stepList) {
        this.context = context;
        this.steps = stepList;
    }

    @Override
    public int getItemCount() {
        if (this.steps != null) {
            return this.steps.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StepViewHolder viewHolder = (StepViewHolder) holder;
        String temp2 = this.steps.get(position);
        // A null or empty step skips every setter, the divider included.
        if (!TextUtils.isEmpty(temp2)) {
            // indexOf returns -1 when there is no space and 0 when the step starts with one, and
            // both count as a single operand. The operator and second-operand views are blanked
            // first.
            if (temp2.indexOf(" ") < 1) {
                viewHolder.symbolText.setText("");
                viewHolder.secondNum.setText("");
                viewHolder.secondDenominator.setText("");
                if (temp2.contains("/")) {
                    String str = temp2.substring(0, temp2.indexOf("/"));
                    String f = StringHelpers.substringAfter(temp2, "/", 1);
                    // Example: numerator text "1A2" is shown as "1 + 2"; the denominator comes
                    // from StringHelpers.substringAfter past the "/".
                    viewHolder.firstNum.setText(str.replace("A", " + ").replace("S", " - ").replace("M", " × ").replace("D", " ÷ "));
                    viewHolder.firstDenominator.setText(f.replace("A", " + ").replace("S", " - ").replace("M", " × ").replace("D", " ÷ "));
                } else {
                    // Without "/" the step is shown raw, with no letter replaced.
                    viewHolder.firstNum.setText(temp2);
                }
            } else {
                // For "3/4 S 1/2" the first space is at index 3, so the left operand is "3/4" and
                // the operator is "S", shown as " - ". Only S is mapped for the operator, and the
                // right operand comes from substringAfter.
                String f = temp2.substring(0, temp2.indexOf(" "));

                String f8 = StringHelpers.substringAfter(temp2, " ", 3);

                String opt = temp2.substring(temp2.indexOf(" ") + 1, temp2.indexOf(" ") + 2);
                viewHolder.symbolText.setText(opt.replace("S", " - "));
                if (f.contains("/")) {
                    String f2 = f.substring(0, f.indexOf("/"));

                    String f9 = StringHelpers.substringAfter(f, "/", 1);

                    viewHolder.firstNum.setText(f2.replace("A", " + ").replace("S", "-").replace("M", " × ").replace("D", " ÷ "));
                    viewHolder.firstDenominator.setText(f9.replace("A", " + ").replace("S", " - ").replace("M", " × ").replace("D", " ÷ "));
                }

                if (f8.contains("/")) {
                    String f4 = f8.substring(0, f8.indexOf("/"));
                    String f10 = StringHelpers.substringAfter(f8, "/", 1);

                    viewHolder.secondNum.setText(f4.replace("A", " + ").replace("S", " - ").replace("M", " × ").replace("D", " ÷ "));
                    viewHolder.secondDenominator.setText(f10.replace("A", " + ").replace("S", " - ").replace("M", " × ").replace("D", " ÷ "));
                }
            }
            // Only the last row hides its divider.
            if (position == this.steps.size() - 1) {
                viewHolder.dividerLine.setVisibility(View.GONE);
            } else {
                viewHolder.dividerLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_calculate_step, parent, false);
        return new StepViewHolder(view);
    }


    /**
     * There is one view type, so every row uses item_calculate_step.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class StepViewHolder extends RecyclerView.ViewHolder {
        public TextView firstDenominator;
        public TextView secondNum;
        public TextView secondDenominator;
        public TextView symbolText;
        public TextView firstNum;
        public FrameLayout dividerLine;

        public StepViewHolder(View view) {
            super(view);
            this.firstNum = view.findViewById(R.id.first_num);
            this.firstDenominator = view.findViewById(R.id.first_denominator);
            this.secondNum = view.findViewById(R.id.second_num);
            this.secondDenominator = view.findViewById(R.id.second_denominator);
            this.symbolText = view.findViewById(R.id.tv_symbol);
            this.dividerLine = view.findViewById(R.id.line);
        }
    }
}
