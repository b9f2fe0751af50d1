/*
 * Callback taking two values and returning nothing.
 */
package app.helper.callback;

public interface BiConsumerCallback<T, U> {
    void accept(T t, U u);
}
