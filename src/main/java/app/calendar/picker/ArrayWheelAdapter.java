/*
 * Presents an array as wheel items, using each element's toString; an index outside the array
 * gives null.
 */
package app.calendar.picker;

public class ArrayWheelAdapter<T> implements WheelAdapter {
    public final T[] items;
    public final int selection;

    public ArrayWheelAdapter(T[] items) {
        super();
        this.items = items;
        this.selection = -1;
    }

    @Override
    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public int getMaxLength() {
        // selection is set to -1 in the constructor and is final, so this always reports -1.
        return this.selection;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= this.items.length) {
            return null;
        }
        // A null element at a valid index throws NullPointerException here.
        return this.items[index].toString();
    }
}
