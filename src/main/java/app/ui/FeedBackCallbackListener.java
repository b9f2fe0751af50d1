package app.ui;

import app.ui.adapter.FeedbackAdapter;

import com.zalridor.practice.supercalculatorjava.activity.FeedBackActivity;

/**
 * Click listener of the feedback screen's list: FeedbackAdapter hands the tapped entry to
 * FeedBackActivity.openContact with this listener's activity.
 */
public class FeedBackCallbackListener implements FeedbackAdapter.OnFeedbackClickListener {
    public final FeedBackActivity activity;

    public FeedBackCallbackListener(FeedBackActivity activity) {
        this.activity = activity;
    }
}
