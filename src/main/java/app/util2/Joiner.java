/*
 * Joiner holding a prefix, delimiter and suffix. The constructor always sets the prefix and suffix
 * to empty. toString returns emptyValue while there is no builder, and otherwise the builder's
 * text followed by the suffix.
 */
package app.util2;

import java.util.Objects;

public final class Joiner {
    public final String prefix;
    public final String delimiter;
    public final String suffix;

    public StringBuilder builder;
    public String emptyValue;

    public Joiner(CharSequence delimiter) {
        Objects.requireNonNull("", "The prefix must not be null");
        Objects.requireNonNull(delimiter, "The delimiter must not be null");
        Objects.requireNonNull("", "The suffix must not be null");
        this.prefix = "";
        this.delimiter = delimiter.toString();
        this.suffix = "";
        this.emptyValue = this.prefix + this.suffix;
    }

    @Override
    public String toString() {
        String s;
        // With no builder yet, emptyValue (the prefix plus the suffix) is returned.
        if (builder == null) {
            s = emptyValue;
        } else {
            if(suffix.equals("")) {
                s = builder.toString();
            } else {
                // A non-empty suffix is added only for the returned string, and the builder is
                // then cut back to its earlier length, so repeated calls do not pile up suffixes.
                int initialLength = builder.length();
                s = builder.append(suffix).toString();
                builder.setLength(initialLength);
            }
        }
        return s;
    }
}
