/*
 * Mutable flags plus a set of hidden keys; setEnabled sets enabled, clears hideAds and
 * showHistory, and returns this for chaining.
 */
package app.calc.engine;

import java.util.Set;

public class FilterOptions {
    public boolean enabled = true;
    public boolean hideAds;
    public boolean showHistory;
    public Set<String> hiddenKeys;
    public boolean soundOn;
    public boolean vibrateOn;
    public boolean autoSave;

    public boolean debugMode;
    public boolean darkTheme;

    public FilterOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.hideAds = false;
        this.showHistory = false;
        return this;
    }
}
