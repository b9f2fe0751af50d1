/*
 * Functional interface mapping two input values of types T and U to one result of type R.
 */
package app.helper.callback;

@FunctionalInterface
public interface BiFunctionCallback<T, U, R> {
    R apply(T t, U u);
}
