package app.richtext.spans;

import android.text.Html;

/**
 * Turns marked-up rich text into styled spans.
 */
public class SpanParser {

    public static CharSequence parse(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
