package app.function;

/**
 * Gives the key a value is compared by.
 */
public interface KeyExtractor {
    Comparable extractKey(Object value);
}
