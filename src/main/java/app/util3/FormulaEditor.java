/*
 * Edits the formula being typed: it inserts equation views and characters at the caret, moves or
 * deletes around the caret, and clears all pages. Every operation reads the caret from
 * FormulaManager's editState. An empty key or value means the caret sits in the current top-level
 * panel at selectedIndex. Otherwise key names a BaseEquationView registered in formulaViews and
 * value names one of its slots. A selectedIndex of -1 selects a separate branch, where the
 * selected flag chooses between acting on the whole view and acting on the slot. Inserted equation
 * views are added to formulaViews and deleted ones removed, so the map and the view tree change
 * together.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.util.MathFormula;

import app.calendar.model.Option;
import app.calendar.model.ViewState;
import app.latex.view.BaseEquationView;
import app.latex.view.CharacterView;
import app.latex.view.EditViewContainer;
import app.latex.view.LineFormulaView;
import app.latex.view.SlotHost;
import app.util.Helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; all caret and view state lives in FormulaManager, so any instance
 * behaves the same.
 */
public class FormulaEditor {

    /**
     * Shared instance, volatile so the double-checked lazy creation in getInstance publishes a
     * fully built object to other threads.
     */
    public static volatile FormulaEditor instance;

    public static FormulaEditor getInstance() {
        if (instance == null) {
            synchronized (FormulaEditor.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new FormulaEditor();
                }
            }
        }
        return instance;
    }
    /**
     * Builds an equation view from template and content and places it at the caret, returning it,
     * or null when the nesting limit is reached. The returned view can be unattached: when the
     * top-level operator check or canInsertView refuses it, the edit state is restored and the
     * view is returned unregistered. merge makes the index-based branches also call
     * mergeFormulaView, and runs deleteCurrent afterwards for a top-level view.
     */
    public BaseEquationView insertFormula(Context context, MathFormula template, Object content, boolean merge) {
        FormulaManager model = FormulaManager.getInstance();
        // Level starts at 1 for the top-level panel and only a caret inside a registered view
        // changes it: normally one deeper than that view, e.g. a slot of a level-3 view gives 4,
        // while with selectedIndex -1 a top-level view passes its own level unchanged.
        int currentLevel = 1;
        Option option = model.editState;
        if (option != null) {
            String key = option.key;
            String value = option.value;
            int selectedIndex = option.selectedIndex;
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                BaseEquationView formulaView = model.formulaViews.get(key);
                if (formulaView != null) {
                    if (selectedIndex == -1) {
                        currentLevel = formulaView.isTopLevel() ? formulaView.getLevel() : formulaView.getLevel() + 1;
                    } else {
                        currentLevel = formulaView.getLevel() + 1;
                    }
                }
            }
        }
        // nesting deeper than 8 levels is not allowed
        if (currentLevel > 8) {
            // Returns before any view is built, so the edit state and the view tree stay
            // untouched.
            return null;
        }
        option = FormulaManager.getInstance().editState;
        // The view is built before the insertion point is checked, which is why refused insertions
        // can still return it.
        BaseEquationView view = Helpers.createFormulaView(context, template, content, currentLevel);
        model = FormulaManager.getInstance();
        if (model == null) {
            throw null;
        }
        boolean success = false;
        if (view != null && option != null) {
            String key = option.key;
            String value = option.value;
            int selectedIndex = option.selectedIndex;
            boolean rootSelected = option.selected;
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                // When checkTopLevelOperator reports true nothing is inserted; the saved edit
                // state is restored and the view goes back unregistered.
                if (model.checkTopLevelOperator()) {
                    model.restoreEditState(option);
                    return view;
                } else if (selectedIndex != -1) {
                    ViewGroup parentContainer = model.getCurrentPanel();
                    if (parentContainer != null) {
                        // The new view goes at the caret index, so index 2 puts it before the item
                        // that was at 2.
                        parentContainer.addView(view, selectedIndex);
                        success = true;
                        if (merge) {
                            model.mergeFormulaView(model.getCurrentPanel(), option.value, view, selectedIndex);
                        }
                        FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                    }
                    // Runs for any set index, whether or not a panel was available.
                    model.setConfirmButtonText(true);
                }
            } else {
                BaseEquationView formulaView = model.formulaViews.get(key);
                if (formulaView != null) {
                    // canInsertView lets the view refuse this content in this slot; a refusal
                    // restores the edit state in the else branch below.
                    if (formulaView.canInsertView(value, view)) {
                        if (selectedIndex != -1) {
                            // The caret index is not advanced in this method, unlike in
                            // insertText.
                            formulaView.addEquationAt(value, selectedIndex, view);
                            if (merge) {
                                model.mergeFormulaView(formulaView, value, view, selectedIndex);
                            }
                            FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                            success = true;
                        } else {
                            if (!rootSelected) {
                                // With no selection and no index, -1 is passed to addEquationAt
                                // for the slot named by value.
                                formulaView.addEquationAt(value, -1, view);
                                FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                                success = true;
                            } else {
                                // A selected view gets the new view as its next sibling: in the
                                // top-level panel when it has no parent name, otherwise in the
                                // parent view's slot right after it.
                                String parentFormulaViewName = formulaView.getParentFormulaViewName();
                                if (parentFormulaViewName == null) {
                                    ViewGroup rootContainer = model.getCurrentPanel();
                                    if (rootContainer != null) {
                                        // Linear scan for the selected view's position; if it is
                                        // not found nothing is inserted and success stays false.
                                        for (int i = 0; i < rootContainer.getChildCount(); i++) {
                                            View child = rootContainer.getChildAt(i);
                                            if (child.equals(formulaView)) {
                                                rootContainer.addView(view, i + 1);
                                                FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                                                success = true;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    BaseEquationView parentView = model.formulaViews.get(parentFormulaViewName);
                                    String parentClickViewName = formulaView.getParentClickViewName();
                                    if (parentView != null) {
                                        // pos + 1 places the new view right after the selected
                                        // one; a view at 2 in the parent slot puts the new one at
                                        // 3.
                                        int pos = parentView.indexOfView(parentClickViewName, formulaView.getLatexView());
                                        parentView.addEquationAt(parentClickViewName, pos + 1, view);
                                        FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                                        success = true;
                                    }
                                }
                            }
                        }
                    } else {
                        model.restoreEditState(option);
                        return view;
                    }
                }
            }
            if (success) {
                // Only views that were actually attached are registered, keyed by their latex view
                // name, so later edit states can point at them.
                model.formulaViews.put(view.getLatexView(), view);
            }
            // This check does not depend on success, so deleteCurrent runs for any merged
            // top-level view that reaches here.
            if (merge && view.isTopLevel()) {
                getInstance().deleteCurrent();
            }
        }
        return view;
    }

    /**
     * Inserts text at the caret one character at a time and returns the last character's view, or
     * null when context is null. Each character goes into the panel or slot at the caret, after a
     * selected view, or at the slot's -1 position, and a set caret index is advanced.
     */
    public CharacterView insertText(Context context, String text) {
        // Longer strings recurse per character, and each call reads the caret as the previous one
        // left it, so "12" lands as 1 then 2. Strings of length 0 or 1 take the single-character
        // path.
        if (text.length() > 1) {
            CharacterView result = null;
            for (int i = 0; i < text.length(); ++i) {
                String substring = text.substring(i, i + 1);
                result = this.insertText(context, substring);
            }
            return result;
        } else {
            // The character's level comes from FormulaManager.getCurrentLevel, not from the target
            // view as in insertFormula.
            int level = FormulaManager.getInstance().getCurrentLevel();
            CharacterView view = null;
            // With no context no view is created, and the null view skips every insertion below.
            if (context != null) {
                 view = new CharacterView(context, text, level);
            }

            FormulaManager model = FormulaManager.getInstance();
            Option option = model.editState;
            if (option != null && view != null) {
                String key = option.key;
                String value = option.value;
                int selectedIndex = option.selectedIndex;
                boolean selected = option.selected;
                if (TextUtils.isEmpty(key)
                        || TextUtils.isEmpty(value)) {
                    // When checkTopLevelOperator is true, or no index is set, the character is
                    // created but not attached.
                    if (! model.checkTopLevelOperator()) {
                        if (selectedIndex != -1) {
                            ViewGroup root = model.getCurrentPanel();
                            if (root != null) {
                                root.addView(view, selectedIndex);
                                // The caret index moves past the new character, e.g. 2 becomes 3,
                                // so the next character follows it.
                                model.editState.selectedIndex = selectedIndex + 1;
                                model.setConfirmButtonText(true);
                            }
                        }
                    }
                } else {
                    BaseEquationView formulaView = model.formulaViews.get(key);
                    if (formulaView != null) {
                        // When canInsertChar refuses, the character is returned unattached and the
                        // caret is unchanged.
                        if (formulaView.canInsertChar(value, view)) {
                            if (selectedIndex == -1) {
                                // A selected view with no caret index gets the character as its
                                // next sibling.
                                if (selected) {
                                    String parent = formulaView.getParentFormulaViewName();
                                    String parentClick = formulaView.getParentClickViewName();
                                    if (parent == null) {
                                        ViewGroup activePanel = model.getCurrentPanel();
                                        if (activePanel != null) {
                                            for (int i = 0; i < activePanel
                                                    .getChildCount(); ++i) {
                                                View child = activePanel.getChildAt(i);
                                                if (child
                                                        .equals(formulaView)) {
                                                    activePanel.addView(
                                                            view, i + 1);
                                                    // The view sits at i and the character at i + 1, so
                                                    // i + 2 is just past the character; a view at 0
                                                    // yields 2.
                                                    model.addFormulaView(parent, parentClick,
                                                            i + 2, formulaView.getLevel());
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        BaseEquationView parentView = model.formulaViews.get(
                                                parent);
                                        if (parentView != null) {
                                            int pos = parentView.indexOfView(parentClick,
                                                    formulaView.getLatexView());
                                            parentView.addCharacterAt(parentClick, pos + 1,
                                                    view);
                                            // pos + 2 likewise points just past the new character,
                                            // at one level below the parent view.
                                            model.addFormulaView(parent, parentClick, pos + 2,
                                                    parentView.getLevel() + 1);
                                        }
                                    }
                                } else {
                                    // No selection and no index: the character is added to the
                                    // slot through -1, and addFormulaView gets key, value and -1
                                    // at one level deeper than the view.
                                    formulaView.addCharacterAt(value, -1, view);
                                    model.addFormulaView(key, value, -1,
                                            formulaView.getLevel() + 1);
                                }
                            } else {
                                formulaView.addCharacterAt(value, selectedIndex, view);
                                model.editState.selectedIndex = selectedIndex + 1;
                            }
                        }
                    }
                }
            }
            return view;
        }
    }


    /**
     * Acts on the item at the caret rather than the one before it. The item at the caret is
     * removed; when an equation view follows, moveCursorRightBySpan is called on it. When a
     * character follows, the removed item is put back after it, so the two trade places and the
     * caret index grows by one. Inside a view the same happens in the slot, a selected view goes
     * to insertBeforeView, and otherwise the caret moves right in the slot.
     */
    public void deleteCurrent() {
        FormulaManager model = FormulaManager.getInstance();
        Option option = model.editState;
        if (option != null) {
            String key = option.key;
            String value = option.value;
            int selectedIndex = option.selectedIndex;
            boolean rootSelected = option.selected;
            if (TextUtils.isEmpty(key)
                    || TextUtils.isEmpty(
                    value)) {
                ViewGroup rootView = model.getCurrentPanel();
                if (rootView != null
                        && selectedIndex >= 0) {
                    // Only an index before the last child qualifies, so a following item always
                    // exists; with 4 children, indexes 0 to 2 do.
                    if (selectedIndex < rootView
                            .getChildCount() - 1) {
                        View view = rootView.getChildAt(
                                selectedIndex);
                        rootView.removeView(view);
                        View next = rootView.getChildAt(
                                selectedIndex);
                        if (next instanceof BaseEquationView) {
                            ((BaseEquationView) next).moveCursorRightBySpan();
                        } else if (next instanceof CharacterView) {
                            rootView.addView(view, selectedIndex + 1);
                            model.editState.selectedIndex = selectedIndex + 1;
                        }
                    }
                }

                // When the caret index equals the panel's last index and a later page exists,
                // editing moves to the next page at index 0. selectedIndex is the value read on
                // entry, not one updated above.
                if (rootView != null &&
                        selectedIndex == rootView.getChildCount() - 1 &&
                        model.currentIndex < EditViewContainer.getInstance().getChildCount() - 1) {
                    model.initLine(model.currentIndex + 1, 0);
                }
            } else {
                BaseEquationView view = model.formulaViews.get(key);
                if (view != null) {
                    if (selectedIndex != -1) {
                        // childGroups maps slot names to their containers; value picks the slot
                        // holding the caret.
                        ViewGroup child = view.childGroups.get(value);
                        if (child != null) {
                            // Needs more than one child and a caret from 1 up to the last child. A
                            // caret on the last child also calls removeChild on the slot.
                            if (child.getChildCount() > 1 &&
                                    selectedIndex >= 1 && selectedIndex < child.getChildCount()) {
                                if (selectedIndex >= child.getChildCount() - 1) {
                                    child.removeViewAt(selectedIndex);
                                    view.moveCursorRightTo(value);
                                } else {
                                    View removed = child.getChildAt(selectedIndex);
                                    child.removeView(removed);
                                    // After the removal, selectedIndex holds what followed, and
                                    // the same rule as in the top-level panel applies.
                                    View next = child.getChildAt(selectedIndex);
                                    if (next instanceof BaseEquationView) {
                                        ((BaseEquationView) next).moveCursorRightBySpan();
                                    } else if (next instanceof CharacterView) {
                                        child.addView(removed, selectedIndex + 1);
                                        model.editState.selectedIndex = selectedIndex + 1;
                                    }
                                }
                            }
                        }
                    } else if (rootSelected) {
                        // A whole-view selection is handed to FormulaManager.insertBeforeView with
                        // this view.
                        model.insertBeforeView(view);
                    } else {
                        // No index and no selection: moveCursorRightTo is called with the slot
                        // name.
                        view.moveCursorRightTo(value);
                    }
                }
            }
        }
    }


    /**
     * Empties every page and the formula registry, detaches every page but the first, and shows
     * page 0 with the group marker hidden. Pages are walked from the last index down to 0.
     */
    public void clearAll() {
        FormulaManager model = FormulaManager.getInstance();
        model.removeLineView();
        for (int pageIndex = EditViewContainer.getInstance().getChildCount() - 1;
             pageIndex >= 0;
             --pageIndex) {
            ViewGroup panel = model.getPanelAt(pageIndex);
            if (panel != null) {
                panel.removeAllViews();
                model.formulaViews.clear();
                // Page 0 is emptied but stays attached; other pages are detached only when their
                // parent is a LinearLayout.
                if (pageIndex != 0 && panel
                        .getParent() instanceof LinearLayout) {
                    ((LinearLayout) panel.getParent())
                            .removeView(panel);
                }
            }
        }
        // currentIndex returns to 0 to match the only page left.
        model.currentIndex = 0;
        EditViewContainer.getInstance().showGroupMarker(false);
        model.showFormulaAt(0);
    }


    /**
     * Deletes the item before the caret, a selected view, or an empty slot's host. In the
     * top-level panel the item at selectedIndex - 1 is removed, and at index 0 an empty page is
     * merged away. Inside a view the slot item before the caret is removed. With no index a filled
     * slot is entered, otherwise the slot is deleted or its host dissolved. A selected view is
     * removed and the caret placed where it stood.
     */
    public void deleteBackward() {
        FormulaManager model = FormulaManager.getInstance();
        Option editState = model.editState;
        if (editState != null) {
            String key = editState.key;
            String value = editState.value;
            int selectedIndex = editState.selectedIndex;
            boolean rootSelected = editState.selected;
            Log.d("zxr", "isRootSelected==" + rootSelected);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                if (selectedIndex != -1) {
                    ViewGroup rootView = model.getCurrentPanel();
                    if (rootView != null) {
                        if (selectedIndex > 0) {
                            // The item just before the caret; caret 3 targets index 2.
                            View componentView = rootView.getChildAt(selectedIndex - 1);
                            if (componentView instanceof BaseEquationView) {
                                ((BaseEquationView) componentView).deleteSelf();
                            } else if (componentView instanceof CharacterView) {
                                int deleteIndex = selectedIndex - 1;
                                // findClosingBracket gives an index to remove along with the
                                // character, or a negative value for none; that child is removed
                                // by index before the character is removed by reference.
                                int brackets = FormulaManager.findClosingBracket(rootView, deleteIndex, componentView);
                                if (brackets >= 0) {
                                    rootView.removeView(rootView.getChildAt(brackets));
                                }
                                rootView.removeView(componentView);
                                FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                                // The caret takes the deleted character's index, so caret 3
                                // becomes 2.
                                model.editState.selectedIndex = deleteIndex;
                                // With a single child left the confirm button text is switched
                                // off.
                                if (rootView.getChildCount() == 1) {
                                    model.setConfirmButtonText(false);
                                }
                            }
                        } else if (selectedIndex == 0) {
                            // merged is true when the page is empty or holds only a
                            // LineFormulaView.
                            boolean merged = false;
                            if (rootView.getChildCount() < 1 || rootView.getChildCount() == 1 &&
                                    rootView.getChildAt(0) instanceof LineFormulaView) {
                                merged = true;
                            }
                            // On a later page an empty one is removed and the previous page shown;
                            // a non-empty page at caret 0 is left alone.
                            if (model.currentIndex > 0) {
                                if (merged) {
                                    model.removeLineView();
                                    EditViewContainer.getInstance()
                                            .removeEditView(model.currentIndex);
                                    model.showFormulaAt(model.currentIndex - 1);
                                }
                            } else if (model.currentIndex == 0 && merged &&
                                    EditViewContainer.getInstance().getChildCount() > 1) {
                                // On the first page with a second page present, the second page is
                                // built with buildFormulaResult(1). It is dropped only when that
                                // result is focused or its tag equals a fixed marker string. A
                                // focused result's tag then goes to Helpers.loadFormula after page
                                // 0 is shown.
                                ViewState firstPageResult =
                                        FormulaManager.getInstance().buildFormulaResult(1);
                                if (firstPageResult.focused || "待转换的内容为空".equals(firstPageResult.tag)) {
                                    model.removeLineView();
                                    model.formulaViews.clear();
                                    EditViewContainer.getInstance().removeEditView(1);
                                    model.showFormulaAt(0);
                                    if (firstPageResult.focused) {
                                        Helpers.loadFormula(ScienceFragment.appContext, firstPageResult.tag);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                BaseEquationView view = model.formulaViews.get(key);
                if (view != null) {
                    if (selectedIndex != -1) {
                        // removeAt gets the slot index before the caret; caret 2 removes index 1.
                        view.removeAt(value, selectedIndex - 1);
                    } else if (!rootSelected) {
                        // A filled slot is not deleted: addFormulaView gets the slot with -1 at
                        // one level deeper and the method returns, so nothing is removed on this
                        // press.
                        if (view.isFilled(value)) {
                            model.addFormulaView(key, value, -1, view.getLevel() + 1);
                            FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                            return;
                        }
                        // When deleteByKey returns false, either the SlotHost dissolve below or
                        // deleteSelf runs.
                        if (!view.deleteByKey(value)) {
                            // An empty SlotHost slot with a non-empty value dissolves the whole host
                            // into its parent's slot.
                            if (view instanceof SlotHost && !TextUtils.isEmpty(value) &&
                                    !view.isFilled(value)) {
                                ViewGroup parent = (ViewGroup) view.getParent();
                                BaseEquationView parentView =
                                        model.formulaViews.get(view.getParentFormulaViewName());
                                String parentFormulaViewName = parentView == null ? null :
                                        parentView.getLatexView();
                                String parentClickViewName = view.getParentClickViewName();
                                int savedLevel = model.editState.level;
                                int deletePosition = 0;
                                // Finds the host's index in its parent; if it is not found,
                                // deletePosition stays 0.
                                for (int i = 0; i < parent.getChildCount(); i++) {
                                    if (parent.getChildAt(i) == view) {
                                        deletePosition = i;
                                        break;
                                    }
                                }
                                SlotHost slotHost = (SlotHost) view;
                                // isDownRoot, together with restore success, decides where the
                                // caret ends up.
                                boolean isUpOrDown = slotHost.isDownRoot(value);
                                LinearLayout contentPanel =
                                        slotHost.getSlot(false, value);
                                boolean restored = true;
                                if (contentPanel != null) {
                                    // The slot's equation and character children are gathered last
                                    // to first only to count how many the restore brings back.
                                    List<View> restoredChildren = new ArrayList<>();
                                    for (int i = contentPanel.getChildCount() - 1; i >= 0; --i) {
                                        View child = contentPanel.getChildAt(i);
                                        if (child instanceof BaseEquationView || child instanceof CharacterView) {
                                            restoredChildren.add(child);
                                        }
                                    }
                                    // The slot content is captured before clearing so it can be
                                    // typed back in after the host is gone.
                                    ViewState state = slotHost.captureState(contentPanel);
                                    contentPanel.removeAllViews();
                                    parent.removeViewAt(deletePosition);
                                    model.formulaViews.remove(slotHost.getLatexView());
                                    // Before the restore, the caret is set into the parent slot at
                                    // the host's former position, one level up, so the restore
                                    // starts from there.
                                    Option fallbackState = new Option();
                                    model.editState = fallbackState;
                                    fallbackState.key = parentFormulaViewName;
                                    fallbackState.value = parentClickViewName;
                                    fallbackState.selected = false;
                                    fallbackState.selectedIndex = deletePosition;
                                    fallbackState.level = savedLevel - 1;
                                    try {
                                        // Only a focused capture is typed back; an unfocused one,
                                        // or any exception, marks the restore as failed.
                                        if (state.focused) {
                                            Helpers.typeFormula(ScienceFragment.appContext, state.tag);
                                            // An empty restored tag with a parent slot of at most
                                            // one child clears that slot's click view and clicks
                                            // its container.
                                            if (TextUtils.isEmpty(state.tag) &&
                                                    parentView != null &&
                                                    parentClickViewName != null) {
                                                ViewGroup currentContainer =
                                                        parentView.childGroups.get(parentClickViewName);
                                                if (currentContainer != null &&
                                                        currentContainer.getChildCount() <= 1) {
                                                    parentView.clearClickView(parentClickViewName);
                                                    currentContainer.performClick();
                                                }
                                            }
                                        } else {
                                            restored = false;
                                        }
                                    } catch (Exception e) {
                                        restored = false;
                                        Log.d("lzhw", "Optimize delete fraction up/down, restore fail");
                                    }
                                    // The edit state is written again after the restore. The caret
                                    // goes after the restored children unless the slot is a down
                                    // root or the restore failed: a host at 2 with 3 children
                                    // restored gives 5, otherwise 2.
                                    Option restoreFallbackState = model.editState;
                                    restoreFallbackState.key = parentFormulaViewName;
                                    restoreFallbackState.value = parentClickViewName;
                                    restoreFallbackState.selected = false;
                                    restoreFallbackState.selectedIndex = (isUpOrDown || !restored) ? deletePosition : deletePosition + restoredChildren.size();
                                    model.editState.level = savedLevel - 1;
                                } else {
                                    // With no slot panel the host is only removed, and the caret
                                    // is set to its former place in the parent slot, one level up.
                                    parent.removeViewAt(deletePosition);
                                    model.formulaViews.remove(slotHost.getLatexView());
                                    Option saveState = new Option();
                                    model.editState = saveState;
                                    saveState.key = parentFormulaViewName;
                                    saveState.value = parentClickViewName;
                                    saveState.selected = false;
                                    saveState.selectedIndex = deletePosition;
                                    saveState.level = savedLevel - 1;
                                }
                                // Runs after both branches, once editState has been replaced.
                                model.reloadCurrentState();
                            } else {
                                view.deleteSelf();
                            }
                        }
                    } else {
                        // A selected view is removed from its container and unregistered.
                        String parentFormulaViewName = view.getParentFormulaViewName();
                        String parentClickViewName = view.getParentClickViewName();
                        if (parentFormulaViewName == null) {
                            ViewGroup rootView = model.getCurrentPanel();
                            if (rootView != null) {
                                for (int i = 0; i < rootView.getChildCount(); i++) {
                                    View child = rootView.getChildAt(i);
                                    if (child.equals(view)) {
                                        rootView.removeView(view);
                                        // addFormulaView gets the removed view's former index i
                                        // and its level, with the null parent name used for the
                                        // top-level panel.
                                        model.addFormulaView(parentFormulaViewName, parentClickViewName, i, view.getLevel());
                                        FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                                        Log.d("zxr", "view isRootSelected clear");
                                        model.formulaViews.remove(key);
                                        if (rootView.getChildCount() == 1) {
                                            model.setConfirmButtonText(false);
                                        }
                                        return;
                                    }
                                }
                                // If the view is not found in the panel, nothing is removed.
                                return;
                            }
                        } else {
                            BaseEquationView parentView = model.formulaViews.get(parentFormulaViewName);
                            if (parentView != null) {
                                // The view's index inside the parent's slot is looked up, and
                                // removeAt removes that index.
                                int index = parentView.indexOfView(parentClickViewName, view.getLatexView());
                                parentView.removeAt(parentClickViewName, index);
                                FormulaManager.clearPaddingRecursive(model.getCurrentPanel());
                                model.formulaViews.remove(key);
                            }
                        }
                    }
                }
            }
        }
    }
}
