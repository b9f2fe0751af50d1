package app.util3;

/**
 * The one setting that points the app's server URLs at another host: when the system property
 * "calc.server" holds a base such as http://127.0.0.1:8765 (the local server replacements in
 * stubs/), a URL's scheme and host are replaced by it and its path and query kept. Unset, every
 * URL is used as the code writes it.
 */
public class ServerBase {

    public static String url(String url) {
        String base = System.getProperty("calc.server");
        int hostStart = url.indexOf("://");
        if (base == null || base.isEmpty() || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
