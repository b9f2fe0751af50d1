/*
 * A Dialog subclass that only passes its context and theme on to Dialog.
 */
package app.latex.view;

import android.app.Dialog;
import android.content.Context;

public class FormulaDialog extends Dialog {

    public FormulaDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
