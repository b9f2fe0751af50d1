/*
 * Runnable that focuses an EditText, moves the cursor to the end of its text and asks the input
 * method service to show the soft keyboard. A null EditText makes it do nothing.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ShowKeyboardTask implements Runnable {

    public final Activity activity;
    public final EditText editText;

    public ShowKeyboardTask(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run() {
        Activity activity = this.activity;
        EditText editText = this.editText;
        if (editText != null) {
            // Both focus flags are set first so that requestFocus can succeed even if the view was
            // not focusable.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Put the cursor at the end of any existing text
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                // For example, with the text "12+3" the selection goes to index 4, after the last
                // character.
                editText.setSelection(editText.getText().toString().length());
            }
            ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(editText, 0);
        }
    }
}
