/*
 * Click handler that closes its RecordNumWebViewActivity by calling finish on every click.
 */
package app.ui;

import android.view.View;

import com.zalridor.practice.supercalculatorjava.activity.RecordNumWebViewActivity;

public class FinishOnClickListener implements View.OnClickListener {

    public final RecordNumWebViewActivity activity;

    public FinishOnClickListener(RecordNumWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
