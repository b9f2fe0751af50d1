/*
 * A link span whose click opens the privacy policy page through WebViewActivity, adding a channel
 * value read with FontLoader.readString to the query. The first context goes to the span
 * superclass, and the second is used to read and open.
 */
package app.util3;

import android.content.Context;
import android.view.View;

import app.popup.UnderlineFreeLinkSpan;

import com.zalridor.practice.supercalculatorjava.activity.WebViewActivity;

public final class PrivacyPolicyClickListener extends UnderlineFreeLinkSpan {
    public final Context context;

    public PrivacyPolicyClickListener(Context context, Context context2) {
        super(context);
        this.context = context2;
    }

    @Override
    public void onClick(View view) {
        String url = "https://www.calc-vendor.example/appchanneldata/privacy?source=" + FontLoader.readString(this.context, "BaiduMobAd_CHANNEL") + "&aidx=22_";
        new WebViewActivity().openWebPage(this.context, url, "");
    }
}
