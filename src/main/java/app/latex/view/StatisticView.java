/*
 * Manages an editable template made of two growable columns of input slots, x and y, each with a
 * fixed first slot from the inflated layout plus items that are added and removed later. Keys from
 * getViewKey are turned back into positions by parseIndex, and the key-based editing and caret
 * methods use them. getItemAt treats all slots as one sequence: the first x slot, the x items, the
 * first y slot, then the y items. This lets caret moves cross from the x column into the y column.
 * appendLatex writes every slot in the same order through ItemIterator.
 */
package app.latex.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.Helpers;
import app.util.StringHelpers;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatisticView extends BaseEquationView implements FunctionContainer {

    /**
     * The extra slots after each column's first slot, kept in screen order; list index i is
     * position i+1 and is keyed "x_root_i" or "y_root_i".
     */
    public List<LinearLayout> xRoots = new ArrayList<>();
    public List<LinearLayout> yRoots = new ArrayList<>();
    public LinearLayout statisticRoot;
    public LinearLayout xBox;
    public LinearLayout yBox;
    public LinearLayout xFirstRoot;
    public LinearLayout yFirstRoot;

    /**
     * The first slots come from the inflated layout and never enter the lists, so each column
     * always has at least one slot.
     */
    public StatisticView(Context context, int level) {
        super(context, level);
        LayoutInflater.from(context).inflate(R.layout.layout_latex_statistic_1, this);
        statisticRoot = findViewById(R.id.statistic_root);
        xBox = findViewById(R.id.x_box);
        yBox = findViewById(R.id.y_box);
        xFirstRoot = findViewById(R.id.x_root1);
        yFirstRoot = findViewById(R.id.y_root1);
        initSlot(statisticRoot, false, true);
        initSlot(xFirstRoot, true, false);
        initSlot(yFirstRoot, false, false);
    }

    /**
     * New items go at the end of both the box and the list, keeping view order and list order the
     * same; getItemAt and getViewKey rely on that.
     */
    public final LinearLayout addItem(boolean isX) {
        LinearLayout parent = isX ? xBox : yBox;
        List<LinearLayout> roots = isX ? xRoots : yRoots;
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_latex_statistic_item, parent, false);
        parent.addView(root);
        roots.add(root);
        initSlot(root, true, false);
        return root;
    }

    public final void removeItem(boolean isX, int index) {
        LinearLayout parent = isX ? xBox : yBox;
        List<LinearLayout> roots = isX ? xRoots : yRoots;
        // index is a position, so it must be 1 or more; position 0, the first slot, is handled by
        // clearAll in deleteByKey instead.
        LinearLayout target = roots.get(index - 1);
        roots.remove(index - 1);
        parent.removeView(target);
        // The caret then goes to the end of the slot before the removed one; removing y position 1
        // lands at the end of yFirstRoot.
        enterChild(getItemAt(isX, index - 1), true);
    }

    /**
     * A position past the end of x gives yFirstRoot, and a negative y position gives the last x
     * slot. With two x items, x offset 3 gives yFirstRoot and y offset -1 gives xRoots.get(1).
     */
    public final LinearLayout getItemAt(boolean isX, int offset) {
        if (isX) {
            return offset <= 0 ? xFirstRoot : (offset > xRoots.size() ? yFirstRoot : xRoots.get(offset - 1));
        }
        return offset < 0 ? (xRoots.isEmpty() ? xFirstRoot : xRoots.get(xRoots.size() - 1))
                : (offset == 0 ? yFirstRoot : (offset > yRoots.size() ? yRoots.get(yRoots.size() - 1) : yRoots.get(offset - 1)));
    }

    /**
     * A slot with at most one child is simply selected. Otherwise, when forwardCaret is true the
     * caret goes to the end of the slot's last child, and when it is false it goes to the start of
     * child 1.
     */
    public final void enterChild(LinearLayout target, boolean forwardCaret) {
        if (target.getChildCount() <= 1) {
            onClick(target);
            return;
        }

        // Child 0 is never entered; the first child entered is at index 1.
        int childIndex = forwardCaret ? target.getChildCount() - 1 : 1;
        View child = target.getChildAt(childIndex);
        if (child instanceof BaseEquationView) {
            if (forwardCaret) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else {
                ((BaseEquationView) child).moveCursorRightBySpan();
            }
        } else if (child instanceof CharacterView) {
            // For a plain character, a new formula view is placed after the last child, or at
            // index 1 when entering from the start.
            FormulaManager.getInstance().addFormulaView(
                    formulaName,
                    getViewKey(target),
                    forwardCaret ? target.getChildCount() : childIndex,
                    getLevel() + 1
            );
        }
    }

    // Maps a root key to its position: 0 for the first roots, -1 for a null key.
    public final int parseIndex(String key) {
        if ("x_root1".equals(key) || "y_root1".equals(key)) {
            return 0;
        }
        // The suffix after the seventh character is the list index, so "x_root_0" gives 1. A
        // suffix that yields -2 gives -1, the same as a null key.
        return key == null ? -1 : Helpers.parseInt(key.substring(7), -2) + 1;
    }

    /** The root names the whole template, not an item: deleting there is left to the editor. */
    public final boolean isReserved(String key) {
        return key == null || key.equals(rootName);
    }

    /** Deleting the first, empty item selects the whole template, so a next delete removes it. */
    public final void clearAll() {
        deleteSelf();
    }

    public static void setVerticalMargins(LinearLayout layout, int top, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // setLayoutParams is skipped when the margins are unchanged, so no new layout is requested
        // for nothing.
        if (params.topMargin != top || params.bottomMargin != bottom) {
            params.topMargin = top;
            params.bottomMargin = bottom;
            layout.setLayoutParams(layout.getLayoutParams());
        }
    }

    public int getMiddleBottomDistance() {
        return BaseEquationView.measureDistance(statisticRoot, bottomOffset);
    }

    public void applyBottomSpacing() {
        setUnificationBottomPadding(0);
        // 5 dp converted to pixels for the current screen density.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        for (int i = 0; i < xRoots.size(); ++i) {
            ((LinearLayout.LayoutParams) xRoots.get(i).getLayoutParams()).bottomMargin = padding;
        }
        for (int i = 0; i < yRoots.size(); ++i) {
            ((LinearLayout.LayoutParams) yRoots.get(i).getLayoutParams()).bottomMargin = padding;
        }
        ((LinearLayout.LayoutParams) xFirstRoot.getLayoutParams()).bottomMargin = padding;
        ((LinearLayout.LayoutParams) yFirstRoot.getLayoutParams()).bottomMargin = padding;
        // Removes this view's own bottom padding before the slots' padding is cleared.
        setMiddleBottomDistance(0);
        for (int i = 0; i < xRoots.size(); ++i) {
            FormulaManager.clearPaddingRecursive(xRoots.get(i));
        }
        for (int i = 0; i < yRoots.size(); ++i) {
            FormulaManager.clearPaddingRecursive(yRoots.get(i));
        }
        FormulaManager.clearPaddingRecursive(xFirstRoot);
        FormulaManager.clearPaddingRecursive(yFirstRoot);
    }

    // Centers the shorter of the two layouts vertically against the taller one.
    public final void equalizeMargins(LinearLayout parent, LinearLayout child, int margin) {
        int parentHeight = parent.getMeasuredHeight();
        int childHeight = child.getMeasuredHeight();
        // With heights 100 and 60 and margin 4, diff is 20, so the child gets top 20 and bottom
        // 24, and the parent gets 0 and 4. An odd gap floors: 39 gives 19.
        int diff = Math.abs(parentHeight - childHeight) / 2;
        int parentTop = 0;
        int parentBottom = margin;
        int childTop = 0;
        int childBottom = margin;
        if (parentHeight > childHeight) {
            childTop = diff;
            childBottom = margin + diff;
        } else if (childHeight > parentHeight) {
            parentTop = diff;
            parentBottom = margin + diff;
        }
        setVerticalMargins(parent, parentTop, parentBottom);
        setVerticalMargins(child, childTop, childBottom);
    }

    public void selectItem(boolean isX, int index) {
        onClick(getItemAt(isX, index));
    }

    /**
     * Counts include the first slot, so they are never below 1.
     */
    public int getXCount() {
        return xRoots.size() + 1;
    }

    public int getYCount() {
        return yRoots.size() + 1;
    }

    @Override
    public void moveCursorRightBySpan() {
        // Entering the template from the left puts the caret at the start of the first x slot.
        if (xFirstRoot.getChildCount() <= 1) {
            onClick(xFirstRoot);
            return;
        }
        View child = xFirstRoot.getChildAt(1);
        if (child instanceof BaseEquationView) {
            ((BaseEquationView) child).moveCursorRightBySpan();
        } else if (child instanceof CharacterView) {
            FormulaManager.getInstance().addFormulaView(formulaName, getViewKey(xFirstRoot), 1, getLevel() + 1);
        }
    }

    @Override
    public void moveCursorLeftBySpan() {
        // Entering from the right puts the caret at the end of the last y slot.
        LinearLayout target = yRoots.isEmpty() ? yFirstRoot : yRoots.get(yRoots.size() - 1);
        if (target.getChildCount() <= 1) {
            onClick(target);
            return;
        }
        View child = StringHelpers.childFromEnd(target, 1);
        if (child instanceof BaseEquationView) {
            ((BaseEquationView) child).moveCursorLeftBySpan();
        } else if (child instanceof CharacterView) {
            FormulaManager.getInstance().addFormulaView(formulaName, getViewKey(target), target.getChildCount(), getLevel() + 1);
        }
    }

    @Override
    public void setMiddleBottomDistance(int padding) {
        setPadding(0, 0, 0, padding);
    }

    @Override
    public void setUnificationBottomPadding(int padding) {
        for (int i = 0; i < statisticRoot.getChildCount(); ++i) {
            View child = statisticRoot.getChildAt(i);
            // The column boxes and line views are skipped; only the other children of the root get
            // the padding.
            if (!(child instanceof LinearLayout) && !(child instanceof LineFormulaView)) {
                child.setPadding(0, 0, 0, padding);
            }
        }
    }

    @Override
    public String getViewKey(View target) {
        if (target == statisticRoot) {
            return "statistic_root";
        }
        for (int i = 0; i < xRoots.size(); ++i) {
            if (target == xRoots.get(i)) {
                return StringHelpers.concatStringInt("x_root_", i);
            }
        }
        for (int i = 0; i < yRoots.size(); ++i) {
            if (target == yRoots.get(i)) {
                return StringHelpers.concatStringInt("y_root_", i);
            }
        }
        // The first slots fall back to their resource entry names, "x_root1" and "y_root1", which
        // parseIndex maps to 0.
        return getResources().getResourceEntryName(target.getId());
    }

    @Override
    public boolean deleteByKey(String key) {
        if (isReserved(key)) {
            return false;
        }
        // Any key not starting with "x" counts as the y column.
        boolean axisX = key != null && key.startsWith("x");
        List<LinearLayout> roots = axisX ? xRoots : yRoots;
        int selected = parseIndex(key);
        if (selected == -1) {
            // A key with no usable index stands for the column's last item.
            selected = roots.size();
        }
        // Deleting at the first slot goes to clearAll rather than removing a slot.
        if (selected == 0) {
            clearAll();
            return true;
        }
        removeItem(axisX, selected);
        return true;
    }

    @Override
    public boolean insertByKey(String key) {
        boolean axisX = key != null && key.startsWith("x");
        List<LinearLayout> roots = axisX ? xRoots : yRoots;
        int selected = parseIndex(key);
        if (selected == -1) {
            selected = roots.size();
        }
        // From a key at position p, the existing item roots.get(p) is selected if there is one,
        // otherwise a new item is appended. Key "x_root1" with no x items therefore adds the first
        // x item.
        if (selected >= roots.size()) {
            onClick(addItem(axisX));
        } else {
            onClick(roots.get(selected));
        }
        return true;
    }

    @Override
    public void moveCursorLeftTo(String key) {
        boolean axisX = key != null && key.startsWith("x");
        List<LinearLayout> roots = axisX ? xRoots : yRoots;
        int offset = parseIndex(key);
        if (offset == -1) {
            offset = roots.size();
        }
        // Leaving the first x slot to the left passes control to FormulaManager.insertAfterView.
        // Any other slot enters the slot before it with the caret at its end, and the first y slot
        // goes back to the last x slot.
        if (!axisX || offset > 0) {
            enterChild(getItemAt(axisX, offset - 1), true);
        } else {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    @Override
    public void moveCursorRightTo(String key) {
        boolean axisX = key != null && key.startsWith("x");
        List<LinearLayout> roots = axisX ? xRoots : yRoots;
        int offset = parseIndex(key);
        if (offset == -1) {
            offset = roots.size();
        }
        // Only the last y slot leaves the template, through insertBeforeView. From the last x
        // slot, offset+1 passes the end of x, so getItemAt gives yFirstRoot.
        if (axisX || offset != yRoots.size()) {
            enterChild(getItemAt(axisX, offset + 1), false);
        } else {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    @Override
    public void appendLatex(ViewState renderer) {
        // Output needs equal column counts with at least one added item in each; otherwise nothing
        // is written and the renderer is marked unfocused.
        if (xRoots.size() != yRoots.size() || xRoots.size() < 1) {
            renderer.focused = false;
        } else {
            if (CalcKeys.hyperbolic) {
                renderer.tag = renderer.tag + "Statistic2(" + getXCount() + "," + getYCount();
                // With one item per column, the slots a, b, c, d give "Statistic2(2,2,a,b,c,d)";
                // the other branch gives "\Statistic2[2,2]{a,b,c,d}".
                for (ItemIterator iterator = new ItemIterator(); iterator.hasNext(); ) {
                    renderer.tag = renderer.tag + ",";
                    appendSlot(iterator.next(), renderer);
                }
                renderer.tag = renderer.tag + ")";
            } else {
                renderer.tag = renderer.tag + "\\Statistic2[" + getXCount() + "," + getYCount() + "]";
                renderer.tag = renderer.tag + "{";
                for (ItemIterator iterator = new ItemIterator(); iterator.hasNext(); ) {
                    appendSlot(iterator.next(), renderer);
                    if (iterator.hasNext()) {
                        renderer.tag = renderer.tag + ",";
                    }
                }
                renderer.tag = renderer.tag + "}";
            }
        }
    }

    // Walks all x roots first, then all y roots.
    public class ItemIterator implements Iterator<LinearLayout> {
        public int index;
        public boolean yPhase;

        @Override
        public boolean hasNext() {
            // In the y phase, index runs from 0 to yRoots.size(), so the y column yields size+1
            // slots and then stops.
            return !yPhase || index <= yRoots.size();
        }

        @Override
        public LinearLayout next() {
            List<LinearLayout> roots = yPhase ? yRoots : xRoots;
            LinearLayout target = yPhase ? yFirstRoot : xFirstRoot;
            if (index > 0) {
                target = roots.get(index - 1);
            }
            // After the last x slot the iterator switches to the y phase at index 0 without
            // advancing; with no x items this happens right after xFirstRoot.
            if (yPhase || index != roots.size()) {
                index += 1;
            } else {
                yPhase = true;
                index = 0;
            }
            return target;
        }
    }
}
