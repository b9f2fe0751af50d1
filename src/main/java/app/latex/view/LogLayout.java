/*
 * Renders a logarithm with two editable slots. leftRoot holds the base and rightRoot holds the
 * argument. When a non-empty base string is given, the constructor fills leftRoot with one
 * CharacterView per character and gives the (true, false) slot setting to rightRoot. appendLatex
 * writes either a log(argument,base) form or a \log[base]{argument} form, chosen by
 * CalcKeys.hyperbolic and CalcKeys.inverse, and stops at any slot that clears state.focused. Entry
 * from the right lands in rightRoot and entry from the left in leftRoot. moveCursorLeftTo and
 * moveCursorRightTo step between the two slots before passing to FormulaManager at the outer
 * edges.
 */
package app.latex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class LogLayout extends BaseEquationView {

    /**
     * Base text fixed at construction; when empty or null, leftRoot starts unfilled.
     */
    public String base;
    public TextView logText;
    public ConstraintLayout root;
    public LinearLayout leftRoot;
    public LinearLayout rightRoot;
    public TextView rightLeftBracket;
    public TextView rightRightBracket;

    public LogLayout(Context context, int level, String base) {
        super(context, level);
        this.base = base;
        // Levels above 2 share the level-3 layout.
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_log_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_log_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_log_3, this);
        }
        logText = findViewById(R.id.log);
        root = findViewById(R.id.log_root);
        leftRoot = findViewById(R.id.log_left_root);
        rightRoot = findViewById(R.id.log_right_root);
        rightLeftBracket = findViewById(R.id.log_right_left_bracket);
        rightRightBracket = findViewById(R.id.log_right_right_bracket);
        // root is set up here, but leftRoot and rightRoot are set up in the branch below because
        // their flags depend on base.
        initSlot(root, false, true);
        logText.setTypeface(FontLoader.getTypeface(getContext()));
        rightLeftBracket.setTypeface(FontLoader.getTypeface(getContext()));
        rightRightBracket.setTypeface(FontLoader.getTypeface(getContext()));
        // The second initSlot argument is true for rightRoot when a base is preset and true
        // for leftRoot otherwise. The two slots swap that setting.
        if (!TextUtils.isEmpty(base)) {
            initSlot(leftRoot, false, false);
            initSlot(rightRoot, true, false);
            // Fill the base slot with one character view per character of the fixed base
            for (int i = 0; i < base.length(); i++) {
                Context viewContext = getContext();
                String character = String.valueOf(base.charAt(i));
                CharacterView characterView = viewContext != null && character != null ? new CharacterView(viewContext, character, this.level + 1) : null;
                // Each character is added with position -1 to the slot named by log_left_root's
                // resource entry name, which is leftRoot.
                addToSlot(getResources().getResourceEntryName(R.id.log_left_root), -1, characterView);
            }
        } else {
            initSlot(leftRoot, true, false);
            initSlot(rightRoot, false, false);
        }

    }

    @Override
    public void appendLatex(ViewState state) {
        if (CalcKeys.hyperbolic) {
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "(log(");
            // In this form rightRoot is written before leftRoot, the reverse of the \log[..]{..}
            // form below.
            appendSlot(rightRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, ",");
            // Bases "2" and "10" are written as plain text and leftRoot is skipped; with base "10"
            // and an argument slot writing 100, the text is (log(100,10)). Any other base,
            // including an empty one, is read from leftRoot.
            if (!TextUtils.isEmpty(base) && (base.equals("2") || base.equals("10"))) {
                state.tag = state.tag + base;
            } else {
                appendSlot(leftRoot, state);
                if (!state.focused) {
                    return;
                }
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "))");
        } else {
            // Without inverse this gives \log[b]{a}; with inverse \log sits between the parts,
            // giving [b]\log{a}.
            if (!CalcKeys.inverse) {
                state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "\\log");
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "[");
            appendSlot(leftRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "]");

            if (CalcKeys.inverse) {
                state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "\\log");
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "{");
            appendSlot(rightRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = StringHelpers.appendPair(new StringBuilder(), state.tag, "}");
        }
    }

    /**
     * Distance from the bottom of rightRoot to the inner bottom edge of root: with root bottom
     * 120, rightRoot bottom 100 and padding 8, it returns 12. Both getBottom values come from the
     * last layout pass, so the result is only meaningful after layout.
     */
    public int getMiddleBottomDistance() {
        return (root.getBottom() - rightRoot.getBottom()) - root.getPaddingBottom();
    }

    @Override
    public void moveCursorLeftBySpan() {
        if (rightRoot.getChildCount() <= 1) {
            onClick(rightRoot);
        } else {
            // Entering from the right lands in the argument slot, after its last entry.
            View lastChild = StringHelpers.childFromEnd(rightRoot, 1);
            if (lastChild instanceof BaseEquationView) {
                ((BaseEquationView) lastChild).moveCursorLeftBySpan();
            } else if (lastChild instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightRoot.getId()), rightRoot.getChildCount(), getLevel() + 1);
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String id) {
        // When id names rightRoot, focus goes to the end of leftRoot. When it names leftRoot,
        // FormulaManager inserts after this node. Any other id does nothing.
        if (StringHelpers.resourceEntryNameEquals(rightRoot, getResources(), id)) {
            if (leftRoot.getChildCount() <= 1) {
                onClick(leftRoot);
            } else {
                View lastChild = StringHelpers.childFromEnd(leftRoot, 1);
                if (lastChild instanceof BaseEquationView) {
                    ((BaseEquationView) lastChild).moveCursorLeftBySpan();
                } else if (lastChild instanceof CharacterView) {
                    // The index equals leftRoot's child count, which puts the view after its last
                    // entry.
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), leftRoot.getChildCount(), getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(leftRoot, getResources(), id)) {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    @Override
    public void moveCursorRightTo(String id) {
        // This mirrors moveCursorLeftTo. When id names leftRoot, focus moves to the start of
        // rightRoot. When id names rightRoot, a view is inserted before this node.
        if (StringHelpers.resourceEntryNameEquals(leftRoot, getResources(), id)) {
            if (rightRoot.getChildCount() <= 1) {
                onClick(rightRoot);
            } else {
                View firstChild = rightRoot.getChildAt(1);
                if (firstChild instanceof BaseEquationView) {
                    ((BaseEquationView) firstChild).moveCursorRightBySpan();
                } else if (firstChild instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(rightRoot.getId()), 1, getLevel() + 1);
                }
            }
        } else if (StringHelpers.resourceEntryNameEquals(rightRoot, getResources(), id)) {
            // Reached only when id names rightRoot; an id that names neither slot does nothing.
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    @Override
    public void moveCursorRightBySpan() {
        // Entering from the left lands in the base slot, before its first entry, even when that
        // slot holds a preset base.
        if (leftRoot.getChildCount() <= 1) {
            onClick(leftRoot);
        } else {
            View firstChild = leftRoot.getChildAt(1);
            if (firstChild instanceof BaseEquationView) {
                ((BaseEquationView) firstChild).moveCursorRightBySpan();
            } else if (firstChild instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0,0,0, distance);
    }

    @Override
    public void setUnificationBottomPadding(int distance) {
        // Only the argument brackets are padded; logText keeps its padding.
        rightLeftBracket.setPadding(0, 0, 0, distance);
        rightRightBracket.setPadding(0, 0, 0, distance);
    }
}
