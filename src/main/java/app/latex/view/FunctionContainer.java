package app.latex.view;

import android.widget.LinearLayout;

import app.calendar.model.ViewState;

/**
 * A template whose slots the editor addresses by name (fractions, powers, statistics...).
 */
public interface FunctionContainer {
    /** The template's key in FormulaManager.formulaViews. */
    String getLatexView();

    /** The text form of a slot's content. */
    ViewState captureState(LinearLayout slot);
}
