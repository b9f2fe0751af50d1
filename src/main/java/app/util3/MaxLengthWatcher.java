/*
 * Caps an EditText at maxLength characters and keeps an optional counter TextView showing
 * "current/max". After any edit that leaves the text too long, it cuts the text back, keeps the
 * cursor within the new length and shows a toast naming the limit.
 */
package app.util3;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.StringHelpers;

import com.xmovlot.studentcomputers1.R;

public class MaxLengthWatcher implements TextWatcher {
    public final Context context;
    public final int maxLength;
    public final EditText editText;
    public final TextView counter;

    public MaxLengthWatcher(Context context, EditText editText, int maxLength, TextView counter) {
        this.context=context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.counter = counter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int len = s.length();
        if (len > maxLength) {
            int selEndIndex = Selection.getSelectionEnd(s);
            String str = s.toString();
            // Cuts from the end: with maxLength 10, pasting up to 13 characters keeps the first
            // 10, and a cursor at 13 moves to 10.
            String newStr = str.substring(0, maxLength);
            // setText fires this watcher again with the shortened text, which takes the else
            // branch; this call then carries on.
            editText.setText(newStr);
            int newLen = newStr.length();
            if (selEndIndex > newLen) {
                selEndIndex = newLen;
            }
            Selection.setSelection(editText.getText(), selEndIndex);
            ToastHelper toastHelper = new ToastHelper();
            toastHelper.showToast(context, context.getString(R.string.edit_number_max) + " " + maxLength, Toast.LENGTH_SHORT);
            if (counter != null) {
                counter.setText(StringHelpers.appendIntAndString(new StringBuilder(),maxLength,"/"+maxLength));
            }
        }else{
            if (counter != null) {
                counter.setText(len+"/"+maxLength);
            }
        }
    }
}
