/*
 * An AppCompatImageView whose layout and size-change overrides only call the superclass.
 */
package com.zalridor.practice.supercalculatorjava.widget;

import androidx.appcompat.widget.AppCompatImageView;

import android.content.Context;
import android.util.AttributeSet;

public class MarkImageView extends AppCompatImageView {


    /**
     * Only the XML inflation constructor exists, so the view is built from layouts with
     * attributes.
     */
    public MarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


    }
}
