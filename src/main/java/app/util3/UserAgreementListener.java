/*
 * Clickable link span that opens the user agreement page in WebViewActivity when it is tapped.
 */
package app.util3;

import android.content.Context;
import android.view.View;

import app.popup.UnderlineFreeLinkSpan;

import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;

public final class UserAgreementListener extends UnderlineFreeLinkSpan {
    public final Context context;

    /**
     * The first context goes to the span's superclass; the second is kept and used to open the
     * page.
     */
    public UserAgreementListener(Context context, Context context2) {
        super(context);
        this.context = context2;
    }

    @Override
    public void onClick(View view) {
        new WebViewActivity().openWebPage(this.context, "https://www.appmaker.example/docs/userAgreement.html", "");
    }
}
