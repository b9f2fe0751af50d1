/*
 * Draws a vertical wheel of WheelAdapter labels, with the selected index and a pixel offset as its
 * state. Dragging feeds drag, which adds the finger's movement to the offset and moves the
 * selection through select each time the offset passes half a row. Releasing snaps the offset back
 * to zero. An animated setCurrentItem runs a ValueAnimator that brings the offset down to zero.
 * select is the only place the index changes and the only place change listeners are told.
 */
package com.zalridor.practice.supercalculatorjava.datepicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.calendar.picker.OnWheelChangedListener;
import app.calendar.picker.OnWheelScrollListener;
import app.calendar.picker.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the date pickers: shows the adapter's labels with the current item in the
 * middle row, moves by dragging and settles on the nearest item when released. A cyclic wheel
 * wraps from its last item to its first.
 */
public class WheelView extends View {

    /** Rows shown: the current item and two on each side. */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Both lists are copied before each dispatch, so a listener may add or remove listeners inside
     * its callback.
     */
    public final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    public final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private boolean scrollEnabled = true;
    private boolean scrolling;
    /** Pixel shift of the rows, positive when they are dragged down. */
    private float offset;
    private float lastY;
    private ValueAnimator settle;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        // Row height is 2.2 times the text size; layout, drawing and drag thresholds all use this
        // unit.
        itemHeight = Math.round(textSize * 2.2f);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Keeps the current index, so callers check it against the new item count.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Turns scrolling by touch on or off.
     */
    public void setIsScroll(boolean scroll) {
        this.scrollEnabled = scroll;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects index (wrapped on a cyclic wheel, else held to the ends); animated rolls the rows
     * from the old item to the new one.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int old = currentItem;
        select(index);
        if (settle != null) {
            settle.cancel();
        }
        offset = 0;
        if (animated && old != currentItem) {
            if (settle != null) {
                settle.cancel();
            }
            // Starting at (new - old) rows puts the old item back in the middle: going from 4 to 7
            // with 50 px rows starts the offset at 150, so item 4 sits at centre and rolls away as
            // the offset reaches 0.
            settle = ValueAnimator.ofFloat((currentItem - old) * itemHeight, 0);
            settle.addUpdateListener(animation -> {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            });
            settle.start();
        }
        invalidate();
    }

    /**
     * Moves the selection by the given number of items and lines the rows up on it.
     */
    public void scroll(int items) {
        if (adapter != null && adapter.getItemCount() > 0) {
            select(currentItem + items);
        }
        if (settle != null) {
            settle.cancel();
        }
        offset = 0;
        invalidate();
    }

    private void select(int index) {
        int count = adapter.getItemCount();
        // Cyclic wheels wrap, so with 12 items -1 becomes 11 and 12 becomes 0; other wheels clamp,
        // so -1 becomes 0 and 12 becomes 11.
        int target = cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
        int old = currentItem;
        currentItem = target;
        // Listeners hear only a real change, so reselecting the current item, or a clamp that
        // lands on it, stays silent.
        if (old != target) {
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, target);
            }
        }
    }

    private String labelAt(int index) {
        int count = adapter.getItemCount();
        if (cyclic) {
            index = Math.floorMod(index, count);
        } else if (index < 0 || index >= count) {
            // A non-cyclic wheel has no label past either end, and onDraw leaves that row blank.
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits the widest label, never less than four zeros, plus one row height of
        // margin. The height is exactly the visible rows.
        float widest = textPaint.measureText("0000");
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                String label = adapter.getItem(i);
                if (label != null) {
                    widest = Math.max(widest, textPaint.measureText(label));
                }
            }
        }
        int width = (int) widest + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Puts each label's glyphs centred vertically on its row's y rather than sitting on it.
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        // The range is widened by the whole rows the offset spans, so during a long animated roll
        // the rows moved into view are still drawn.
        int shift = Math.round(offset / itemHeight);
        for (int i = -half - shift; i <= half - shift; i++) {
            String label = labelAt(currentItem + i);
            if (label == null) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xAA, 0xAA, 0xAA));
            canvas.drawText(label, getWidth() / 2f, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled || adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (settle != null) {
                    settle.cancel();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    // Start is reported on the first move only, so a tap without movement reports
                    // neither start nor finish.
                    scrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                drag(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Within half a row of the middle, so the current item is the nearest one.
                offset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Shifts the rows by dy pixels; each row that passes the middle line becomes the current item.
     */
    private void drag(float dy) {
        offset += dy;
        // Once the offset passes half a row, the next item is selected. With 50 px rows, an offset
        // of 70 rounds to one row: the item above becomes current and the offset drops to 20,
        // leaving the rows under the finger.
        int rows = Math.round(offset / itemHeight);
        if (rows != 0) {
            int old = currentItem;
            select(currentItem - rows);
            // A non-cyclic clamp may move fewer rows than asked, so only the rows actually moved
            // come off the offset. A cyclic wheel always moves the full count, which old -
            // currentItem would misstate across the wrap.
            offset -= (cyclic ? rows : old - currentItem) * itemHeight;
        }
        // The rows can't be pulled past the first item or pushed past the last, so any overshoot
        // is dropped.
        if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == adapter.getItemCount() - 1 && offset < 0)) {
            offset = 0;
        }
        invalidate();
    }
}
