package app.richtext.spans;

/**
 * An item that rich text shows in place of an "[attachment:n]" tag, as a link with its text.
 */
public abstract class RichTextBase {

    public abstract String getText();
}
