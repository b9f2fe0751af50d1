/*
 * Clickable text span drawn in the fixed color #71a7f8 without underline; its click handler does
 * nothing, and the constructor ignores its Context.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UnderlineFreeLinkSpan extends ClickableSpan {
    
    public UnderlineFreeLinkSpan(Context context) {
    }
    
    @Override
    public void onClick(View widget) {
    }
    
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(Color.parseColor("#71a7f8"));
        paint.setUnderlineText(false);
    }
}
