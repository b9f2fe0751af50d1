/*
 * Tab click callback: onTabSelect when the tab changes, onTabReselect when the current tab is
 * clicked again.
 */
package app.helper.tab;

public interface OnTabSelectListener {
    void onTabReselect(int position);
    
    void onTabSelect(int position);
}
