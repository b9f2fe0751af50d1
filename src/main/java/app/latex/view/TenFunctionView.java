/*
 * Renders the template (X□)²/□ + (Y□)²/□ = 1 with four slots. leftUpRoot and rightUpRoot follow X
 * and Y inside the squared bases, and leftDownRoot and rightDownRoot are the divisors.
 * getMiddleBottomDistance both computes the vertical offset and pads the shorter divisor's spacer
 * and both labels, so the two fractions line up. appendLatex walks the slots term by term (leftUp,
 * leftDown, rightUp, rightDown) in one of three syntaxes selected by the global CalcKeys flags.
 * Cursor navigation uses a different order, both bases and then both divisors: leftUp, rightUp,
 * leftDown, rightDown, with FormulaManager taking over past either end.
 */
package app.latex.view;

import android.content.Context;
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

/**
 * 方程模板：(X□)²/□ + (Y□)²/□ = 1
 */
public class TenFunctionView extends BaseEquationView {
    /**
     * leftDownSpacer and rightDownSpacer come from ids linear1 and linear2, and leftLabel and
     * rightLabel from tv1 and tv2. They are not slots, and only their padding is changed, in
     * getMiddleBottomDistance.
     */
    public LinearLayout rootLayout, leftUpRoot, leftDownRoot, rightUpRoot, rightDownRoot,leftDownSpacer, rightDownSpacer;
    public TextView leftLabel, rightLabel ;

    public TenFunctionView(Context context, int style) {
        super(context, style);
        // Both branches inflate the same layout; level still matters for lineHeight.
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_ten_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_ten_1, this);
        }

        rootLayout = findViewById(R.id.equation_root);
        leftUpRoot = findViewById(R.id.equation_left_up_root);
        leftDownRoot = findViewById(R.id.equation_left_down_root);
        rightUpRoot = findViewById(R.id.equation_right_up_root);
        rightDownRoot = findViewById(R.id.equation_right_down_root);

        // leftUpRoot alone is registered with the first flag set. The root and the other three
        // slots use the same flags as their counterparts in NineFunctionView.
        initSlot(rootLayout, false, true);
        initSlot(leftUpRoot, true, false);
        initSlot(rightUpRoot, false, false);
        initSlot(leftDownRoot, false, false);
        initSlot(rightDownRoot, false, false);
        // If the layout lacks any of these ids, the field is null and the setPadding calls in
        // getMiddleBottomDistance throw a NullPointerException.
        leftDownSpacer = findViewById(R.id.linear1);
        rightDownSpacer = findViewById(R.id.linear2);
        leftLabel = findViewById(R.id.tv1);
        rightLabel = findViewById(R.id.tv2);
    }

    /**
     * This uses measured heights, so it belongs after measurement. For example, divisor heights of
     * 50 and 80 px with lineHeight 40 give downMaxHeight 80 and distance 80 - 20 = 60.
     * leftDownSpacer then gets 30 px of bottom padding, rightDownSpacer gets 0, and both labels
     * get 60.
     */
    public int getMiddleBottomDistance() {

        DisplayMetrics displayMetrics = rootLayout.getResources().getDisplayMetrics();
        // Only the divisors set the offset; the heights of the base slots are not used.
        int downMaxHeight = Math.max(leftDownRoot.getMeasuredHeight(), rightDownRoot.getMeasuredHeight());
        int distance = downMaxHeight - lineHeight(displayMetrics, level) / 2;

        // The shorter side is padded up to the taller one, and the taller side is reset to 0, so
        // an earlier, larger difference does not linger after the heights change.
        if (downMaxHeight > leftDownRoot.getMeasuredHeight()) {
            leftDownSpacer.setPadding(0, 0, 0, downMaxHeight - leftDownRoot.getMeasuredHeight());
        } else {
            leftDownSpacer.setPadding(0, 0, 0, 0);
        }

        if (downMaxHeight > rightDownRoot.getMeasuredHeight()) {
            rightDownSpacer.setPadding(0, 0, 0, downMaxHeight - rightDownRoot.getMeasuredHeight());
        } else {
            rightDownSpacer.setPadding(0, 0, 0, 0);
        }

        // The labels get the same bottom padding as the returned value, keeping them level with
        // the offset this view reports.
        leftLabel.setPadding(0, 0 , 0, distance);
        rightLabel.setPadding(0, 0 , 0, distance);

        return distance;
    }

    @Override
    public void appendLatex(ViewState viewState) {
        // Let L1, L2, R1 and R2 be the texts of leftUp, leftDown, rightUp and rightDown. Neither
        // flag gives \frac[\power[XL1]{2}]{L2}+\frac[\power[YR1]{2}]{R2}=1. Inverse alone gives
        // \power[XL1]{2}/L2+\power[YR1]{2}/R2=1. Hyperbolic, alone or together with inverse, gives
        // (\power[XL1]{2}/L2)+(\power[YR1]{2}/R2)=1.
        if(!CalcKeys.hyperbolic && !CalcKeys.inverse){
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\frac");
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "[");
        }
        if(CalcKeys.hyperbolic)viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "(");
        // The base bracket is left open so that the first slot's text joins X inside the squared
        // base; "]{2}" after the slot closes it.
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\power[X");

        appendSlot(leftUpRoot, viewState);
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), viewState.tag, "zxr");


        // Each early return leaves the tag ending right after the slot that cleared focused. The
        // closing brackets, the remaining slots and "=1" are all dropped.
        if (!viewState.focused) {
            return;
        }
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "]{2}");

        // "]{" closes the bracket opened after \frac in normal mode, while the other two modes use
        // a plain slash.
        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) { // normal
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "]{");
        } else {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "/");
        }
        appendSlot(leftDownRoot, viewState);
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), viewState.tag, "zxr");


        if (!viewState.focused) {
            return;
        }

        // Closers come in reverse order of the openers: the brace for \frac, then the parenthesis
        // for hyperbolic.
        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "}");
        }
        if(CalcKeys.hyperbolic) viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, ")");
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "+");

        // The second term mirrors the first with Y and the right slots; keep the two in step when
        // changing the syntax.
        if(!CalcKeys.hyperbolic && !CalcKeys.inverse){
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\frac");
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "[");
        }
        if(CalcKeys.hyperbolic)viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "(");
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\power[Y");

        appendSlot(rightUpRoot, viewState);

        if (!viewState.focused) {
            return;
        }

        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "]{2}");

        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) { // normal
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "]{");
        } else {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "/");
        }

        appendSlot(rightDownRoot, viewState);
        if (!viewState.focused) {
            return;
        }

        if (!CalcKeys.hyperbolic && !CalcKeys.inverse) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "}");
        }
        if(CalcKeys.hyperbolic)viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, ")");
        // Reached only when all four slots left focused true.
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "=1");
    }

    @Override
    public void setMiddleBottomDistance(int middleBottomOffset) {
        // Bottom padding only; the other three sides are set to 0.
        this.setPadding(0, 0, 0, middleBottomOffset);
    }

    @Override
    public void moveCursorLeftBySpan() {
        // Entering from the right goes to the last slot in cursor order, rightDownRoot, at its
        // end; a slot with one child or fewer is clicked instead.
        if (rightDownRoot.getChildCount() <= 1) {
            onClick(rightDownRoot);
        } else {
            View child = StringHelpers.childFromEnd(rightDownRoot, 1);

            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName,
                        getResources().getResourceEntryName(rightDownRoot.getId()),
                        rightDownRoot.getChildCount(),getLevel()+1);
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String resourceEntryName) {
        // resourceEntryName is the slot being left, and the chain steps one slot back in cursor
        // order. rightDown goes to leftDown, leftDown to rightUp and rightUp to leftUp, and
        // leaving leftUp calls insertAfterView on this view. An unmatched name does nothing.
        if (StringHelpers.resourceEntryNameEquals(rightDownRoot,getResources(),resourceEntryName)) {
            if (leftDownRoot.getChildCount() <= 1) {
                onClick(leftDownRoot);
            } else {
                // To land at a slot's end, a nested equation view gets moveCursorLeftBySpan. A
                // character instead makes FormulaManager place the cursor at index
                // getChildCount(), one level deeper; the two branches below do the same for their
                // slots.
                View child = StringHelpers.childFromEnd(leftDownRoot, 1);

                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName,
                            getResources().getResourceEntryName(leftDownRoot.getId()),
                            leftDownRoot.getChildCount(),getLevel()+1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftDownRoot,getResources(),resourceEntryName)) {
            // Leaving the left divisor leftward goes up to the right base, not the left base,
            // because the cursor order visits both bases before both divisors.
            if (rightUpRoot.getChildCount() <= 1) {
                onClick(rightUpRoot);
            } else {
                View child = StringHelpers.childFromEnd(rightUpRoot, 1);

                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName,
                            getResources().getResourceEntryName(rightUpRoot.getId()),
                            rightUpRoot.getChildCount(),getLevel()+1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightUpRoot,getResources(),resourceEntryName)) {
            if (leftUpRoot.getChildCount() <= 1) {
                onClick(leftUpRoot);
            } else {
                View child = StringHelpers.childFromEnd(leftUpRoot, 1);

                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName,
                            getResources().getResourceEntryName(leftUpRoot.getId()),
                            leftUpRoot.getChildCount(),getLevel()+1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftUpRoot,getResources(),resourceEntryName)) {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    @Override
    public void moveCursorRightTo(String resourceEntryName) {
        // Steps one slot forward: leftUp to rightUp, rightUp to leftDown, leftDown to rightDown,
        // and leaving rightDown calls insertBeforeView. This chain must stay the exact reverse of
        // moveCursorLeftTo, or a left move and a right move would not undo each other.
        if (StringHelpers.resourceEntryNameEquals(leftUpRoot,getResources(),resourceEntryName)) {
            if (rightUpRoot.getChildCount() <= 1) {
                onClick(rightUpRoot);
            } else {
                // To land at a slot's start, index 1 is the first content child, and a character
                // there makes FormulaManager place the cursor at index 1.
                View child = rightUpRoot.getChildAt(1);

                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName,
                            getResources().getResourceEntryName(rightUpRoot.getId()),
                            1,getLevel()+1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightUpRoot,getResources(),resourceEntryName)) {
            // From the right base the next stop is the left divisor, crossing back to the first
            // term.
            if (leftDownRoot.getChildCount() <= 1) {
                onClick(leftDownRoot);
            } else {
                View child = leftDownRoot.getChildAt(1);

                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName,
                            getResources().getResourceEntryName(leftDownRoot.getId()),
                            1,getLevel()+1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftDownRoot,getResources(),resourceEntryName)) {
            if (rightDownRoot.getChildCount() <= 1) {
                onClick(rightDownRoot);
            } else {
                View child = rightDownRoot.getChildAt(1);

                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName,
                            getResources().getResourceEntryName(rightDownRoot.getId()),
                            1,getLevel()+1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightDownRoot,getResources(),resourceEntryName)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }


    @Override
    public void moveCursorRightBySpan() {
        // Entering from the left starts at leftUpRoot, the first slot in cursor order, and a
        // nested equation view there receives the same move.
        if (leftUpRoot.getChildCount() <= 1) {
            onClick(leftUpRoot);
        } else {
            View child = leftUpRoot.getChildAt(1);

            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName,
                        getResources().getResourceEntryName(leftUpRoot.getId()),
                        1,getLevel()+1);
            }
        }
    }
}
