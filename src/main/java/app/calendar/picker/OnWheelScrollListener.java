/*
 * Callbacks a wheel sends when a scroll gesture begins and when it ends.
 */
package app.calendar.picker;

import com.zalridor.practice.supercalculatorjava.datepicker.WheelView;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
