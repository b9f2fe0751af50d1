package app.calc.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the caret of the number-base page's input at the end, where the keypad appends.
 */
public class InputTextWatcher implements TextWatcher {

    public final ConverterKeypadFragment fragment;

    public InputTextWatcher(ConverterKeypadFragment fragment) {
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
        fragment.inputField.setSelection(s.length());
    }
}
