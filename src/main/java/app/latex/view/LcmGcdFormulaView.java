/*
 * Shows a named two-argument function with a left and a right operand slot, drawn between bracket
 * and comma text, and turns it into formula text. The constructor picks one of three layouts by
 * nesting level and registers the root and both slots through initSlot. The cursor methods move
 * between the two slots or hand the cursor back to FormulaManager at the view's edges. appendLatex
 * writes into the shared ViewState in one of two syntaxes chosen by CalcKeys.hyperbolic, and it
 * stops as soon as a slot clears state.focused.
 */
package app.latex.view;

import android.content.Context;
import android.text.TextUtils;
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

public class LcmGcdFormulaView extends BaseEquationView {
    public LinearLayout leftRoot;
    public LinearLayout rightRoot;
    public LinearLayout rootLayout;
    public TextView functionText;
    public TextView leftBracketText;
    public TextView rightBracketText;
    public TextView commaText;
    public int bottomDistance;

    /**
     * level is set by the superclass constructor. Levels 1 and 2 have their own layouts, and every
     * other level uses the third. An empty or null functionName keeps whatever text the layout
     * supplies.
     */
    public LcmGcdFormulaView(Context context, int type, String functionName) {
        super(context, type);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_lcmgcd_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_lcmgcd_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_lcmgcd_3, this);
        }
        rootLayout = findViewById(R.id.lcm_gcd_root);
        leftRoot = findViewById(R.id.lcm_gcd_left_root);
        rightRoot = findViewById(R.id.lcm_gcd_right_root);
        functionText = findViewById(R.id.lcm_gcd_text);
        leftBracketText = findViewById(R.id.lcm_gcd_left_bracket);
        rightBracketText = findViewById(R.id.lcm_gcd_right_bracket);
        commaText = findViewById(R.id.lcm_gcd_comma);

        initSlot(rootLayout, false, true);
        initSlot(leftRoot, true, false);
        initSlot(rightRoot, false, false);
        functionText.setTypeface(FontLoader.getTypeface(getContext()));
        leftBracketText.setTypeface(FontLoader.getTypeface(getContext()));
        rightBracketText.setTypeface(FontLoader.getTypeface(getContext()));
        if (!TextUtils.isEmpty(functionName)) {
            functionText.setText(functionName);
        }
    }

    @Override
    public void moveCursorLeftBySpan() {
        // Content children start at index 1, so a slot holding one child or none counts as empty,
        // and clicking it places the cursor there.
        if (rightRoot.getChildCount() <= 1) {
            onClick(rightRoot);
        } else {
            // A nested equation view at the end of the slot is asked to take the cursor at its own
            // right edge. A character there makes FormulaManager add a view at position
            // childCount, after the last child. For example, a slot with four children gets
            // position 4.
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
        if (leftRoot.getChildCount() <= 1) {
            onClick(leftRoot);
        } else {
            // Entering from the right side lands before the first content child, at position 1.
            View view = leftRoot.getChildAt(1);
            if (view instanceof BaseEquationView) {
                ((BaseEquationView) view).moveCursorRightBySpan();
            } else if (view instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String fromUID) {
        // fromUID is the resource entry name of the slot the cursor is leaving. Moving left out of
        // the right slot goes to the end of the left slot.
        if (StringHelpers.resourceEntryNameEquals(rightRoot, getResources(), fromUID)) {
            if (leftRoot.getChildCount() <= 1) {
                onClick(leftRoot);
            } else {
                View view = StringHelpers.childFromEnd(leftRoot, 1);
                if (view instanceof BaseEquationView) {
                    ((BaseEquationView) view).moveCursorLeftBySpan();
                } else if (view instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), leftRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftRoot, getResources(), fromUID)) {
            // Moving left out of the left slot leaves this view through
            // FormulaManager.insertAfterView.
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    @Override
    public void moveCursorRightTo(String fromUID) {
        // Moving right out of the left slot goes to the start of the right slot, and moving right
        // out of the right slot leaves this view through insertBeforeView.
        if (StringHelpers.resourceEntryNameEquals(leftRoot, getResources(), fromUID)) {
            if (rightRoot.getChildCount() <= 1) {
                onClick(rightRoot);
            } else {
                View view = rightRoot.getChildAt(1);
                if (view instanceof BaseEquationView) {
                    ((BaseEquationView) view).moveCursorRightBySpan();
                } else if (view instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightRoot.getId()), 1, getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightRoot, getResources(), fromUID)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    /**
     * Nothing in this class writes bottomDistance, so this returns 0 unless the field is set from
     * outside.
     */
    public int getMiddleBottomDistanceToOut() {
        return bottomDistance;
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0, 0, 0, distance);
    }

    public int getBottomMargin() {
        // Level 2 gets 2 dp and every other level gets 1 dp. At density 1.5 that rounds to 3 px
        // and 2 px.
        if (this.level == 2) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics()));
        }
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics()));
    }


    @Override
    public void setUnificationBottomPadding(int bottom) {
        // Gives the name, both brackets and the comma one shared bottom offset, so the four text
        // pieces stay on a common baseline.
        functionText.setPadding(0, 0, 0, bottom);
        leftBracketText.setPadding(0, 0, 0, bottom);
        rightBracketText.setPadding(0, 0, 0, bottom);
        commaText.setPadding(0, 0, 0, bottom);
    }

    @Override
    public void appendLatex(ViewState state) {
        // Hyperbolic syntax appends, in order, "(gcd(" or "(lcm(", the left slot, ",", the right
        // slot, then "))".
        if (CalcKeys.hyperbolic) {
            String text = functionText.getText().toString();
            // An empty function name replaces the whole tag with an error string and clears
            // focused, which tells the callers to stop.
            if (TextUtils.isEmpty(text)) {
                state.tag = getContext().getString(R.string.formula_function_null);
                state.focused = false;
                return;
            }
            // A name other than gcd or lcm adds no opening text, but the slots, comma and closing
            // "))" are still written.
            if (text.equals("gcd")) {
                state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "(gcd(");
            }
            if (text.equals("lcm")) {
                state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "(lcm(");
            }
            appendSlot(leftRoot, state);
            // A slot that fails clears focused. Returning at once keeps its message in state.tag
            // instead of adding more text after it.
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",");
            appendSlot(rightRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "))");
            return;
        }
        String text = functionText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            state.tag = getContext().getString(R.string.formula_function_null);
            state.focused = false;
            return;
        }
        // Without inverse the result is \name[left]{right}. With inverse the name moves between
        // the square-bracket part and the braces, giving [left]\name{right}.
        if (!CalcKeys.inverse) {
            state.tag += ("\\" + text);
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "[");
        appendSlot(leftRoot, state);
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "]");
        if (CalcKeys.inverse) {
            state.tag += ("\\" + text);
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "{");
        appendSlot(rightRoot, state);
        if (!state.focused) {
            return;
        }
        state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "}");
    }
}
