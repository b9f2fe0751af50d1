package app.calendar.picker;

/**
 * Supplies the labels a WheelView draws.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    int getItemCount();

    /**
     * Length of the longest item text, in characters.
     */
    int getMaxLength();

    /**
     * Gets a wheel item by index.
     * 
     * @param index
     *            the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
}
