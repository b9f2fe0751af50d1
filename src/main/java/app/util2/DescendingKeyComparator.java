/*
 * Comparator that orders objects by a key taken from each one through a KeyExtractor, using
 * Helpers.compareNullsFirst on the two keys.
 */
package app.util2;

import app.util.Helpers;

import app.function.KeyExtractor;

import java.util.Comparator;

public final class DescendingKeyComparator implements Comparator {
    public final KeyExtractor keyFunction;

    public DescendingKeyComparator(KeyExtractor keyExtractor) {
        this.keyFunction = keyExtractor;
    }

    /**
     * Negation flips the sign, so a result of -1 (first key smaller) becomes 1 and the first
     * object sorts after the second.
     */
    @Override
    public int compare(Object value1, Object value2) {
        // Reverses the natural order of the extracted keys
        return -Helpers.compareNullsFirst(keyFunction.extractKey(value1), keyFunction.extractKey(value2));
    }
}
