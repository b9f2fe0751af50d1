package app.popup;

/**
 * Marker interface without methods.
 */
public interface EmptyMarker {
}
