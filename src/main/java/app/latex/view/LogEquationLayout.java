/*
 * Renders a log equation node whose only editable slot is leftRoot; the argument it writes is
 * always the fixed letter X. The constructor inflates one layout and sets up the slots and fonts.
 * appendLatex turns the slot into one of three text forms chosen by the static CalcKeys flags. The
 * cursor methods move focus into leftRoot or ask FormulaManager to place a new view.
 */
package app.latex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class LogEquationLayout extends BaseEquationView {
    public TextView equation;
    public TextView label;
    public RelativeLayout root;
    public LinearLayout leftRoot;

    public LogEquationLayout(Context context, int level) {
        super(context, level);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_six_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_six_1, this);
        }

        equation = findViewById(R.id.tv_equation);
        label = findViewById(R.id.tv1);
        root = findViewById(R.id.equation_root);
        leftRoot = findViewById(R.id.equation_left_root);
        // leftRoot gets the (true, false) flag pair, the same pair the other one-slot nodes give
        // their argument slot.
        initSlot(root, false, true);
        initSlot(leftRoot, true, false);

        equation.setTypeface(FontLoader.getTypeface(getContext()));
        label.setTypeface(FontLoader.getTypeface(getContext()));
    }

    @Override
    public void appendLatex(ViewState state) {
        // hyperbolic takes precedence over inverse. Here the pieces are "Y=(log(X", ",", the slot
        // and "))", so a slot writing b yields Y=(log(X,b)).
        if (CalcKeys.hyperbolic) {
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "Y=(log(X");
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",");
            appendSlot(leftRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "))");
            return;
        }
        // Without inverse the result is Y=\log[b]{X}. With inverse, \log moves after the bracket
        // and Y= is dropped, giving [b]\log{X}.
        if (!CalcKeys.inverse) {
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "Y=\\log");
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "[");
        appendSlot(leftRoot, state);
        // Once the slot clears state.focused, nothing after it is added, not even the closing
        // bracket.
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "]");
        if (CalcKeys.inverse) {
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "\\log");
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "{");
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "X");
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "}");
    }

    @Override
    public void moveCursorLeftBySpan() {
        if (leftRoot.getChildCount() <= 1) {
            onClick(leftRoot);
        } else {
            View lastChild = StringHelpers.childFromEnd(leftRoot, 1);
            if (lastChild instanceof BaseEquationView) {
                ((BaseEquationView) lastChild).moveCursorLeftBySpan();
            } else if (lastChild instanceof CharacterView) {
                // The index equals the child count, so the new view goes after the last entry of
                // leftRoot.
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), leftRoot.getChildCount(), getLevel() + 1);
            }
        }
    }

    /**
     * id is not read; with a single slot, every call asks FormulaManager to insert after this
     * node.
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
        if (leftRoot.getChildCount() <= 1) {
            onClick(leftRoot);
        } else {
            View firstChild = leftRoot.getChildAt(1);
            if (firstChild instanceof BaseEquationView) {
                ((BaseEquationView) firstChild).moveCursorRightBySpan();
            } else if (firstChild instanceof CharacterView) {
                // Index 1 puts the new view before the first entry of leftRoot.
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0,0,0, distance);
    }
}
