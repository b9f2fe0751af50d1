/*
 * Holds one KeyboardLayout in a public final field, so it can be passed anywhere a
 * ResultSelectListener is expected.
 */
package app.latex.view;

import app.ui.adapter.HistoryTextAdapter.ResultSelectListener;

import com.zalridor.practice.supercalculatorjava.widget.KeyboardLayout;

public class KeyboardLayoutHolder implements ResultSelectListener {
    public final KeyboardLayout keyboardLayout;

    public KeyboardLayoutHolder(KeyboardLayout keyboardLayout) {
        this.keyboardLayout = keyboardLayout;
    }
}
