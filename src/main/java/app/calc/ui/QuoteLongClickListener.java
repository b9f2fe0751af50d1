package app.calc.ui;

import android.view.View;

/**
 * Takes a long press on the number-base page's input, so no copy and paste menu opens.
 */
public class QuoteLongClickListener implements View.OnLongClickListener {

    public QuoteLongClickListener(ConverterKeypadFragment fragment) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
