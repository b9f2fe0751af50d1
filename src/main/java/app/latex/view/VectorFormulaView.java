/*
 * Shows a three-component vector with up, second and down slots and turns them into formula text.
 * The constructor picks a layout by level and registers the root and the three slots through
 * initSlot. The cursor moves rightward from up to second to down and then out of the view, and
 * leftward in the reverse order. Entering from the right lands at the end of the down slot, and
 * entering from the left lands at the start of the up slot. appendLatex writes either
 * "\vector{(a),(b),(c)}" or "\vector{a,b,c}", depending on CalcKeys.hyperbolic.
 */
package app.latex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class VectorFormulaView extends BaseEquationView {
    public LinearLayout upLayout;
    public LinearLayout secondLayout;
    public LinearLayout downLayout;
    public LinearLayout rootLayout;

    public VectorFormulaView(Context context, int type) {
        super(context, type);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_vector_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_vector_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_vector_3, this);
        }
        rootLayout = findViewById(R.id.vector_root);
        upLayout = findViewById(R.id.vector_up_root);
        secondLayout = findViewById(R.id.vector_2nd_root);
        downLayout = findViewById(R.id.vector_down_root);

        initSlot(rootLayout, false, true);
        initSlot(upLayout, true, false);
        initSlot(secondLayout, false, false);
        initSlot(downLayout, false, false);
    }

    @Override
    public void moveCursorLeftBySpan() {
        moveCursorDown(downLayout);
    }

    // Places the cursor at the end of the given slot.
    public final void moveCursorDown(LinearLayout layout) {
        // An empty slot, one with at most the child at index 0, is clicked directly. A slot with
        // three children inserts at position 3 when its last content is a character.
        if (layout.getChildCount() <= 1) {
            onClick(layout);
        } else {
            View view = StringHelpers.childFromEnd(layout, 1);
            if (view instanceof BaseEquationView) {
                ((BaseEquationView) view).moveCursorLeftBySpan();
            } else if (view instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(layout.getId()), layout.getChildCount(), getLevel() + 1);
            }
        }
    }

    @Override
    public void moveCursorRightBySpan() {
        moveCursorUp(upLayout);
    }

    // Places the cursor at the start of the given slot.
    public final void moveCursorUp(LinearLayout layout) {
        // Content starts at index 1, so a character there gets a new view inserted before it, at
        // position 1.
        if (layout.getChildCount() <= 1) {
            onClick(layout);
        } else {
            View view = layout.getChildAt(1);
            if (view instanceof BaseEquationView) {
                ((BaseEquationView) view).moveCursorRightBySpan();
            } else if (view instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(layout.getId()), 1, getLevel() + 1);
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String fromUID) {
        // fromUID names the slot being left. Moving left from down goes to the end of the second
        // slot, moving left from second goes to the end of up, and moving left from up exits
        // through insertAfterView.
        if (StringHelpers.resourceEntryNameEquals(downLayout, getResources(), fromUID)) {
            moveCursorDown(secondLayout);
        } else if (StringHelpers.resourceEntryNameEquals(secondLayout, getResources(), fromUID)) {
            moveCursorDown(upLayout);
        } else if (StringHelpers.resourceEntryNameEquals(upLayout, getResources(), fromUID)) {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    @Override
    public void moveCursorRightTo(String fromUID) {
        // Moving right goes from up to the start of the second slot and from second to the start
        // of the down slot. Leaving down exits through insertBeforeView.
        if (StringHelpers.resourceEntryNameEquals(upLayout, getResources(), fromUID)) {
            moveCursorUp(secondLayout);
        } else if (StringHelpers.resourceEntryNameEquals(secondLayout, getResources(), fromUID)) {
            moveCursorUp(downLayout);
        } else if (StringHelpers.resourceEntryNameEquals(downLayout, getResources(), fromUID)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    public int getMiddleBottomDistance() {
        return distanceFor(rootLayout, level);
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0, 0, 0, distance);
    }

    @Override
    public void appendLatex(ViewState state) {
        // Each component is wrapped in parentheses and separated by "),(", and the text closes
        // with ")}". A failing slot clears focused and stops the output there.
        if (CalcKeys.hyperbolic) {
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "\\vector{(");
            appendSlot(upLayout, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "),(");
            appendSlot(secondLayout, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "),(");
            appendSlot(downLayout, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ")}");
            return;
        }
        // Plain syntax uses commas between the three slots and no parentheses. The same early
        // return applies after each slot.
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "\\vector");
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "{");
        appendSlot(upLayout, state);
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",");
        appendSlot(secondLayout, state);
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",");
        appendSlot(downLayout, state);
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "}");
    }
}
