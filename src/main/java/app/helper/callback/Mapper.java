/*
 * Functional interface converting one value of type T into a result of type R.
 */
package app.helper.callback;

@FunctionalInterface
public interface Mapper<T, R> {
    R apply(T t);
}
