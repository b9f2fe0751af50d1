package app.popup;

/**
 * Marker interface without methods: the history popup's host, which the popup listeners hold.
 */
public interface FractionHistoryHost {
}
