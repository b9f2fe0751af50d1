/*
 * Factorial element that supplies only its three layout resources and the op name "factorial". All
 * behaviour is inherited from OneOpLayout.
 */
package app.latex.view;

import android.content.Context;

import com.xmovlot.studentcomputers1.R;

/**
 * 功能： 阶乘
 */
public class FactorialFunctionView extends OneOpLayout {
    public FactorialFunctionView(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public int[] getLayoutResIds() {
        return new int[]{R.layout.layout_latex_factorial_1,
                R.layout.layout_latex_factorial_2,
                R.layout.layout_latex_factorial_3};
    }

    @Override
    public String getOp() {
        // The op name is passed to the shared OneOpLayout logic.
        return "factorial";
    }
}
