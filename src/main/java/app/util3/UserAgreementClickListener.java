/*
 * A link span whose click opens the user agreement page in WebViewActivity with an empty third
 * argument; the first context goes to the span superclass, and the second opens the page.
 */
package app.util3;

import android.content.Context;
import android.view.View;

import app.popup.UnderlineFreeLinkSpan;

import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;

public final class UserAgreementClickListener extends UnderlineFreeLinkSpan {
    public final Context context;

    public UserAgreementClickListener(Context context, Context context2) {
        super(context);
        this.context = context2;
    }

    @Override
    public void onClick(View view) {
        new WebViewActivity().openWebPage(this.context, "https://www.calc-vendor.example/ddn/userAgreement.html", "");
    }
}
