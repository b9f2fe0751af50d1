/*
 * Callback that turns a font name into a path; LazyFontNode calls it before loading.
 */
package app.font.lookup;

public interface FontPathResolver {

    String resolvePath(String name);
}
