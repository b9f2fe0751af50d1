package app.latex.view;

import android.content.Context;

import com.xmovlot.studentcomputers1.R;

/**
 * Summation template: the sum of the body over the lower index range, written with the sum command.
 */
public class SumView extends OperatorBlock {

    public SumView(Context context, int level) {
        super(context, level);
    }

    @Override
    public String getOp() {
        return "sum";
    }

    @Override
    public int[] getLayoutResIds() {
        return new int[]{R.layout.layout_latex_sum_1, R.layout.layout_latex_sum_2, R.layout.layout_latex_sum_3};
    }
}
