/*
 * Immutable holder of either one value or none, with a shared EMPTY instance for none. ofNullable
 * returns EMPTY for null, and equality, hashing and text all follow the held value.
 */
package app.util2;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class OptionalValue<T> {
    public static final OptionalValue<?> EMPTY = new OptionalValue();
    public final T value;

    public static<T> OptionalValue<T> ofNullable(T value) {
        // Every absent result from ofNullable is the same EMPTY object.
        return value == null ? (OptionalValue<T>) EMPTY : new OptionalValue(value);
    }

    public OptionalValue() {
        this.value = null;
    }

    public OptionalValue(T value) {
        // throw null raises NullPointerException, so the one-argument constructor never creates an
        // empty holder.
        if (value == null) {
            throw null;
        } else {
            this.value = value;
        }
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        } else {
            return value;
        }
    }
    @Override
    public boolean equals(Object obj) {
        boolean ret;
        if (this == obj) {
            ret = true;
        } else  if (!(obj instanceof OptionalValue)) {
            ret = false;
        } else {
            OptionalValue<?> other = (OptionalValue)obj;
            // Two empty holders are equal because Objects.equals(null, null) is true.
            ret = Objects.equals(value, other.value);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        // Locale.US makes the formatting ignore the device's locale.
        return value != null ? String.format(Locale.US, "Optional[%s]", value) : "Optional.empty";
    }
}
