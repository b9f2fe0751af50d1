/*
 * Singleton TagLogger that casts key and info to strings, passes them to LatexUtils.printMessage,
 * and always returns 0.
 */
package app.util3;

public final class StringPairHandler implements LatexUtils.TagLogger {
    public static final StringPairHandler INSTANCE = new StringPairHandler();

    private StringPairHandler() {
    }

    @Override
    public final int log(Object key, Object info) {
        // Non-string arguments throw ClassCastException.
        LatexUtils.printMessage((String) key, (String) info);
        return 0;
    }
}
