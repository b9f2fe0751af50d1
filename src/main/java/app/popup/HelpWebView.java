/*
 * WebView subclass that adds only a constructor taking a Context.
 */
package app.popup;

import android.content.Context;
import android.webkit.WebView;

public class HelpWebView extends WebView {
    
    public HelpWebView(Context context) {
        super(context);
    }
}
