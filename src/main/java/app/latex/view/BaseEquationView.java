package app.latex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.calendar.model.Option;
import app.calendar.model.ViewState;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the structured formula editor: a horizontal row that holds the template's drawing and
 * its slots. Each slot is a LinearLayout whose child 0 is an empty-box placeholder; content
 * (characters, nested templates, the cursor line) follows from index 1. The view is registered in
 * FormulaManager.formulaViews under formulaName, and a cursor position is (formulaName, slot name,
 * index). Subclasses write their text form in appendLatex and move the cursor across their slots.
 */
public class BaseEquationView extends LinearLayout {

    /** Gives every view a distinct key in FormulaManager.formulaViews. */
    public static int counter;

    /** Nesting depth: 1 at top level; picks the size of the layout and the text. */
    public int level;
    /** Key of this view in FormulaManager.formulaViews. */
    public String formulaName;
    /** The slots by name, the root (the whole template) included. */
    public final Map<String, ViewGroup> childGroups = new HashMap<>();
    /** Name of the root slot: it stands for the whole template when it is selected. */
    public String rootName;
    /** The slot that receives the cursor right after the template is inserted. */
    public ViewGroup firstSlot;
    /** Extra space below the middle line that a subclass adds to its measured distance. */
    public int bottomOffset;
    public String parentFormulaViewName;
    public String parentClickViewName;

    public BaseEquationView(Context context, int level) {
        super(context);
        this.level = level;
        this.formulaName = getClass().getSimpleName() + (++counter);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.BOTTOM);
    }

    public BaseEquationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.level = 1;
        this.formulaName = getClass().getSimpleName() + (++counter);
    }

    /** Height of one text line at a nesting level. */
    public static int lineHeight(DisplayMetrics dm, int level) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize(level) * 1.2f, dm));
    }

    /** Text size in sp for a nesting level. */
    public static float textSize(int level) {
        return level <= 1 ? 24f : level == 2 ? 18f : 14f;
    }

    /** Distance from the bottom of root to the middle line of a text line at this level. */
    public static int distanceFor(View root, int level) {
        return root.getMeasuredHeight() / 2 - lineHeight(root.getResources().getDisplayMetrics(), level) / 2;
    }

    public static int measureDistance(View root, int offset) {
        return root.getMeasuredHeight() / 2 + offset;
    }

    /** A base holding more than one item (e.g. "x+1") needs brackets under an exponent. */
    public static boolean needsBrackets(LinearLayout slot) {
        int items = 0;
        for (int i = 0; i < slot.getChildCount(); i++) {
            View child = slot.getChildAt(i);
            if (child instanceof CharacterView || child instanceof BaseEquationView && !((BaseEquationView) child).isLineView()) {
                items++;
            }
        }
        return items > 1;
    }

    public int getLevel() {
        return level;
    }

    public String getLatexView() {
        return formulaName;
    }

    public String getParentFormulaViewName() {
        return parentFormulaViewName;
    }

    public String getParentClickViewName() {
        return parentClickViewName;
    }

    public int getFvIndex() {
        return 0;
    }

    public boolean isLineView() {
        return false;
    }

    /**
     * Registers a slot. The root stands for the whole template; other slots get the placeholder
     * and a click listener that puts the cursor in them; focus marks the slot that takes the
     * cursor first.
     */
    public void initSlot(ViewGroup slot, boolean focus, boolean isRoot) {
        String name = getViewKey(slot);
        childGroups.put(name, slot);
        if (isRoot) {
            rootName = name;
            return;
        }
        if (focus || firstSlot == null) {
            firstSlot = slot;
        }
        View box = new View(getContext());
        box.setBackgroundResource(R.drawable.latex_slot_empty);
        int side = lineHeight(getResources().getDisplayMetrics(), level + 1) * 2 / 3;
        slot.addView(box, 0, new LinearLayout.LayoutParams(side / 2 + 1, side));
        final ViewGroup target = slot;
        slot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseEquationView.this.onClick(target);
            }
        });
    }

    /** The name of a slot: its id's entry name. */
    public String getViewKey(View slot) {
        return slot.getId() == View.NO_ID ? "" : getResources().getResourceEntryName(slot.getId());
    }

    /** Puts the cursor at the end of a slot; the template is registered first, as it may be new. */
    public void onClick(ViewGroup slot) {
        FormulaManager manager = FormulaManager.getInstance();
        manager.formulaViews.put(formulaName, this);
        manager.addFormulaView(formulaName, getViewKey(slot), slot.getChildCount(), level + 1);
    }

    /**
     * Puts the cursor in the first slot after the template is inserted, unless it is in the
     * template already (a merge put the text on the left into a slot and moved on).
     */
    public void requestEditFocus() {
        Option option = FormulaManager.getInstance().editState;
        if (firstSlot != null && (option == null || !formulaName.equals(option.key))) {
            onClick(firstSlot);
        }
    }

    /** Writes this template's text form. */
    public void appendLatex(ViewState state) {
    }

    /**
     * Appends the text of a slot's content. An empty slot stops the conversion with the
     * "argument is empty" message.
     */
    public void appendSlot(LinearLayout slot, ViewState state) {
        boolean empty = true;
        for (int i = 0; i < slot.getChildCount(); i++) {
            View child = slot.getChildAt(i);
            if (child instanceof CharacterView) {
                ((CharacterView) child).appendTo(state);
                empty = false;
            } else if (child instanceof BaseEquationView && !((BaseEquationView) child).isLineView()) {
                state.focused = true;
                ((BaseEquationView) child).appendLatex(state);
                if (!state.focused) {
                    return;
                }
                empty = false;
            }
        }
        if (empty) {
            state.tag = getContext().getString(R.string.formula_function_null);
            state.focused = false;
        } else {
            state.focused = true;
        }
    }

    /**
     * The text of a slot's content on its own. An empty slot gives "" (unfocused): callers test
     * that text with TextUtils.isEmpty to see whether the slot is still empty.
     */
    public ViewState convertSlot(LinearLayout slot) {
        ViewState state = new ViewState();
        appendSlot(slot, state);
        if (!state.focused && state.tag.equals(getContext().getString(R.string.formula_function_null))) {
            state.tag = "";
        }
        return state;
    }

    /** Same as convertSlot: the state of a slot's content before it is moved elsewhere. */
    public ViewState captureState(LinearLayout slot) {
        return convertSlot(slot);
    }

    /** Cursor enters from the right: the end of the last slot. */
    public void moveCursorLeftBySpan() {
        FormulaManager.getInstance().insertAfterView(this);
    }

    /** Cursor enters from the left: the start of the first slot. */
    public void moveCursorRightBySpan() {
        FormulaManager.getInstance().insertBeforeView(this);
    }

    /** Cursor leaves the start of the named slot leftwards. */
    public void moveCursorLeftTo(String slotName) {
        FormulaManager.getInstance().insertAfterView(this);
    }

    /** Cursor leaves the end of the named slot rightwards. */
    public void moveCursorRightTo(String slotName) {
        FormulaManager.getInstance().insertBeforeView(this);
    }

    /** Moves leftwards through slots in list order: the end of the previous slot, or out. */
    public void moveLeftInGroups(String slotName, List<ViewGroup> slots) {
        for (int i = 0; i < slots.size(); i++) {
            if (getViewKey(slots.get(i)).equals(slotName)) {
                if (i == 0) {
                    FormulaManager.getInstance().insertAfterView(this);
                } else {
                    enterSlot((LinearLayout) slots.get(i - 1), true);
                }
                return;
            }
        }
    }

    /** Moves rightwards through slots in list order: the start of the next slot, or out. */
    public void moveRightInGroups(String slotName, List<ViewGroup> slots) {
        for (int i = 0; i < slots.size(); i++) {
            if (getViewKey(slots.get(i)).equals(slotName)) {
                if (i == slots.size() - 1) {
                    FormulaManager.getInstance().insertBeforeView(this);
                } else {
                    enterSlot((LinearLayout) slots.get(i + 1), false);
                }
                return;
            }
        }
    }

    /** Puts the cursor at the end (or the start) of a slot, entering a template found there. */
    public void enterSlot(LinearLayout slot, boolean atEnd) {
        if (slot.getChildCount() <= 1) {
            onClick(slot);
            return;
        }
        View child = atEnd ? slot.getChildAt(slot.getChildCount() - 1) : slot.getChildAt(1);
        if (child instanceof BaseEquationView) {
            if (atEnd) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else {
                ((BaseEquationView) child).moveCursorRightBySpan();
            }
        } else {
            FormulaManager.getInstance().addFormulaView(formulaName, getViewKey(slot), atEnd ? slot.getChildCount() : 1, level + 1);
        }
    }

    public ViewGroup getChildGroup(String slotName) {
        return childGroups.get(slotName);
    }

    /** Whether the slot takes a nested template; every slot does unless a subclass says no. */
    public boolean canInsertView(String slotName, BaseEquationView view) {
        return true;
    }

    public boolean canInsertChar(String slotName, CharacterView view) {
        return true;
    }

    /** Adds a view to a slot at index (-1 appends). */
    public void addEquationAt(String slotName, int index, BaseEquationView view) {
        view.parentFormulaViewName = formulaName;
        view.parentClickViewName = slotName;
        addToSlot(slotName, index, view);
    }

    public void insertChild(String slotName, int index, BaseEquationView view) {
        addEquationAt(slotName, index, view);
    }

    public void addCharacterAt(String slotName, int index, CharacterView view) {
        addToSlot(slotName, index, view);
    }

    public final void addToSlot(String slotName, int index, View view) {
        ViewGroup slot = childGroups.get(slotName);
        if (slot == null) {
            return;
        }
        if (index < 0 || index > slot.getChildCount()) {
            index = slot.getChildCount();
        }
        slot.addView(view, index);
        showPlaceholder(slotName);
        onChildViewAdded(slotName, index, view);
    }

    /** The empty box shows only while the slot has no content. */
    public final void showPlaceholder(String slotName) {
        ViewGroup slot = childGroups.get(slotName);
        if (slot != null && !slotName.equals(rootName) && slot.getChildCount() > 0) {
            slot.getChildAt(0).setVisibility(isFilled(slotName) ? GONE : VISIBLE);
        }
    }

    /** The index in a slot of the child registered under key, or -1. */
    public int indexOfChild(String slotName, String key) {
        ViewGroup slot = childGroups.get(slotName);
        if (slot != null) {
            for (int i = 0; i < slot.getChildCount(); i++) {
                View child = slot.getChildAt(i);
                if (child instanceof BaseEquationView && key.equals(((BaseEquationView) child).getLatexView())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int indexOfView(String slotName, String key) {
        return indexOfChild(slotName, key);
    }

    public void removeChildAt(String slotName, int index) {
        ViewGroup slot = childGroups.get(slotName);
        if (slot != null && index >= 0 && index < slot.getChildCount()) {
            slot.removeViewAt(index);
            showPlaceholder(slotName);
            onChildViewRemoved(slotName, index);
        }
    }

    /**
     * Backspace in a slot on the item at index: a character is removed and the cursor follows; a
     * template is selected as a whole; at the slot's start the cursor leaves it leftwards.
     */
    public void removeAt(String slotName, int index) {
        ViewGroup slot = childGroups.get(slotName);
        if (slot == null) {
            return;
        }
        if (index < 1) {
            moveCursorLeftTo(slotName);
            return;
        }
        View child = slot.getChildAt(index);
        if (child instanceof BaseEquationView) {
            ((BaseEquationView) child).deleteSelf();
        } else if (child instanceof CharacterView) {
            removeChildAt(slotName, index);
            FormulaManager.getInstance().editState.selectedIndex = index;
        }
    }

    /** Whether a slot holds content besides its placeholder and the cursor. */
    public boolean isFilled(String slotName) {
        ViewGroup slot = childGroups.get(slotName);
        if (slot == null) {
            return false;
        }
        for (int i = 0; i < slot.getChildCount(); i++) {
            View child = slot.getChildAt(i);
            if (child instanceof CharacterView || child instanceof BaseEquationView && !((BaseEquationView) child).isLineView()) {
                return true;
            }
        }
        return false;
    }

    /** A template that manages its own slots (statistics) handles a delete there and says true. */
    public boolean deleteByKey(String slotName) {
        return false;
    }

    /** A template that manages its own slots adds one on enter and says true. */
    public boolean insertByKey(String slotName) {
        return false;
    }

    /** Selects the whole template: a next delete removes it. */
    public void deleteSelf() {
        FormulaManager manager = FormulaManager.getInstance();
        manager.removeLineView();
        manager.refreshAllViews();
        Option option = new Option();
        option.key = formulaName;
        option.value = rootName;
        option.selected = true;
        option.level = level;
        manager.editState = option;
        ViewGroup root = childGroups.get(rootName);
        if (root != null) {
            root.setBackgroundColor(getResources().getColor(R.color.edit_selector_color));
        }
    }

    public boolean isRootSelected() {
        Option option = FormulaManager.getInstance().editState;
        return option != null && option.selected && formulaName.equals(option.key);
    }

    public boolean isTopLevel() {
        return isRootSelected();
    }

    /** Clears the highlight of every slot. */
    public void reset() {
        for (ViewGroup slot : childGroups.values()) {
            slot.setBackgroundColor(0);
        }
    }

    public void clearClickView(String slotName) {
        ViewGroup slot = childGroups.get(slotName);
        if (slot != null) {
            slot.setBackgroundColor(0);
        }
    }

    /** Unregisters this template and the ones nested in it before they leave the editor. */
    public void prepareRemove() {
        FormulaManager.getInstance().formulaViews.remove(formulaName);
        for (ViewGroup slot : childGroups.values()) {
            for (int i = 0; i < slot.getChildCount(); i++) {
                if (slot.getChildAt(i) instanceof BaseEquationView) {
                    ((BaseEquationView) slot.getChildAt(i)).prepareRemove();
                }
            }
        }
    }

    public void onChildViewAdded(String slotName, int index, View child) {
    }

    public void onChildViewRemoved(String slotName, int index) {
    }

    public void setMiddleBottomDistance(int distance) {
        setPadding(0, 0, 0, distance);
    }

    public void setUnificationBottomPadding(int padding) {
    }
}
