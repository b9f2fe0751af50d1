package app.calendar.picker;

import com.zalridor.practice.supercalculatorjava.datepicker.WheelView;

/**
 * Year, month and day wheels rebuild their dependent wheels and the weekday text through this.
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * 
     * @param wheel
     *            the wheel view whose state has changed
     * @param oldValue
     *            the old value of current item
     * @param newValue
     *            the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
