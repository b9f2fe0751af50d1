/*
 * Holds a message's text fields, a read flag and a timestamp. The full constructor passes only
 * summary through truncate; title, author, body and link are stored as given, and timestamp stays
 * 0 until set.
 */
package app.calendar.model;

public class TextMessage {
    public String title;
    public String summary;
    public String author;
    public String body;
    public String link;
    public boolean read;

    public TextMessage() {
        super();
    }

    /**
     * A string over 1000 characters keeps its first 1000 and gains "...", 1003 characters in all;
     * null and shorter strings come back unchanged.
     */
    public final String truncate(String str) {
        if (str != null && str.length() > 1000) {
            return str.substring(0, 1000) + "...";
        }
        return str;
    }

    public TextMessage(String title, String summary, String author, String body, String link, boolean read) {
        super();
        this.title = title;
        this.summary = truncate(summary);
        this.author = author;
        this.body = body;
        this.link = link;
        this.read = read;
    }
    public long timestamp;
}
