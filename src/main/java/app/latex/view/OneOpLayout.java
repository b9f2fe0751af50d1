/*
 * Base for nodes that apply one named operator to a single argument slot, horizontalRoot.
 * Subclasses supply the operator text through getOp and the per-level layouts through
 * getLayoutResIds. The constructor calls getLayoutResIds before any subclass field is initialised,
 * so it must not rely on such fields. appendLatex writes the operator either as op(...) or as
 * \op{...}, depending on CalcKeys.hyperbolic. The SlotHost methods expose horizontalRoot as the
 * only slot.
 */
package app.latex.view;

import android.content.Context;
import android.util.TypedValue;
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

public abstract class OneOpLayout extends BaseEquationView implements SlotHost {
    public int middleBottomDistanceToOut;
    public LinearLayout root;
    public LinearLayout horizontalRoot;
    public TextView mark;
    public TextView leftBracket;
    public TextView rightBracket;

    public abstract String getOp();

    public abstract int[] getLayoutResIds();

    public OneOpLayout(Context context, int level) {
        super(context, level);
        // Index 0 serves level 1, index 1 serves level 2, and index 2 serves every deeper level,
        // falling back to index 1 when the array has two entries, so a two-entry array at level 4
        // inflates index 1. Levels 2 and up need at least two entries.
        int[] layoutResIds = getLayoutResIds();
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(layoutResIds[0], this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(layoutResIds[1], this);
        } else {
            LayoutInflater.from(context).inflate(layoutResIds.length > 2 ? layoutResIds[2] : layoutResIds[1], this);
        }
        root = findViewById(R.id.oneop_root);
        horizontalRoot = findViewById(R.id.oneop_horizontal_root);
        mark = findViewById(R.id.oneop_mark);
        leftBracket = findViewById(R.id.oneop_left_bracket);
        rightBracket = findViewById(R.id.oneop_right_bracket);
        initSlot(root, false, true);
        initSlot(horizontalRoot, true, false);

        mark.setTypeface(FontLoader.getTypeface(getContext()));
        leftBracket.setTypeface(FontLoader.getTypeface(getContext()));
        rightBracket.setTypeface(FontLoader.getTypeface(getContext()));
    }

    @Override
    public void appendLatex(ViewState state) {
        if (CalcKeys.hyperbolic) {
            // Plain concatenation: with getOp returning sin, the tag gains (sin( here and )) after
            // the slot.
            state.tag = state.tag + "(" + getOp() + "(";
            appendSlot(horizontalRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "))");
            return;
        }
        // The backslash turns the operator into a command, so sin gives \sin{...}.
        state.tag = state.tag + "\\" + getOp();
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "{");
        appendSlot(horizontalRoot, state);
        // The debug log runs after the slot even when the slot has cleared state.focused.
        StringHelpers.logDebugBuilder(new StringBuilder().append(getOp()).append(" convertResult.message==="), state.tag, "zxr");
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "}");
    }

    @Override
    public boolean isDownRoot(String name) {
        // Matches the resource entry name of the argument slot.
        return "oneop_horizontal_root".equals(name);
    }

    /**
     * Does nothing; horizontalRoot is the only slot this host exposes.
     */
    @Override
    public void clickUpRoot() {
    }

    @Override
    public void clickDownRoot() {
        onClick(horizontalRoot);
    }

    @Override
    public LinearLayout getSlot(boolean isUpPos, String part) {
        // horizontalRoot is returned only for its own entry name with isUpPos true; every other
        // call yields null, which callers must handle.
        if ("oneop_horizontal_root".equals(part) && isUpPos) {
            return horizontalRoot;
        }
        return null;
    }

    public int getMiddleBottomDistance() {
        // Fixed dp values shrink with level (1, 0.8 and 0.6 dp), rounded to pixels; at density 2
        // they give 2, 2 (from 1.6) and 1 (from 1.2).
        if (level == 1) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, getResources().getDisplayMetrics()));
        }
        else if (level == 2) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    0.8f, getResources().getDisplayMetrics()));
        }
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0.6f, getResources().getDisplayMetrics()));
    }

    public int getMiddleBottomDistanceToOut() {
        return middleBottomDistanceToOut;
    }

    @Override
    public void moveCursorLeftBySpan() {
        if (horizontalRoot.getChildCount() <= 1) {
            onClick(horizontalRoot);
        } else {
            View child = StringHelpers.childFromEnd(horizontalRoot, 1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                // The index equals the child count, so the new view goes after the last entry.
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(horizontalRoot.getId()), horizontalRoot.getChildCount(), getLevel() + 1);
            }
        }
    }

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
                // Index 1 puts the new view before the first entry.
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(horizontalRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0, 0, 0, distance);
    }

    @Override
    public void setUnificationBottomPadding(int distance) {
        // Gives the operator mark and both brackets the same bottom padding.
        mark.setPadding(0, 0, 0, distance);
        leftBracket.setPadding(0, 0, 0, distance);
        rightBracket.setPadding(0, 0, 0, distance);
    }
}
