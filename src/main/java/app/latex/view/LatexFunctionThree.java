/*
 * Renders a three-slot equation and serializes it into convertResult.tag. The slots are
 * LinearLayouts inside equationRoot. appendLatex walks the slots left to right, appending "Y="
 * before the left slot, "\power[X]{2}" before the middle one and "X" before the right one, and
 * stops as soon as a slot leaves convertResult.focused false. The four cursor methods share one
 * slot order, left, middle, right: span moves enter this view from one end, the *To methods step
 * from the slot named by a resource entry name to its neighbour, and leaving past either end hands
 * control to FormulaManager. Within a slot the child at index 0 is skipped, so index 1 is the
 * first content position.
 */
package app.latex.view;

import android.content.Context;
import android.content.res.Resources;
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

public class LatexFunctionThree extends BaseEquationView {

    public RelativeLayout equationRoot;
    public LinearLayout leftRoot;
    public LinearLayout middleRoot;
    public LinearLayout rightRoot;
    public TextView equationText;
    public TextView label1;
    public TextView label2;

    /**
     * Looks up the labels and slot layouts by id only after the layout is inflated into this view,
     * since findViewById searches the inflated children. Only leftRoot gets true as the second
     * initSlot flag, and only equationRoot gets true as the third.
     */
    public LatexFunctionThree(Context context, int mode) {
        super(context, mode);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_three_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_three_1, this);
        }
        equationText = (TextView) findViewById(R.id.tv_equation);
        label1 = (TextView) findViewById(R.id.tv1);
        label2 = (TextView) findViewById(R.id.tv2);
        equationRoot = (RelativeLayout) findViewById(R.id.equation_root);
        leftRoot = (LinearLayout) findViewById(R.id.equation_left_root);
        middleRoot = (LinearLayout) findViewById(R.id.equation_middle_root);
        rightRoot = (LinearLayout) findViewById(R.id.equation_right_root);
        initSlot(equationRoot, false, true);
        initSlot(leftRoot, true, false);
        initSlot(middleRoot, false, false);
        initSlot(rightRoot, false, false);
        equationText.setTypeface(FontLoader.getTypeface(getContext()));

        label1.setTypeface(FontLoader.getTypeface(getContext()));
        label2.setTypeface(FontLoader.getTypeface(getContext()));
    }

    @Override
    public void appendLatex(ViewState convertResult) {
        // Each piece goes through StringHelpers.appendPair and the result is stored back, so
        // convertResult.tag builds up over the whole call.
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "Y=");
        appendSlot(leftRoot, convertResult);
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), convertResult.tag, "zxr");
        // appendSlot can clear focused. Returning here keeps the tag as built so far, without the
        // later pieces, and the caller still sees focused false.
        if (!convertResult.focused) {
            return;
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\power[X]{2}");

        appendSlot(middleRoot, convertResult);
        if (!convertResult.focused) {
            return;
        }

        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "X");

        appendSlot(rightRoot, convertResult);
        if (!convertResult.focused) {
            return;
        }

    }

    @Override
    public void moveCursorLeftBySpan() {
        // A slot with at most one child is treated as empty and is simply focused with onClick.
        // Otherwise the cursor enters rightRoot at its end.
        if (rightRoot.getChildCount() <= 1)
            onClick(rightRoot);
        else {
            // A nested BaseEquationView receives the span move itself, so the move recurses. A
            // CharacterView instead makes FormulaManager place the cursor in rightRoot one level
            // deeper at position getChildCount(); for example, four children give position 4.
            View child = StringHelpers.childFromEnd(rightRoot, 1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightRoot.getId()), rightRoot.getChildCount(), getLevel() + 1);

            }
        }
    }

    /**
     * lastNumberViewId names the slot the cursor is leaving and is compared with each slot's
     * resource entry name. The cursor moves one slot left and enters that slot at its end. Leaving
     * leftRoot calls FormulaManager.insertAfterView(this), and an id that matches no slot does
     * nothing.
     */
    @Override
    public void moveCursorLeftTo(String lastNumberViewId) {
        Resources res = getResources();
        if (StringHelpers.resourceEntryNameEquals(rightRoot, res, lastNumberViewId)) {
            if (middleRoot.getChildCount() <= 1)
                onClick(middleRoot);
            else {
                View child = StringHelpers.childFromEnd(middleRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(middleRoot.getId()), middleRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(middleRoot, res, lastNumberViewId)) {
            if (leftRoot.getChildCount() <= 1)
                onClick(leftRoot);
            else {
                View child = StringHelpers.childFromEnd(leftRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), leftRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftRoot, res, lastNumberViewId)) {
            FormulaManager.getInstance().insertAfterView(this);
        }

    }

    /**
     * firstNumberViewId names the slot being left. The cursor moves one slot right and enters at
     * index 1, the first position after the skipped child 0. Leaving rightRoot calls
     * insertBeforeView(this), and an id that matches no slot does nothing.
     */
    @Override
    public void moveCursorRightTo(String firstNumberViewId) {
        Resources res = getResources();
        if (StringHelpers.resourceEntryNameEquals(leftRoot, res, firstNumberViewId)) {
            if (middleRoot.getChildCount() <= 1)
                onClick(middleRoot);
            else {
                View child = middleRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(middleRoot.getId()), 1, getLevel() + 1);

                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(middleRoot, res, firstNumberViewId)) {
            if (rightRoot.getChildCount() <= 1)
                onClick(rightRoot);
            else {
                View child = rightRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightRoot.getId()), 1, getLevel() + 1);
                }

            }
        } else if (StringHelpers.resourceEntryNameEquals(rightRoot, res, firstNumberViewId)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    /**
     * Entering from the left starts in leftRoot at index 1, either by recursing into a nested view
     * there or by asking FormulaManager for position 1.
     */
    @Override
    public void moveCursorRightBySpan() {
        if (leftRoot.getChildCount() <= 1)
            onClick(leftRoot);
        else {
            View child = leftRoot.getChildAt(1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    /**
     * Sets the bottom padding to distance and overwrites the other three paddings with 0.
     */
    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0, 0, 0, distance);
    }
}
