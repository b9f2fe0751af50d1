/*
 * An empty interface that declares no methods or constants.
 */
package app.ui.adapter;

public interface Marker {
}
