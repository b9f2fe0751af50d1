/*
 * Renders the template X²/□ + Y²/□ = 1 with two editable slots, leftRoot and rightRoot, which are
 * the divisors of the X² and Y² terms. appendLatex emits the fixed X, Y, exponents, plus sign and
 * "=1" around the slots, in one of three syntaxes chosen from the global CalcKeys.hyperbolic and
 * CalcKeys.inverse flags. It stops early once a slot clears viewState.focused. Cursor navigation
 * treats the slots as an ordered pair, leftRoot then rightRoot: moves from outside enter the first
 * or last slot, moves between slots hop to the neighbour, and moves past either end go to
 * FormulaManager relative to this view.
 */
package app.latex.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

/**
 * 方程模板：X²/□ + Y²/□ = 1
 */
public class NineFunctionView extends BaseEquationView {
    public LinearLayout rootLayout, leftRoot, rightRoot;

    public NineFunctionView(Context context, int style) {
        super(context, style);
        // Both branches inflate the same layout, so level does not change the layout here; it
        // still feeds lineHeight in getMiddleBottomDistance.
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_nine_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_nine_1, this);
        }

        rootLayout = findViewById(R.id.equation_root);
        leftRoot = findViewById(R.id.equation_left_root);
        rightRoot = findViewById(R.id.equation_right_root);

        // Only leftRoot is registered with the first flag set; rightRoot and the root use the
        // other combinations.
        initSlot(rootLayout, false, true);
        initSlot(leftRoot, true, false);
        initSlot(rightRoot, false, false);
    }
    /**
     * This relies on measured heights, so it gives a useful value only after a measure pass;
     * before that both heights are 0 and the result is negative. For example, slot heights of 60
     * and 40 px with lineHeight 30 give 60 - 15 = 45, and integer division drops an odd half
     * pixel.
     */
    public int getMiddleBottomDistance() {
        DisplayMetrics displayMetrics = rootLayout.getResources().getDisplayMetrics();
        return Math.max(leftRoot.getMeasuredHeight(), rightRoot.getMeasuredHeight()) - lineHeight(displayMetrics, level) / 2;

    }

    @Override
    public void setMiddleBottomDistance(int middleBottomOffset) {
        // Sets only the bottom padding and zeroes the other three sides.
        this.setPadding(0, 0 , 0, middleBottomOffset);
    }

    @Override
    public void appendLatex(ViewState viewState) {
        // With L and R as the slot texts, hyperbolic gives (\power[X]{2}/L)+(\power[Y]{2}/R)=1,
        // inverse alone gives \power[X]{2}/L+\power[Y]{2}/R=1, and neither gives
        // \frac[\power[X]{2}]{L}+\frac[\power[Y]{2}]{R}=1. When both flags are set, hyperbolic
        // wins: it is tested first here, and the later tests treat both flags alike.
        if (CalcKeys.hyperbolic) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "(");
        } else if (!CalcKeys.inverse)  { // normal
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\frac");
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "[");
        }
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\power");
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "[X]");
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "{2}");

        // The separator must match the opener chosen above, because only in normal mode is there a
        // bracket after \frac for "]{" to close.
        if (CalcKeys.inverse || CalcKeys.hyperbolic) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "/");
        } else { // normal
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "]{");
        }

        appendSlot(leftRoot, viewState);
        // Debug logging of the partial tag; the return value is not used.
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), viewState.tag, "zxr");


        // If the left slot cleared focused, nothing after it is emitted, including the second term
        // and "=1".
        if (!viewState.focused) {
            return;
        }
        if (CalcKeys.hyperbolic) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, ")");
        } else if (!CalcKeys.inverse)  { // normal
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "}");
        }

        // The plus sign and second term repeat the first term's pattern with Y and rightRoot, so a
        // change to one term's syntax must be mirrored in the other.
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "+");

        if (CalcKeys.hyperbolic) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "(");
        } else if (!CalcKeys.inverse)  { // normal
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\frac");
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "[");
        }
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\power");
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "[Y]");
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "{2}");
        if (CalcKeys.inverse || CalcKeys.hyperbolic) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "/");
        } else { // normal
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "]{");
        }

        appendSlot(rightRoot, viewState);
        if (!viewState.focused) {
            return;
        }
        if (CalcKeys.hyperbolic) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, ")");
        } else if (!CalcKeys.inverse)  { // normal
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "}");
        }
        // "=1" is reached only when both slots left focused true.
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "=1");
    }

        @Override
    public void moveCursorLeftBySpan() {
        // Entering from the right lands in rightRoot, the last slot. An empty slot (one child or
        // fewer) is clicked; otherwise the cursor goes to its end, as in moveCursorLeftTo.
        if (rightRoot.getChildCount() <= 1) {
            onClick(rightRoot);
        } else {
            View child = StringHelpers.childFromEnd(rightRoot, 1);

            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName,
                        getResources().getResourceEntryName(rightRoot.getId()),
                        rightRoot.getChildCount(),getLevel()+1);
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String resourceEntryName) {
        // resourceEntryName names the slot the cursor is leaving. Leaving rightRoot leftward
        // enters leftRoot at its end, leaving leftRoot calls insertAfterView on this view, and any
        // other name does nothing.
        if (StringHelpers.resourceEntryNameEquals(rightRoot,getResources(),resourceEntryName)) {
            if (leftRoot.getChildCount() <= 1) {
                onClick(leftRoot);
            } else {
                View child = StringHelpers.childFromEnd(leftRoot, 1);

                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    // Index leftRoot.getChildCount() is the position after the last child, for
                    // example 3 when the slot holds three children.
                    FormulaManager.getInstance().addFormulaView(formulaName,
                            getResources().getResourceEntryName(leftRoot.getId()),
                            leftRoot.getChildCount(),getLevel()+1);
                }
            }
        } else  if (StringHelpers.resourceEntryNameEquals(leftRoot,getResources(),resourceEntryName)) {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    @Override
    public void moveCursorRightTo(String resourceEntryName) {
        // This mirrors moveCursorLeftTo. Leaving leftRoot rightward enters rightRoot at index 1,
        // its first content child, and leaving rightRoot calls insertBeforeView; other names are
        // ignored.
        if (StringHelpers.resourceEntryNameEquals(leftRoot,getResources(),resourceEntryName)) {
            if (rightRoot.getChildCount() <= 1) {
                onClick(rightRoot);
            } else {
                View child = rightRoot.getChildAt(1);

                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName,
                            getResources().getResourceEntryName(rightRoot.getId()),
                            1,getLevel()+1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightRoot,getResources(),resourceEntryName)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    @Override
    public void moveCursorRightBySpan() {
        // Entering from the left lands at the start of leftRoot, and a nested equation view at
        // index 1 receives the same move so it reaches its own left end.
        if (leftRoot.getChildCount() <= 1) {
            onClick(leftRoot);
        } else {
            View child = leftRoot.getChildAt(1);

            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName,
                        getResources().getResourceEntryName(leftRoot.getId()),
                        1,getLevel()+1);
            }
        }
    }
}
