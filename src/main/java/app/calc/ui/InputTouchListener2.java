package app.calc.ui;

import android.widget.EditText;

/**
 * Keeps the system keyboard away when a unit page's input is touched, as InputTouchListener does
 * for the number-base page.
 */
public class InputTouchListener2 extends InputTouchListener {

    public InputTouchListener2(UnitConverterFragment fragment, EditText editText) {
        super(null, editText);
    }
}
