package app.calc.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the caret of a unit page's input at the end, where the keypad appends.
 */
public class InputTextWatcher2 implements TextWatcher {

    public final UnitConverterFragment fragment;

    public InputTextWatcher2(UnitConverterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.inputText.setSelection(s.length());
    }
}
