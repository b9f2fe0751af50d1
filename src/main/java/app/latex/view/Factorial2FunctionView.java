/*
 * Double-factorial element that supplies only its three layout resources and the op name
 * "factorial2". OneOpLayout does all the inflating, slot handling and conversion.
 */
package app.latex.view;

import android.content.Context;

import com.xmovlot.studentcomputers1.R;

/**
 * 功能：双阶乘
 */
public class Factorial2FunctionView extends OneOpLayout {
    public Factorial2FunctionView(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public int[] getLayoutResIds() {
        return new int[]{R.layout.layout_latex_factorial2_1,
                R.layout.layout_latex_factorial2_2,
                R.layout.layout_latex_factorial2_3};
    }

    @Override
    public String getOp() {
        // The op name is passed to the shared OneOpLayout logic.
        return "factorial2";
    }
}
