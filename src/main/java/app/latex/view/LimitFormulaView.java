/*
 * Shows a limit with three slots, lower-left, lower-right and the expression on the right, and
 * turns them into formula text. The constructor takes its layouts from the overridable
 * getLayoutResIds and registers all slots through initSlot. The cursor moves leftward from the
 * right slot to lower-right, then to lower-left, then out of the view, and rightward in the
 * reverse order. canInsertView and canInsertChar restrict what the lower-left slot accepts.
 * appendLatex writes one of two syntaxes and turns the result into an error message when
 * CalcKeys.containsVariable finds a variable.
 */
package app.latex.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;
import app.util3.ToastHelper;

import com.xmovlot.studentcomputers1.R;

public class LimitFormulaView extends BaseEquationView {
    public LinearLayout downLeftRoot;
    public LinearLayout downRightRoot;
    public LinearLayout rightRoot;
    public GridLayout rootGrid;
    public LinearLayout boxDown;
    public TextView limitText;

    public LimitFormulaView(Context context, int type) {
        super(context, type);
        // An override may return only two layouts. The length check then makes level 3 and deeper
        // reuse the level-2 layout instead of indexing past the array.
        int[] layoutResIds = getLayoutResIds();
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(layoutResIds[0], this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(layoutResIds[1], this);
        } else {
            LayoutInflater.from(context).inflate(layoutResIds.length > 2 ? layoutResIds[2] : layoutResIds[1], this);
        }
        limitText = findViewById(R.id.tv_lim);
        rootGrid = findViewById(R.id.lim_root);
        downLeftRoot = findViewById(R.id.lim_down_left_root);
        downRightRoot = findViewById(R.id.lim_down_right_root);
        rightRoot = findViewById(R.id.lim_right_root);
        boxDown = findViewById(R.id.box_down);
        initSlot(rootGrid, false, true);
        initSlot(downLeftRoot, true, false);
        initSlot(downRightRoot, false, false);
        initSlot(rightRoot, false, false);
        limitText.setTypeface(FontLoader.getTypeface(getContext()));
    }

    public int[] getLayoutResIds() {
        return new int[]{R.layout.layout_latex_lim_1, R.layout.layout_latex_lim_2, R.layout.layout_latex_lim_3};
    }

    @Override
    public void moveCursorLeftBySpan() {
        Log.d("zxr", "changeCursorToLeftBySpan");
        // Entering from the right lands at the end of the expression slot: an empty slot is
        // clicked, a nested view takes the cursor at its right edge, and a trailing character
        // makes FormulaManager add a view at position childCount.
        if (rightRoot.getChildCount() <= 1) {
            onClick(rightRoot);
        } else {
            View view = StringHelpers.childFromEnd(rightRoot, 1);
            if (view instanceof BaseEquationView) {
                ((BaseEquationView) view).moveCursorLeftBySpan();
            } else if (view instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightRoot.getId()), rightRoot.getChildCount(), getLevel() + 1);
            }
        }
    }

    @Override
    public void moveCursorRightBySpan() {
        Log.d("zxr", "changeCursorToRightBySpan");
        // Entering from the left lands at the start of the lower-left slot, at position 1.
        if (downLeftRoot.getChildCount() <= 1) {
            onClick(downLeftRoot);
        } else {
            View view = downLeftRoot.getChildAt(1);
            if (view instanceof BaseEquationView) {
                ((BaseEquationView) view).moveCursorRightBySpan();
            } else if (view instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(downLeftRoot.getId()), 1, getLevel() + 1);
            }
        }
    }


    @Override
    public void moveCursorLeftTo(String fromUID) {
        Log.d("zxr", "changeCursorToLeftByUp");
        Resources resources = getResources();
        // fromUID names the slot being left. Moving left from the expression goes to the end of
        // the lower-right slot, and moving left from the lower-right slot goes to the end of the
        // lower-left slot.
        if (StringHelpers.resourceEntryNameEquals(rightRoot, resources, fromUID)) {
            moveCursor(downRightRoot, true);
        } else if (StringHelpers.resourceEntryNameEquals(downRightRoot, getResources(), fromUID)) {
            moveCursor(downLeftRoot, true);
        } else if (StringHelpers.resourceEntryNameEquals(downLeftRoot, getResources(), fromUID)) {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    // Places the cursor at the end (hasCursor) or at the start of the given slot.
    public final void moveCursor(LinearLayout layout, boolean hasCursor) {
        if (layout.getChildCount() <= 1) {
            onClick(layout);
        } else {
            // With four children, hasCursor true inspects index 3 and inserts at position 4, while
            // false inspects index 1 and inserts at position 1. A nested view is entered at its
            // right edge when hasCursor is true and at its left edge otherwise.
            View view = layout.getChildAt(hasCursor ? layout.getChildCount() - 1 : 1);
            if (view instanceof BaseEquationView) {
                if (hasCursor) {
                    ((BaseEquationView) view).moveCursorLeftBySpan();
                } else {
                    ((BaseEquationView) view).moveCursorRightBySpan();
                }
            } else if (view instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(layout.getId()), hasCursor ? layout.getChildCount() : 1, getLevel() + 1);
            }
        }
    }

    @Override
    public void moveCursorRightTo(String fromUID) {
        Log.d("zxr", "changeCursorToRightByDown");
        Resources resources = getResources();
        // Moving right from the lower-left slot goes to the start of the lower-right slot, then to
        // the start of the expression, and leaving the expression exits through insertBeforeView.
        if (StringHelpers.resourceEntryNameEquals(downLeftRoot, resources, fromUID)) {
            moveCursor(downRightRoot, false);
        } else if (StringHelpers.resourceEntryNameEquals(downRightRoot, getResources(), fromUID)) {
            moveCursor(rightRoot, false);
        } else if (StringHelpers.resourceEntryNameEquals(rightRoot, getResources(), fromUID)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0, 0, 0, distance);
    }

    public int getMiddleBottomDistance() {
        // Uses measured heights, so the value is meaningful only after a measure pass. For
        // example, (120 + 40 − 60) / 2 = 50, and integer division truncates a total of 101 down to
        // 50.
        DisplayMetrics metrics = rootGrid.getResources().getDisplayMetrics();
        int rootGridHeight = rootGrid.getMeasuredHeight();
        int boxDownHeight = boxDown.getMeasuredHeight();
        int baseHeight = lineHeight(metrics, level);
        return (rootGridHeight + boxDownHeight - baseHeight) / 2;
    }

    @Override
    public boolean canInsertView(String fromUID, BaseEquationView subView) {
        // Only a variable placeholder may go into the lower-left slot
        if ("lim_down_left_root".equals(fromUID) && !(subView instanceof LineFormulaView)) {
            new ToastHelper().showToast(getContext(), getContext().getString(R.string.con_op_inner_var), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public boolean canInsertChar(String fromUID, CharacterView characterView) {
        // The character's text must occur inside "abckmn", so "k" passes and "x" fails. The slot
        // must also still convert to an empty tag, which limits it to one such character.
        if ("lim_down_left_root".equals(fromUID) && (!"abckmn".contains(characterView.getText().toString()) || !TextUtils.isEmpty(convertSlot(downLeftRoot).tag))) {
            new ToastHelper().showToast(getContext(), getContext().getString(R.string.con_op_inner_var), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void appendLatex(ViewState state) {
        // Hyperbolic syntax puts the expression first: "(limit(", the right slot, ",(",
        // lower-left, ",", lower-right, ")))". After that, a variable anywhere in the accumulated
        // tag replaces it with the message and sets focused false and checked true.
        if (CalcKeys.hyperbolic) {
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "(limit(");
            appendSlot(rightRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",(");
            appendSlot(downLeftRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",");
            appendSlot(downRightRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ")))");
            if (CalcKeys.containsVariable(state.tag)) {
                state.tag = getContext().getString(R.string.con_op_inner_var);
                state.focused = false;
                state.checked = true;
            }
            return;
        }
        // Non-hyperbolic output is \op[lowerLeft,lowerRight]{right}, and inverse moves \op to just
        // before the brace. Here the variable check runs right after the lower-left slot, before
        // the rest is written.
        if (!CalcKeys.inverse) {
            state.tag += ("\\" + getOp());
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "[");
        appendSlot(downLeftRoot, state);
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), state.tag, "zxr");
        if (!state.focused) {
            return;
        }
        if (CalcKeys.containsVariable(state.tag)) {
            state.tag = getContext().getString(R.string.con_op_inner_var);
            state.focused = false;
            state.checked = true;
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",");
        appendSlot(downRightRoot, state);
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "]");
        if (CalcKeys.inverse) {
            state.tag += ("\\" + getOp());
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "{");
        appendSlot(rightRoot, state);
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "}");
    }

    /**
     * Only the non-hyperbolic syntax uses this name. The hyperbolic branch always writes "limit".
     */
    public String getOp() {
        return "lim";
    }
}
