package app.calc.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keeps the system keyboard away when the number-base page's input is touched; the touch itself
 * goes on to the field, whose click shows the page's own keypad.
 */
public class InputTouchListener implements View.OnTouchListener {

    public final EditText editText;

    public InputTouchListener(ConverterKeypadFragment fragment, EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return false;
    }
}
