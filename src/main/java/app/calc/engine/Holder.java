/*
 * Mutable one-value box; CalculationRunner keeps its active task in one.
 */
package app.calc.engine;

public class Holder<T> {
    public T value;

    public Holder(T value) {
        this.value = value;
    }
}
