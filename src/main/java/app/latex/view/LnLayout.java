/*
 * Renders a natural-logarithm node with one editable argument slot, horizontalRoot, and writes it
 * into the shared ViewState tag. The constructor picks a layout by nesting level and applies the
 * loaded font to the label and both brackets. appendLatex writes either a log(...,exp(1)) form or
 * a \ln{...} form, and stops once the slot leaves state.focused false. Cursor moves from outside
 * enter the slot at its first or last entry, and moves out ask FormulaManager to place a view next
 * to this node.
 */
package app.latex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class LnLayout extends BaseEquationView {
    public LinearLayout root;
    public TextView text;
    public LinearLayout horizontalRoot;
    public TextView leftBracket;
    public TextView rightBracket;

    public LnLayout(Context context, int level) {
        super(context, level);
        // Levels 1 and 2 each have their own layout, and every deeper level shares the level-3
        // layout, so level 5 inflates layout_latex_ln_3.
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_ln_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_ln_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_ln_3, this);
        }
        root = findViewById(R.id.ln_root);
        text = findViewById(R.id.ln_text);
        horizontalRoot = findViewById(R.id.ln_horizontal_root);
        leftBracket = findViewById(R.id.ln_left_bracket);
        rightBracket = findViewById(R.id.ln_right_bracket);
        // root gets the flag pair (false, true) and horizontalRoot gets (true, false);
        // horizontalRoot is the slot that every method below reads.
        initSlot(root, false, true);
        initSlot(horizontalRoot, true, false);

        text.setTypeface(FontLoader.getTypeface(getContext()));
        leftBracket.setTypeface(FontLoader.getTypeface(getContext()));
        rightBracket.setTypeface(FontLoader.getTypeface(getContext()));
    }

    @Override
    public void appendLatex(ViewState state) {
        // CalcKeys.hyperbolic is a static flag, so all instances switch form together. Here the
        // pieces given to appendPair are "(log(", the slot, ",exp(1)" and "))", so a slot writing
        // x yields (log(x,exp(1))).
        if (CalcKeys.hyperbolic) {
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "(log(");
            appendSlot(horizontalRoot, state);
            // If the slot clears state.focused, the closing text is left off and the tag ends
            // inside the open bracket.
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",exp(1)");
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "))");
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "\\ln");
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "{");
        appendSlot(horizontalRoot, state);
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "}");
    }

    /**
     * Reads the label's bottom padding, which setUnificationBottomPadding sets.
     */
    public int getMiddleBottomDistance() {
        return text.getPaddingBottom();
    }

    @Override
    public void moveCursorLeftBySpan() {
        // Entries start at index 1 (see moveCursorRightBySpan). One child or fewer therefore means the slot
        // has no entries, and the slot itself receives the click.
        if (horizontalRoot.getChildCount() <= 1) {
            onClick(horizontalRoot);
        } else {
            View lastChild = StringHelpers.childFromEnd(horizontalRoot, 1);
            if (lastChild instanceof BaseEquationView) {
                ((BaseEquationView) lastChild).moveCursorLeftBySpan();
            } else if (lastChild instanceof CharacterView) {
                // The index equals the child count, which puts the new view after the last entry;
                // with entries at indexes 1 and 2 the count is 3.
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(horizontalRoot.getId()), horizontalRoot.getChildCount(), getLevel() + 1);
            }
        }
    }

    /**
     * id is not read: every call hands this node to FormulaManager.insertAfterView.
     */
    @Override
    public void moveCursorLeftTo(String id) {
        FormulaManager.getInstance().insertAfterView(this);
    }

    @Override
    public void moveCursorRightTo(String id) {
        FormulaManager.getInstance().insertBeforeView(this);
    }

    @Override
    public void moveCursorRightBySpan() {
        if (horizontalRoot.getChildCount() <= 1) {
            onClick(horizontalRoot);
        } else {
            View firstChild = horizontalRoot.getChildAt(1);
            if (firstChild instanceof BaseEquationView) {
                ((BaseEquationView) firstChild).moveCursorRightBySpan();
            } else if (firstChild instanceof CharacterView) {
                // Index 1 is the first entry, so the new view goes before it.
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(horizontalRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        // Pads the whole node, while setUnificationBottomPadding pads only the label and brackets.
        setPadding(0,0,0, distance);
    }

    @Override
    public void setUnificationBottomPadding(int distance) {
        text.setPadding(0, 0, 0, distance);
        leftBracket.setPadding(0, 0, 0, distance);
        rightBracket.setPadding(0, 0, 0, distance);
    }
}
