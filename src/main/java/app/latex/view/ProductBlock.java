/*
 * An OperatorBlock that serializes with the operator name prod and supplies three layouts, one for
 * each nesting level.
 */
package app.latex.view;

import android.content.Context;

import com.xmovlot.studentcomputers1.R;

public class ProductBlock extends OperatorBlock {


    public ProductBlock(Context context, int type) {
        super(context, type);
    }

    @Override
    public String getOp() {
        return "prod";
    }

    @Override
    public int[] getLayoutResIds() {
        return new int[]{
                R.layout.layout_latex_prod_1, R.layout.layout_latex_prod_2,
                R.layout.layout_latex_prod_3
        };
    }
}
