/*
 * Shows an equation in which the contents of the left and middle containers sit inside the squared
 * X and Y terms, and the right container holds the value after the equals sign; it turns this into
 * a tag string. appendLatex emits the containers in left, middle, right order, and the cursor
 * methods traverse them in the same order, passing moves to nested equation views or to
 * FormulaManager. After the right side is emitted, a tag ending in =0 is turned away with a toast,
 * a backward delete through FormulaEditor and a cleared focus flag.
 */
package app.latex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaEditor;
import app.util3.FormulaManager;
import app.util3.ToastHelper;

import com.xmovlot.studentcomputers1.R;

/**
 * \power[X"]{2}+\power[Y"]{2}="
 * A right side of 0 is rejected.
 */
public class LatexFunctionSevenView extends BaseEquationView {
    public RelativeLayout equationRoot;
    public LinearLayout leftRoot;
    public LinearLayout middleRoot;
    public LinearLayout rightRoot;
    public TextView equationText;
    public TextView firstText;
    public TextView secondText;

    /**
     * Inflates the equation layout and prepares its input containers.
     */
    public LatexFunctionSevenView(Context context, int style) {
        super(context, style);
        if (this.level == 1) {
            // Inflation has to happen before findViewById so the seven views below can be found.
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_seven_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_seven_1, this);
        }
        equationText = findViewById(R.id.tv_equation);
        firstText = findViewById(R.id.tv1);
        secondText = findViewById(R.id.tv2);
        equationRoot = findViewById(R.id.equation_root);
        leftRoot = findViewById(R.id.equation_left_root);
        middleRoot = findViewById(R.id.equation_middle_root);
        rightRoot = findViewById(R.id.equation_right_root);
        // Only equationRoot gets the last initSlot flag set and only leftRoot gets the first.
        initSlot(equationRoot, false, true);
        initSlot(leftRoot, true, false);
        initSlot(middleRoot, false, false);
        initSlot(rightRoot, false, false);

        equationText.setTypeface(FontLoader.getTypeface(getContext()));
        firstText.setTypeface(FontLoader.getTypeface(getContext()));
        secondText.setTypeface(FontLoader.getTypeface(getContext()));
    }

    /**
     * Each slot lands inside its term: left after \power[X, middle after \power[Y, right after the
     * equals sign. With slots -1, +2 and 9 the tag gains \power[X-1]{2}+\power[Y+2]{2}=9. A
     * cleared focus after the left or middle slot returns before the bracket is closed, leaving
     * the tag inside that power.
     */
    @Override
    public void appendLatex(ViewState convertResult) {
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "\\power");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "[");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "X");
        appendSlot(leftRoot, convertResult);
        // Logged before the focus check, so it records a tag cut short by the left slot.
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), convertResult.tag, "latex");
        if (!convertResult.focused) {
            return;
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag,"]");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "{");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "2");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "}");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "+");

        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "\\power");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "[");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "Y");
        appendSlot(middleRoot, convertResult);
        if (!convertResult.focused) {
            return;
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "]");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag,"{");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "2");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "}");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag,"=");
        // Logs the tag just before the right side is added.
        StringHelpers.logDebugBuilder(StringHelpers.newBuilderFrom("convertResult=="), convertResult.tag, "latex");
        // No focus check follows this slot, so the zero test below runs even if appendSlot cleared
        // focus.
        appendSlot(rightRoot, convertResult);
        // The test looks at the end of the whole tag: a right side of 0 gives =0 and is rejected,
        // while 10 ends in =10 and passes.
        if (convertResult.tag.endsWith("=0")) {
            ToastHelper temp = new ToastHelper();
            // The fixed message and the value 1 are passed to ToastHelper as they stand.
            temp.showToast(getContext(), "\u534a\u5f84\u4e0d\u80fd\u4e3a0", 1);
            FormulaEditor.getInstance().deleteBackward();
            // Clearing focus makes any caller that checks it after appendLatex stop at this view,
            // as this method itself does after each slot.
            convertResult.focused = false;
        }
    }

    /**
     * Puts the cursor at the end of rightRoot. A container with at most one child is handled by
     * onClick. Otherwise the move goes recursively into a nested equation view at its end, or, for
     * a CharacterView, FormulaManager gets a position equal to the child count, one level deeper.
     */
    @Override
    public void moveCursorLeftBySpan() {
        if (rightRoot.getChildCount() <= 1) {
            onClick(rightRoot);
        } else {
            View child = StringHelpers.childFromEnd(rightRoot, 1);   //主要处理在容器已经存在一些View的情况
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightRoot.getId()), rightRoot.getChildCount(), getLevel() + 1);
            }
        }
    }

    /**
     * Steps one container left from the one named: right to middle and middle to left, each
     * entered at its end. Leaving leftRoot calls insertAfterView(this), and an unknown name does
     * nothing.
     */
    @Override
    public void moveCursorLeftTo(String resourceEntryName) {
        if (StringHelpers.resourceEntryNameEquals(rightRoot, getResources(), resourceEntryName)) {
            if (middleRoot.getChildCount() <= 1) {
                onClick(middleRoot);
            } else {
                View child = StringHelpers.childFromEnd(middleRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(middleRoot.getId()), middleRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(middleRoot, getResources(), resourceEntryName)) {
            if (leftRoot.getChildCount() <= 1) {
                onClick(leftRoot);
            } else {
                View child = StringHelpers.childFromEnd(leftRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), leftRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftRoot, getResources(), resourceEntryName)) {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    /**
     * Mirror of moveCursorLeftTo: left to middle, middle to right, and leaving the right container
     * calls insertBeforeView. Entries are entered from their start, so the position is 1, not the
     * child count.
     */
    @Override
    public void moveCursorRightTo(String resourceEntryName) {
        if (StringHelpers.resourceEntryNameEquals(leftRoot, getResources(), resourceEntryName)) {
            if (middleRoot.getChildCount() <= 1) {
                onClick(middleRoot);
            } else {
                View child = middleRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(middleRoot.getId()), 1, getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(middleRoot, getResources(), resourceEntryName)) {
            if (rightRoot.getChildCount() <= 1) {
                onClick(rightRoot);
            } else {
                View child = rightRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightRoot.getId()), 1, getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightRoot, getResources(), resourceEntryName)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    /**
     * Puts the cursor at the start of leftRoot, the first container, with the same
     * at-most-one-child rule and index 1 used by moveCursorRightTo.
     */
    @Override
    public void moveCursorRightBySpan() {
        if (leftRoot.getChildCount() <= 1) {
            onClick(leftRoot);
        } else {
            View child = leftRoot.getChildAt(1);    //主要处理在容器已经存在一些View的情况
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), 1, getLevel() + 1);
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
