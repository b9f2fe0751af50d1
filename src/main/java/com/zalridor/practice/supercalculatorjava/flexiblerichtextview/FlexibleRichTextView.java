/*
 * Turns a marked-up string into one spanned text in a single child TextView. render walks the TAGS
 * matches in order. It copies plain text between them, builds each TeX part into a drawable held
 * by a TeXSpan, opens and closes colour runs, and turns attachment tags into clickable spans for
 * the next RichTextBase. Each setter stores its input and renders again. onMeasure also re-renders
 * when the available width changes, so formulas can be scaled to it.
 */
package com.zalridor.practice.supercalculatorjava.flexiblerichtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.popup.UnderlineFreeLinkSpan;
import app.richtext.spans.RichTextBase;

import org.scilab.forge.jlatexmath.JMathTeXException;
import org.scilab.forge.jlatexmath.TeXIcon;

import ru.noties.jlatexmath.JLatexMathDrawable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows rich text: plain words as text and each TeX part between "$$" delimiters drawn by
 * jlatexmath, wrapped to the view's width. "[c=#rrggbb]" (or "#aarrggbb") up to "[/c]" colours
 * what it encloses, and each "[attachment:n]" shows the next item of the rich-text list as a link
 * that goes to the listener. A TeX part that jlatexmath can't parse is shown as its text.
 */
public class FlexibleRichTextView extends LinearLayout {

    public interface OnRichTextClickListener {

        void onFormulaItemClick(FlexibleRichTextView view, RichTextBase item);

        void onLatexFocusChanged(FlexibleRichTextView view, View child, boolean hasFocus);

        void onLatexIconTouched(FlexibleRichTextView view, ImageView imageView);
    }

    /** Colour of text and TeX outside colour tags (set through Helpers.setLatexColor); black, as in jlatexmath. */
    public static int latexColor = Color.BLACK;

    /**
     * The alternatives are TeX between $$ pairs, an opening colour tag that captures the hex
     * colour, a closing tag, and an attachment tag. TeX matching is lazy, so each part ends at the
     * next $$, and DOTALL lets it span lines. The attachment's number is never read.
     */
    private static final Pattern TAGS = Pattern.compile(
            "\\$\\$(.*?)\\$\\$|\\[c=(#[0-9a-fA-F]{6,8})]|\\[/c]|\\[attachment:\\d+]", Pattern.DOTALL);

    private final TextView textView;
    private OnRichTextClickListener listener;
    private String text = "";
    private List<RichTextBase> items = Collections.emptyList();
    private boolean limitLatexWidth = true;
    /** Width a TeX part may take when limited, 0 for no limit (the width isn't known yet). */
    private int maxLatexWidth;

    /** centered puts the text in the middle of the view's width. */
    public FlexibleRichTextView(Context context, boolean centered) {
        super(context);
        textView = addTextView(context);
        if (centered) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = addTextView(context);
    }

    private TextView addTextView(Context context) {
        TextView view = new TextView(context);
        view.setOnFocusChangeListener((child, hasFocus) -> {
            if (listener != null) {
                listener.onLatexFocusChanged(this, child, hasFocus);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setText(String text) {
        setRichText(text, Collections.<RichTextBase>emptyList());
    }

    public void setRichText(String text, List<RichTextBase> items) {
        this.text = text;
        this.items = items;
        render();
    }

    /** Size of text and TeX, in sp as for a TextView. */
    public void setTextSize(float size) {
        textView.setTextSize(size);
        render();
    }

    /** Whether a TeX part wider than the view is scaled down to fit (the default) or kept whole. */
    public void setLimitLatexWidth(boolean limit) {
        limitLatexWidth = limit;
        // Clearing the width makes the next onMeasure see a change and re-render with the real
        // width when limiting is on. When limiting is off the width stays 0 and nothing is scaled.
        maxLatexWidth = 0;
        render();
    }

    public void setOnClickListener(OnRichTextClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width gives 0, meaning no limit. An exact 1080 px spec with 20 px padding
        // on each side leaves 1040.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0
                : Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        // Re-rendering only on a width change keeps each measure pass from rebuilding the text.
        if (limitLatexWidth && width != maxLatexWidth) {
            maxLatexWidth = width;
            render();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void render() {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Iterator<RichTextBase> next = items.iterator();
        boolean links = false;
        // colorStart is where the current colour's run began in the output, or -1 when no tag is
        // open.
        int color = latexColor;
        int colorStart = -1;
        Matcher matcher = TAGS.matcher(text);
        int end = 0;
        while (matcher.find()) {
            out.append(text, end, matcher.start());
            end = matcher.end();
            if (matcher.group(1) != null) {
                // TeX takes the colour in force when it is built, because TeXSpan draws the
                // drawable itself and ignores any ForegroundColorSpan over it.
                appendTeX(out, matcher.group(1), color);
            } else if (matcher.group(2) != null) {
                // A new tag closes the open run first, so tags don't nest:
                // "[c=#ff0000]a[c=#0000ff]b[/c]" gives a red a and a blue b.
                colorSpan(out, colorStart, color);
                color = Color.parseColor(matcher.group(2));
                colorStart = out.length();
            } else if (matcher.group().equals("[/c]")) {
                colorSpan(out, colorStart, color);
                color = latexColor;
                colorStart = -1;
            } else if (next.hasNext()) {
                appendItem(out, next.next());
                links = true;
            }
        }
        out.append(text, end, text.length());
        // A colour tag left open runs to the end of the text.
        colorSpan(out, colorStart, color);
        textView.setTextColor(latexColor);
        // The link movement method, which lets link spans respond to taps, is installed only when
        // an attachment was added.
        textView.setMovementMethod(links ? LinkMovementMethod.getInstance() : null);
        textView.setText(out);
    }

    private static void colorSpan(SpannableStringBuilder out, int start, int color) {
        // Skips when no tag is open or the run is empty.
        if (start >= 0 && start < out.length()) {
            out.setSpan(new ForegroundColorSpan(color), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void appendTeX(SpannableStringBuilder out, String latex, int color) {
        JLatexMathDrawable drawable;
        try {
            drawable = JLatexMathDrawable.builder(latex)
                    .textSize(textView.getTextSize())
                    .color(color)
                    .build();
        } catch (JMathTeXException e) {
            out.append(latex);
            return;
        }
        int start = out.length();
        // A single object replacement character stands for the whole formula; the span over it
        // supplies its size and drawing.
        out.append('\uFFFC');
        out.setSpan(new TeXSpan(drawable, maxLatexWidth), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void appendItem(SpannableStringBuilder out, RichTextBase item) {
        int start = out.length();
        out.append(item.getText());
        out.setSpan(new UnderlineFreeLinkSpan(getContext()) {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onFormulaItemClick(FlexibleRichTextView.this, item);
                }
            }
        }, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** One TeX part in the text, its baseline on the text's baseline. */
    static final class TeXSpan extends ReplacementSpan {

        final JLatexMathDrawable drawable;
        /** From the drawable's top to the formula's baseline. */
        final int baseline;

        TeXSpan(JLatexMathDrawable drawable, int maxWidth) {
            this.drawable = drawable;
            TeXIcon icon = drawable.icon();
            int width = icon.getIconWidth();
            int height = icon.getIconHeight();
            // Formulas are only ever scaled down, and only under a limit. A 2000 by 100 px formula
            // with depth 20 under a 1000 px limit gets scale 0.5: bounds 1000 by 50 and baseline
            // 40.
            float scale = maxWidth > 0 && width > maxWidth ? (float) maxWidth / width : 1f;
            drawable.setBounds(0, 0, Math.round(width * scale), Math.round(height * scale));
            baseline = Math.round((height - icon.getIconDepth()) * scale);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Rect bounds = drawable.getBounds();
            if (fm != null) {
                // Reporting the formula's own ascent and descent makes the line tall enough for
                // it. In the example above, ascent is -40 and descent is 10.
                fm.ascent = -baseline;
                fm.top = -baseline;
                fm.descent = bounds.height() - baseline;
                fm.bottom = bounds.height() - baseline;
            }
            return bounds.width();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                int bottom, Paint paint) {
            int saved = canvas.save();
            // y is the text baseline, so shifting up by baseline aligns the formula's baseline
            // with the text's.
            canvas.translate(x, y - baseline);
            drawable.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
