/*
 * Drives a wheel picker with synthetic touch drags under Robolectric. After each drag it checks
 * which item the wheel settles on and which values the change listener receives, first with the
 * wheel non-cyclic and then cyclic.
 */
package com.zalridor.practice.supercalculatorjava.datepicker;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.calendar.picker.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Sends a down at y 100, then a move and an up at 100 plus dy, all with one timestamp, so a
     * negative dy drags the content upward toward later items.
     */
    private static void drag(WheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    @Test
    public void draggingMovesByWholeRowsAndWrapsOnlyWhenCyclic() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
        wheel.setAdapter(new NumericWheelAdapter(1, 12));
        List<Integer> changes = new ArrayList<>();
        wheel.changingListeners.add((w, oldValue, newValue) -> changes.add(newValue));
        wheel.measure(0, 0);
        // The row height is taken as a fifth of the unconstrained measured height, and every drag
        // is a whole multiple of it.
        int row = wheel.getMeasuredHeight() / 5;

        drag(wheel, -2 * row);
        assertEquals(2, wheel.getCurrentItem());
        // Five rows down from item 2 would pass item 0, and the non-cyclic wheel stops there.
        drag(wheel, 5 * row);
        assertEquals(0, wheel.getCurrentItem());

        wheel.setCyclic(true);
        drag(wheel, row);
        assertEquals(11, wheel.getCurrentItem());
        // The listener gets one value per drag, not one per row crossed: 2, then 0, then 11 from
        // wrapping below item 0.
        assertEquals(List.of(2, 0, 11), changes);
    }
}
