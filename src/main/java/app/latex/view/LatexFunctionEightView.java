/*
 * Shows an editable equation in which X squared plus Y squared is followed by three input
 * containers, and turns it into a tag string. The constructor inflates the layout and registers
 * the equation root and the left, middle and right containers through initSlot. appendLatex emits
 * those containers in that order, and the four cursor methods move across the same order, handing
 * the move to nested equation views or to FormulaManager. Leaving the left or right container
 * outward positions the cursor beside this view as a whole.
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
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

/**
 * \\power[X]{2}+\\power[Y]{2}"X"Y"=0
 */
public class LatexFunctionEightView extends BaseEquationView {
    public RelativeLayout equationRoot;
    /**
     * The three input containers, in cursor and output order; their contents are emitted before X,
     * before Y and before =0 respectively.
     */
    public LinearLayout leftRoot;
    public LinearLayout middleRoot;
    public LinearLayout rightRoot;
    public TextView equationText;
    public TextView firstText;
    public TextView secondText;

    /**
     * Inflates the equation layout and prepares its input containers.
     */
    public LatexFunctionEightView(Context context, int style) {
        super(context,style);
        if (this.level == 1) {
            // Inflating into this view must come first, or the findViewById calls below find
            // nothing and return null.
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_eight_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_eight_1, this);
        }
        equationText = findViewById(R.id.tv_equation);
        firstText = findViewById(R.id.tv1);
        secondText = findViewById(R.id.tv2);
        equationRoot = findViewById(R.id.equation_root);
        leftRoot = findViewById(R.id.equation_left_root);
        middleRoot = findViewById(R.id.equation_middle_root);
        rightRoot = findViewById(R.id.equation_right_root);
        // Of the four containers, only equationRoot gets the last initSlot flag set and only
        // leftRoot gets the first.
        initSlot(equationRoot, false, true);
        initSlot(leftRoot, true, false);
        initSlot(middleRoot, false, false);
        initSlot(rightRoot, false, false);

        equationText.setTypeface(FontLoader.getTypeface(getContext()));
        firstText.setTypeface(FontLoader.getTypeface(getContext()));
        secondText.setTypeface(FontLoader.getTypeface(getContext()));
    }

    /**
     * Adds the fixed prefix \power[X]{2}+\power[Y]{2}, then each container's content followed by
     * X, Y and =0. If the slots contribute +2, -4 and +1, the tag gains
     * \power[X]{2}+\power[Y]{2}+2X-4Y+1=0. When appendSlot clears convertResult.focused the method
     * returns at once, so the tag stops right after that slot.
     */
    @Override
    public void appendLatex(ViewState convertResult) {
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\power");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "[");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "X");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "]");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "{");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "2");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "}");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "+");

        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\power");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "[");
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "Y]{2}");

        appendSlot(leftRoot, convertResult);
        // Logged before the focus check, so a tag cut short by the left slot is recorded too.
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), convertResult.tag, "latex");
        if (!convertResult.focused) {
            return;
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "X");

        appendSlot(middleRoot, convertResult);
        if (!convertResult.focused) {
            return;
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "Y");
        appendSlot(rightRoot, convertResult);
        if (!convertResult.focused) {
            return;
        }
        // Reached only when all three slots kept focus.
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "=0");
    }

    /**
     * Puts the cursor at the end of rightRoot. A container with at most one child is handled by
     * onClick. Otherwise the child chosen by childFromEnd decides: a nested equation view takes
     * the move recursively, and a CharacterView makes FormulaManager place the cursor at index
     * getChildCount(), one level deeper, e.g. 4 for four children. Any other child type leaves the
     * cursor where it was.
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
     * Given the entry name of the container being left, steps one container left, right to middle
     * and middle to left, entering at the end as moveCursorLeftBySpan does. Leaving leftRoot calls
     * insertAfterView(this), and a name matching no container does nothing.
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
     * Rightward counterpart: left to middle, middle to right, and leaving rightRoot calls
     * insertBeforeView(this). The target is entered at its start, so child 1 is examined and a
     * CharacterView there gives FormulaManager index 1 instead of the child count.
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
     * Puts the cursor at the start of leftRoot, using the same at-most-one-child rule and index 1
     * as moveCursorRightTo.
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
     * Sets the bottom padding and resets the other three sides to zero.
     */
    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0, 0, 0, distance);
    }
}
