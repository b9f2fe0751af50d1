/*
 * Draws either a tinted image or, once setShowText has cleared the image, a text label centered in
 * the button. The label uses one static Paint shared by every instance: updatePaint creates it on
 * first use and afterwards resizes it only when asked, so setFontHeight on one button changes the
 * text size of all of them. Tint colors come from the first attribute of the CustomImageButton
 * styleable and are reapplied on every drawable state change.
 */
package com.zalridor.practice.supercalculatorjava.widget;

import androidx.appcompat.widget.AppCompatImageButton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;


import com.xmovlot.studentcomputers1.R;

public class CustomImageButton extends AppCompatImageButton {
    public float fontHeight = 18;
    public String showText;
    /**
     * Static, so it is created once and every button shares its size and color. onDraw needs it to
     * exist, which setShowText ensures through updatePaint.
     */
    public static Paint textPaint;
    public ColorStateList tintColors;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton, 0, 0);
        tintColors = typedArray.getColorStateList(0);
        typedArray.recycle();
    }

    public final void updatePaint(boolean sizeChanged){
        if(textPaint == null){
            // Pixels per dip. For example, fontHeight 18 at a density of 2 gives 36 px text.
            float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setTextSize(fontHeight*scale);
            textPaint.setTextAlign(Paint.Align.CENTER);

        }else if(sizeChanged){
            float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
            textPaint.setTextSize(fontHeight*scale);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // A list that is not stateful is never applied here. Only setColorFilter(ColorStateList)
        // applies it.
        if (tintColors != null && tintColors.isStateful()) {
            int color = tintColors.getColorForState(getDrawableState(), 0);
            this.setColorFilter(color);
        }
    }

    public float getFontHeight() {
        return fontHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //实现居中绘模式
        if(!TextUtils.isEmpty(showText) && super.getDrawable() == null) {
            textPaint.setColor(getContext().getResources().getColor(R.color.text_color));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float top=metrics.top;
            float bottom=metrics.bottom;
            // Centers the glyph box vertically. top is negative and bottom positive, so with
            // height 100, top −40 and bottom 10 the baseline is (100 + 40 − 10) / 2 = 65, which
            // puts the box at 25..75.
            float baseLineY = (getHeight()-top-bottom)/2f;
            canvas.drawText(showText, getWidth() / 2f, baseLineY, textPaint);
        }
    }

    public void setColorFilter(ColorStateList colorStateList) {
        this.tintColors = colorStateList;
        // The list is kept for later state changes and must not be null, because it is used right
        // away.
        int color = colorStateList.getColorForState(getDrawableState(), 0);
        this.setColorFilter(color);
    }

    public void setFontHeight(float fontHeight) {
        this.fontHeight = fontHeight;
        this.updatePaint(true);
        invalidate();
    }

    public void setShowText(String str) {
        this.showText = str;
        // Removing the drawable is what lets the text branch of onDraw run.
        super.setImageResource(0);
        this.updatePaint(false);
        invalidate();
    }
}
