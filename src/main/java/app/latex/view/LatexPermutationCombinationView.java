/*
 * Shows a permutation or combination symbol with an upper and a lower input container, and turns
 * it into a tag string in one of three forms chosen by the shared flags CalcKeys.hyperbolic and
 * CalcKeys.inverse. The constructor picks a layout by nesting level and shows the symbol text
 * passed in. appendLatex reads that text back and fails with an error message when it is empty.
 * Cursor order is upper container, then lower, then past the view.
 */
package app.latex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

/**
 * 排列组合
 *     \A["]{"}
 *     \C["]{"}
 */
public class LatexPermutationCombinationView extends BaseEquationView {
    public ConstraintLayout combinationRoot;
    public LinearLayout upRoot;
    public LinearLayout downRoot;
    public TextView combinationText;

    /**
     * Inflates the layout for the current style and shows the given symbol, if any.
     */
    public LatexPermutationCombinationView(Context context, int style, String latexString) {
        // Levels 1 and 2 have their own layouts; every deeper level shares the third.
        super(context,style);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_permutation_combination_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_permutation_combination_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_permutation_combination_3, this);
        }
        combinationRoot = findViewById(R.id.permutation_combination_root);
        upRoot = findViewById(R.id.permutation_combination_up_root);
        downRoot = findViewById(R.id.permutation_combination_down_root);
        combinationText = findViewById(R.id.permutation_combination_text);
        initSlot(combinationRoot, false, true);
        initSlot(upRoot,true,false);
        initSlot(downRoot,false,false);
        // The italic font from the app assets is applied to the symbol text only.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/texgyretermes-italic.otf");
        combinationText.setTypeface(typeface);
        // A null or empty argument leaves the symbol text as the layout inflated it.
        if (!TextUtils.isEmpty(latexString)) {
            combinationText.setText(latexString);
        }
    }

    /**
     * Output depends on the symbol text read from the view, not on the constructor argument.
     */
    @Override
    public void appendLatex(ViewState convertResult) {
        String latexString = combinationText.getText().toString();
        if (TextUtils.isEmpty(latexString)) {
            // The error string replaces the whole tag rather than being appended to it, and
            // clearing focus ends the conversion here.
            convertResult.tag = getContext().getString(R.string.formula_function_null);
            convertResult.focused = false;
            return;
        }
        // hyperbolic is checked first and overrides inverse. This branch writes a function call
        // whose prefix depends on the symbol, A or C, followed by the lower slot, a comma, the
        // upper slot and the closing parentheses. With lower 5 and upper 2, the part after the
        // prefix is 5,2)).
        if (CalcKeys.hyperbolic) {
            if(combinationText.getText().equals("A"))
            {
                convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "(ff(");
            }
            if(combinationText.getText().equals("C"))
            {
                convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "(binomial(");
            }
            appendSlot(downRoot, convertResult);
            if (!convertResult.focused) {
                return;
            }
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ",");
            appendSlot(upRoot, convertResult);
            if (!convertResult.focused) {
                return;
            }
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "))");
            return;
        }
        // Without inverse, the backslash and symbol go before the bracket, giving \C[3]{5} for
        // upper 3 and lower 5. With inverse they are written after ] instead, giving [3]\C{5}.
        if (!CalcKeys.inverse) {
            convertResult.tag = convertResult.tag + "\\" + latexString;
        }


        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "[");
        appendSlot(upRoot, convertResult);
        // A cleared focus returns before ] or any later part is added.
        if (!convertResult.focused) {
            return;
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "]");
        if (CalcKeys.inverse) {
            convertResult.tag = convertResult.tag + "\\" + latexString;
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "{");
        appendSlot(downRoot, convertResult);
        if (!convertResult.focused) {
            return;
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "}");
    }


    /**
     * Gap between the symbol text's bottom edge and the root's content bottom: root bottom minus
     * text bottom minus root bottom padding, e.g. 120 - 90 - 6 = 24. It reads laid-out positions,
     * so it is only meaningful after layout.
     */
    public int getMiddleBottomDistance() {
        return combinationRoot.getBottom() - combinationText.getBottom() - combinationRoot.getPaddingBottom();
    }

    /**
     * Puts the cursor at the end of downRoot, the last container. A container with at most one
     * child is handled by onClick. Otherwise the move goes recursively into a nested equation
     * view, or, for a CharacterView, FormulaManager gets a position equal to the child count.
     */
    @Override
    public void moveCursorLeftBySpan() {
        if (downRoot.getChildCount() <= 1) {    //若容器已经存在一个或者小于一个view的情况
            onClick(downRoot);  //直接采用点击的事件
        } else {    //容器已经存在一个以上的view
            View child = StringHelpers.childFromEnd(downRoot, 1);   //主要处理在容器已经存在一些View的情况
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(downRoot.getId()), downRoot.getChildCount(), getLevel() + 1);
            }
        }
    }

    /**
     * From downRoot the cursor moves to the end of upRoot. Leaving upRoot calls
     * insertAfterView(this), and other names do nothing.
     */
    @Override
    public void moveCursorLeftTo(String resourceEntryName) {   //按照逻辑判断向左向右移动
        if (StringHelpers.resourceEntryNameEquals(downRoot, getResources(), resourceEntryName)) {   //判断当前的view是不是定位容器
            if (upRoot.getChildCount() <= 1) {   //若上层容器没有子容器，直接采用点击事件在上层容器添加
                onClick(upRoot);
            } else {    //若上层容器有子容器
                View child = StringHelpers.childFromEnd(upRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(upRoot.getId()), upRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(upRoot, getResources(), resourceEntryName)) {    //在末端容器判断，向左移动是最左侧，定位为该容器之后
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    /**
     * From upRoot the cursor moves to the start of downRoot, at position 1. Leaving downRoot calls
     * insertBeforeView(this).
     */
    @Override
    public void moveCursorRightTo(String resourceEntryName) {
        if (StringHelpers.resourceEntryNameEquals(upRoot, getResources(), resourceEntryName)) {
            if (downRoot.getChildCount() <= 1) {
                onClick(downRoot);
            } else {
                View child = downRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(downRoot.getId()), 1, getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(downRoot, getResources(), resourceEntryName)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    /**
     * Puts the cursor at the start of upRoot, the first container, checking child 1 rather than
     * the last child.
     */
    @Override
    public void moveCursorRightBySpan() {
        if (upRoot.getChildCount() <= 1) {
            onClick(upRoot);
        } else {
            View child = upRoot.getChildAt(1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(upRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    /**
     * Sets the bottom padding and zeroes the other three sides.
     */
    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0,0,0,distance);
    }
}
