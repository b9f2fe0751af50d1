/*
 * Renders a four-slot equation, with two upper and two lower slots inside equationRoot, serializes
 * it into convertResult.tag, and aligns the two lower slots for layout. appendLatex reads leftUp,
 * leftDown, rightUp and rightDown in that order. It wraps each upper slot in "\power[X" or
 * "\power[Y" plus "]{2}", pairs it with its lower slot, joins the two halves with "-" and ends
 * with "=1". The static flags CalcKeys.hyperbolic and CalcKeys.inverse choose the joining pieces.
 * Cursor moves use another order, leftUp, rightUp, leftDown, rightDown, so stepping right crosses
 * the upper row before the lower one. getMiddleBottomDistance reads measured heights, so its
 * result depends on a measure pass having run.
 */
package app.latex.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class LatexFunctionTwelve extends BaseEquationView {


    public LinearLayout equationRoot;

    public LinearLayout leftUpRoot;
    public LinearLayout leftDownRoot;

    public LinearLayout rightUpRoot;
    public LinearLayout rightDownRoot;

    public LinearLayout leftDownPad;
    public LinearLayout rightDownPad;

    public TextView label1;
    public TextView label2;

    /**
     * Binds slots, pads and labels by id after inflation. Only leftUpRoot gets true as the second
     * initSlot flag, and only equationRoot gets true as the third. leftDownPad and rightDownPad
     * are the containers whose bottom padding getMiddleBottomDistance adjusts.
     */
    public LatexFunctionTwelve(Context context, int mode) {
        super(context, mode);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_twelve_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_twelve_1, this);
        }

        equationRoot = (LinearLayout) findViewById(R.id.equation_root);
        leftUpRoot = (LinearLayout) findViewById(R.id.equation_left_up_root);
        leftDownRoot = (LinearLayout) findViewById(R.id.equation_left_down_root);
        rightUpRoot = (LinearLayout) findViewById(R.id.equation_right_up_root);
        rightDownRoot = (LinearLayout) findViewById(R.id.equation_right_down_root);
        initSlot(equationRoot, false, true);
        initSlot(leftUpRoot, true, false);

        initSlot(rightUpRoot, false, false);
        initSlot(leftDownRoot, false, false);
        initSlot(rightDownRoot, false, false);

        leftDownPad = (LinearLayout) findViewById(R.id.linear1);
        rightDownPad = (LinearLayout) findViewById(R.id.linear2);
        label1 = (TextView) findViewById(R.id.tv1);
        label2 = (TextView) findViewById(R.id.tv2);

    }

    /**
     * The flags choose one of three forms. With neither flag set, the pieces are "\frac", "[",
     * "\power[X", leftUp, "]{2}", "]{", leftDown and "}", then "-", the same for Y with rightUp
     * and rightDown, and finally "=1". With hyperbolic set, whatever inverse is, each half becomes
     * "(", "\power[X", leftUp, "]{2}", "/", leftDown, ")". With only inverse set, each half drops
     * both the frac wrapper and the parentheses.
     */
    @Override
    public void appendLatex(ViewState convertResult) {
        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\frac");
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "[");
        }
        if (CalcKeys.hyperbolic) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "(");
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\power[X");
        appendSlot(leftUpRoot, convertResult);
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), convertResult.tag, "zxr");
        // Any slot that clears focused ends the build at once, which leaves the tag partial and
        // skips "=1".
        if (!convertResult.focused) {
            return;
        }

        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "]{2}");
        // This test must match the one before "\frac" above. The "]{" here and the "}" below close
        // that wrapper, and the "/" form is used exactly when no wrapper was opened.
        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "]{");
        } else {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "/");
        }

        appendSlot(leftDownRoot, convertResult);
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), convertResult.tag, "zxr");
        if (!convertResult.focused) {
            return;
        }
        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "}");
        }
        // The parentheses open and close under the same hyperbolic test, so they stay balanced
        // whenever the lower slot finishes with focused still true.
        if (CalcKeys.hyperbolic) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ")");
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "-");
        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\frac");
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "[");
        }
        if (CalcKeys.hyperbolic) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "(");
        }
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\power[Y");

        appendSlot(rightUpRoot, convertResult);
        if (!convertResult.focused) {
            return;
        }

        // The right half repeats the left half's pattern piece for piece, with "\power[Y" in place
        // of "\power[X", so the flag tests must stay identical in both halves.
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "]{2}");

        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "]{");
        } else {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "/");
        }

        appendSlot(rightDownRoot, convertResult);
        if (!convertResult.focused) {
            return;
        }

        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "}");
        }
        if (CalcKeys.hyperbolic) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ")");
        }
        // Reached only when all four slots kept focused.
        convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "=1");
    }

    /**
     * Makes both lower slots as tall as the taller one and returns the offset for the middle line.
     * Example: leftDown measures 120 and rightDown 80, with lineHeight 60. The bottom height is
     * 120 and padding is 120 - 30 = 90. leftDownPad gets 0, rightDownPad gets 40, and both labels
     * get bottom padding 90. Integer division rounds down, so a lineHeight of 61 also subtracts
     * 30.
     */
    public int getMiddleBottomDistance() {
        int padding;
        DisplayMetrics dm = equationRoot.getResources().getDisplayMetrics();
        int linearBottomHeight = 0;
        // On equal heights rightDownRoot is taken, which yields the same value.
        if (leftDownRoot.getMeasuredHeight() > rightDownRoot.getMeasuredHeight()) {
            linearBottomHeight = leftDownRoot.getMeasuredHeight();
        } else {
            linearBottomHeight = rightDownRoot.getMeasuredHeight();
        }

        // The result is negative when both lower slots are shorter than half a line; for example,
        // height 20 with lineHeight 60 gives -10.
        padding = linearBottomHeight - BaseEquationView.lineHeight(dm, level) / 2;
        // Only the shorter slot's pad gets extra bottom padding. The taller slot's pad is reset to
        // 0, which clears padding left over from an earlier call.
        if (linearBottomHeight > leftDownRoot.getMeasuredHeight()) {
            leftDownPad.setPadding(0, 0, 0, linearBottomHeight - leftDownRoot.getMeasuredHeight());
        } else {
            leftDownPad.setPadding(0, 0, 0, 0);
        }
        if (linearBottomHeight > rightDownRoot.getMeasuredHeight()) {
            rightDownPad.setPadding(0, 0, 0, linearBottomHeight - rightDownRoot.getMeasuredHeight());
        } else {
            rightDownPad.setPadding(0, 0, 0, 0);
        }
        label1.setPadding(0, 0, 0, padding);
        label2.setPadding(0, 0, 0, padding);

        return padding;

    }

    /**
     * Entering from the right starts at the end of rightDownRoot, the last slot in cursor order. A
     * slot with at most one child is just focused. A nested BaseEquationView receives the move
     * recursively, and a CharacterView makes FormulaManager place the cursor at position
     * getChildCount(), one level deeper.
     */
    @Override
    public void moveCursorLeftBySpan() {
        if (rightDownRoot.getChildCount() <= 1)
            onClick(rightDownRoot);
        else {
            View child = StringHelpers.childFromEnd(rightDownRoot, 1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightDownRoot.getId()), rightDownRoot.getChildCount(), getLevel() + 1);

            }
        }
    }

    /**
     * Steps left through rightDown, leftDown, rightUp and leftUp, entering each slot at its end.
     * Leaving leftUpRoot calls insertAfterView(this), and an id that matches no slot does nothing.
     * Example: leaving leftDownRoot when rightUpRoot holds three children, with a CharacterView as
     * the child chosen by childFromEnd, places the cursor at position 3 of rightUpRoot.
     */
    @Override
    public void moveCursorLeftTo(String lastNumberViewId) {
        Resources res = getResources();
        if (StringHelpers.resourceEntryNameEquals(rightDownRoot, res, lastNumberViewId)) {
            if (leftDownRoot.getChildCount() <= 1)
                onClick(leftDownRoot);
            else {
                View child = StringHelpers.childFromEnd(leftDownRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftDownRoot.getId()), leftDownRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftDownRoot, res, lastNumberViewId)) {
            if (rightUpRoot.getChildCount() <= 1)
                onClick(rightUpRoot);
            else {
                View child = StringHelpers.childFromEnd(rightUpRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightUpRoot.getId()), rightUpRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightUpRoot, res, lastNumberViewId)) {
            if (leftUpRoot.getChildCount() <= 1)
                onClick(leftUpRoot);
            else {
                View child = StringHelpers.childFromEnd(leftUpRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftUpRoot.getId()), leftUpRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftUpRoot, res, lastNumberViewId)) {
            FormulaManager.getInstance().insertAfterView(this);
        }

    }

    /**
     * Steps right through leftUp, rightUp, leftDown and rightDown, entering each slot at index 1,
     * the first position after the skipped child 0. Leaving rightDownRoot calls
     * insertBeforeView(this).
     */
    @Override
    public void moveCursorRightTo(String firstNumberViewId) {
        Resources res = getResources();
        if (StringHelpers.resourceEntryNameEquals(leftUpRoot, res, firstNumberViewId)) {
            if (rightUpRoot.getChildCount() <= 1)
                onClick(rightUpRoot);
            else {
                View child = rightUpRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightUpRoot.getId()), 1, getLevel() + 1);

                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightUpRoot, res, firstNumberViewId)) {
            if (leftDownRoot.getChildCount() <= 1)
                onClick(leftDownRoot);
            else {
                View child = leftDownRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftDownRoot.getId()), 1, getLevel() + 1);
                }

            }
        } else if (StringHelpers.resourceEntryNameEquals(leftDownRoot, res, firstNumberViewId)) {
            if (rightDownRoot.getChildCount() <= 1)
                onClick(rightDownRoot);
            else {
                View child = rightDownRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightDownRoot.getId()), 1, getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightDownRoot, res, firstNumberViewId)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    /**
     * Entering from the left starts in leftUpRoot at index 1, the first slot in cursor order.
     */
    @Override
    public void moveCursorRightBySpan() {
        if (leftUpRoot.getChildCount() <= 1)
            onClick(leftUpRoot);
        else {
            View child = leftUpRoot.getChildAt(1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftUpRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    /**
     * Sets the bottom padding to distance and the other three paddings to 0.
     */
    @Override
    public void setMiddleBottomDistance(int distance) {

        setPadding(0, 0, 0, distance);
    }
}
