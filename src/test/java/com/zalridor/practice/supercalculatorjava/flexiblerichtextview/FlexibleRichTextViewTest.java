/*
 * Renders rich text with embedded TeX in a real activity under Robolectric's native graphics, then
 * checks both the resulting spans and the drawn pixels. Each test builds the view through a helper
 * that configures it the way result screens do. The helper attaches the view to an activity and
 * runs the main looper so layout finishes before assertions read the inner text view. A TeX block
 * becomes an object-replacement character carrying a TeX span, and a malformed block falls back to
 * plain text. Width limiting scales wide formulas down, and colour and attachment tags become
 * colour and clickable spans.
 */
package com.zalridor.practice.supercalculatorjava.flexiblerichtextview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.richtext.spans.RichTextBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.noties.jlatexmath.JLatexMathAndroid;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlexibleRichTextViewTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The math renderer is initialised with the activity before any view in these tests parses
        // TeX.
        JLatexMathAndroid.init(activity);
    }

    /** Puts a view made as the result screens make theirs into the activity and lays it out. */
    private FlexibleRichTextView show(String text, boolean limitWidth) {
        // Text size and the width limit are set before the text; the looper idle below then runs
        // the layout passes that the drawing and width checks depend on.
        FlexibleRichTextView view = new FlexibleRichTextView(activity, false);
        view.setLimitLatexWidth(limitWidth);
        view.setTextSize(20);
        view.setText(text);
        LinearLayout root = new LinearLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static TextView textOf(FlexibleRichTextView view) {
        // The first child is taken to be the text view holding the converted spans.
        return (TextView) view.getChildAt(0);
    }

    private static FlexibleRichTextView.TeXSpan[] texSpans(Spanned text) {
        return text.getSpans(0, text.length(), FlexibleRichTextView.TeXSpan.class);
    }

    @Test
    public void drawsTeXAmongWordsWrappedToTheWidth() {
        FlexibleRichTextView view = show(
                "half of $${\\frac{1}{2}\\sqrt{x^{2}+\\alpha}}$$ is shown as TeX, and the words around it wrap", true);
        TextView textView = textOf(view);
        Spanned text = (Spanned) textView.getText();
        // The whole $$ block collapses to a single U+FFFC character, which the TeX span draws
        // over.
        assertEquals("half of \uFFFC is shown as TeX, and the words around it wrap", text.toString());
        assertTrue(textView.getLineCount() > 1);
        // More than one line shows the words wrapped, while the view stays inside the window's
        // width.
        assertTrue(view.getWidth() <= activity.getWindow().getDecorView().getWidth());

        FlexibleRichTextView.TeXSpan tex = texSpans(text)[0];
        int width = tex.drawable.getBounds().width();
        int height = tex.drawable.getBounds().height();
        // The fraction over a root is taller than a line of the words.
        assertTrue(height > textView.getPaint().getFontSpacing());

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        Layout layout = textView.getLayout();
        int offset = text.toString().indexOf('\uFFFC');
        // This is the formula's left edge in view coordinates: the text view's offset plus the
        // horizontal position of the replacement character.
        int left = textView.getLeft() + (int) layout.getPrimaryHorizontal(offset);
        // The span's baseline is the distance from the top of its drawable to its baseline, so
        // subtracting it from the line baseline gives the drawable's top.
        int top = textView.getTop() + layout.getLineBaseline(layout.getLineForOffset(offset)) - tex.baseline;
        int ink = 0;
        for (int x = left; x < left + width; x++) {
            // Rows are clamped to the bitmap, so a formula reaching past the view is only counted
            // where it was drawn.
            for (int y = Math.max(0, top); y < Math.min(bitmap.getHeight(), top + height); y++) {
                // A pixel counts as ink when its red channel is below 128 on the white background.
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    ink++;
                }
            }
        }
        // Over a hundred dark pixels inside the formula's box show it was actually painted, not
        // just measured.
        assertTrue(ink > 100);
    }

    @Test
    public void malformedTeXShowsAsText() {
        Spanned text = (Spanned) textOf(show("$${x^2}$$ and $${\\frac{1}{2}\\nosuchcommand}$$", true)).getText();
        // The block with an unknown command keeps its inner text but loses its $$ marks, and only
        // the valid block gets a span.
        assertEquals("\uFFFC and {\\frac{1}{2}\\nosuchcommand}", text.toString());
        assertEquals(1, texSpans(text).length);
    }

    @Test
    public void wideTeXIsScaledToTheWidthOnlyWhenLimited() {
        // Builds x_1+...+x_30 as one TeX block, far wider than the screen at its natural size.
        StringBuilder sum = new StringBuilder("$${x_{1}");
        for (int i = 2; i <= 30; i++) {
            sum.append("+x_{").append(i).append('}');
        }
        String text = sum.append("}$$").toString();
        FlexibleRichTextView limited = show(text, true);
        int limitedWidth = texSpans((Spanned) textOf(limited).getText())[0].drawable.getBounds().width();
        // With the limit on, the drawable is scaled down to fit inside the view.
        assertTrue(limitedWidth <= limited.getWidth());
        FlexibleRichTextView whole = show(text, false);
        int wholeWidth = texSpans((Spanned) textOf(whole).getText())[0].drawable.getBounds().width();
        // Without the limit, the same formula keeps its natural width, which is wider than the
        // window.
        assertTrue(wholeWidth > activity.getWindow().getDecorView().getWidth());
    }

    /**
     * An attachment item whose displayed text is its label.
     */
    static class Item extends RichTextBase {
        final String label;

        Item(String label) {
            this.label = label;
        }

        @Override
        public String getText() {
            return label;
        }
    }

    @Test
    public void colourTagsAndAttachmentsInOrder() {
        FlexibleRichTextView view = new FlexibleRichTextView(activity, false);
        List<RichTextBase> items = Arrays.asList(new Item("X"), new Item("P"));
        List<RichTextBase> clicked = new ArrayList<>();
        view.setOnClickListener(new FlexibleRichTextView.OnRichTextClickListener() {
            @Override
            public void onFormulaItemClick(FlexibleRichTextView v, RichTextBase item) {
                clicked.add(item);
            }

            @Override
            public void onLatexFocusChanged(FlexibleRichTextView v, View child, boolean hasFocus) {
            }

            @Override
            public void onLatexIconTouched(FlexibleRichTextView v, ImageView imageView) {
            }
        });
        // The colour tag wraps the TeX, both attachments and " and ", while " end" lies outside
        // it.
        view.setRichText("[c=#ff2f5a]1.$${y}$$[attachment:0] and [attachment:2][/c] end", items);
        Spanned text = (Spanned) textOf(view).getText();
        // The two attachment tags take the items in the order they appear, so the tag numbers do
        // not select them: [attachment:2] shows the second item, P.
        assertEquals("1.\uFFFCX and P end", text.toString());
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#ff2f5a"), colour.getForegroundColor());
        assertEquals(0, text.getSpanStart(colour));
        // The colour span ends where [/c] stood, right after P.
        assertEquals("1.\uFFFCX and P".length(), text.getSpanEnd(colour));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Clicking in reverse order shows that each link reports its own item rather than the most
        // recent one.
        links[1].onClick(view);
        links[0].onClick(view);
        assertEquals(2, links.length);
        assertSame(items.get(1), clicked.get(0));
        assertSame(items.get(0), clicked.get(1));
    }
}
