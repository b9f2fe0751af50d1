/*
 * Renders an absolute-value template with one editable slot, horizontalRoot, inside a layout
 * chosen by nesting level, and answers the cursor and LaTeX callbacks of BaseEquationView and
 * SlotHost. Cursor moves that enter from outside go to the slot's first or last content child.
 * They either pass the move on to a nested equation view or ask FormulaManager to place the cursor
 * at an index one level deeper. Moves that leave the slot go to FormulaManager relative to this
 * view, and appendLatex wraps the slot's text in one of two syntaxes picked by the global
 * CalcKeys.hyperbolic flag.
 */
package app.latex.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class AbsoluteValueView extends BaseEquationView implements SlotHost {
    public ConstraintLayout rootLayout;
    public LinearLayout     horizontalRoot;
    public int              middleBottomOffset;

    public AbsoluteValueView(Context context, int style) {
        super(context, style);

        // 初始化 layout
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_absolute_value_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_absolute_value_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_absolute_value_3, this);
        }

        // Each of the three level layouts must define both ids. findViewById returns null for a
        // missing id, and every later slot access goes through these two fields.
        this.rootLayout = findViewById(R.id.absolute_value_root);
        this.horizontalRoot = findViewById(R.id.absolute_value_horizontal_root);

        // Only horizontalRoot is registered with the first flag set, which matches getSlot
        // returning it only when isUpRoot is true.
        this.initSlot(this.rootLayout, false, true);
        this.initSlot(this.horizontalRoot, true, false);
    }

    @Override
    public boolean isDownRoot(String resourceEntryName) {
        // Matching uses the resource entry name as a literal string, so renaming the id in the
        // layouts means changing this literal and the one in getSlot.
        return "absolute_value_horizontal_root".equals(resourceEntryName);
    }

    @Override
    public void clickUpRoot() {

    }

    @Override
    public void clickDownRoot() {
        // With a single slot, a click on the lower root means focusing horizontalRoot through the
        // view's own click handling.
        onClick(this.horizontalRoot);
    }

    @Override
    public LinearLayout getSlot(boolean isUpRoot, String upRootResourceEntryName) {
        // Returns null for any other name, or when isUpRoot is false, because this view has no
        // second slot.
        return "absolute_value_horizontal_root".equals(upRootResourceEntryName) && isUpRoot ? this.horizontalRoot : null;
    }

    /**
     * These are fixed offsets per level, converted from dp to whole pixels: 1.5 dp at level 1, 1
     * dp at level 2 and 0.3 dp deeper. At a density of 2.0 they round to 3, 2 and 1 px, since 0.6
     * rounds up.
     */
    public int getMiddleBottomDistance() {
        if (level == 1) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 1.5, getResources().getDisplayMetrics()));
        } else if (level == 2) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 1, getResources().getDisplayMetrics()));
        }
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 0.3, getResources().getDisplayMetrics()));
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        // This replaces all four paddings, so any left, top or right padding set elsewhere is
        // cleared to 0.
        this.setPadding(0, 0, 0, distance);
    }

    /**
     * Returns whatever is stored in the public middleBottomOffset field; an int field that was
     * never assigned reads 0.
     */
    public int getMiddleBottomDistanceToOut() {
        return this.middleBottomOffset;
    }

    @Override
    public void moveCursorLeftBySpan() {
        // A slot with one child or fewer counts as empty and is clicked directly. Content children
        // start at index 1, which moveCursorRightBySpan also relies on.
        if (horizontalRoot.getChildCount() <= 1) {
            onClick(horizontalRoot);
        } else {
            // When entering from the right, a nested equation view receives the same move so that
            // it reaches its own right end. A plain character instead makes FormulaManager place
            // the cursor at index getChildCount(), for example 4 for four children, one level
            // deeper than this view.
            View child = StringHelpers.childFromEnd(horizontalRoot, 1);

            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName,
                        getResources().getResourceEntryName(horizontalRoot.getId()),
                        horizontalRoot.getChildCount(),getLevel()+1);
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String resourceEntryName) {
        // Only one slot exists, so the entry name is not checked, and leaving leftward always
        // passes to FormulaManager.insertAfterView with this view.
        FormulaManager.getInstance().insertAfterView(this);
    }

    @Override
    public void moveCursorRightTo(String resourceEntryName) {
        // The name is likewise ignored; leaving rightward passes to insertBeforeView.
        FormulaManager.getInstance().insertBeforeView(this);
    }

    @Override
    public void moveCursorRightBySpan() {
        if (horizontalRoot.getChildCount() <= 1) {
            onClick(horizontalRoot);
        } else {
            // Entering from the left takes index 1, the first content child, and a character there
            // makes FormulaManager place the cursor at index 1.
            View child = horizontalRoot.getChildAt(1);

            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName,
                        getResources().getResourceEntryName(horizontalRoot.getId()),
                        1,getLevel()+1);
            }
        }
    }

    @Override
    public void appendLatex(ViewState viewState) {
        // CalcKeys.hyperbolic is global state read at call time. When it is set the pieces are
        // "(Abs(" and "))"; otherwise they are "\abs", "{" and "}". In both cases the slot's text
        // goes between them, and each piece is passed through appendPair with its result replacing
        // viewState.tag.
        if(CalcKeys.hyperbolic){
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "(Abs(");
            appendSlot(this.horizontalRoot, viewState);
            // appendSlot can clear viewState.focused. In that case the closing text is not added
            // and viewState.tag keeps only what was built up to the slot.
            if (!viewState.focused) {
                return;
            }
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "))");

        }else {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\abs");
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "{");
            appendSlot(this.horizontalRoot, viewState);
            if (!viewState.focused) {
                return;
            }
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "}");
        }
    }
}
