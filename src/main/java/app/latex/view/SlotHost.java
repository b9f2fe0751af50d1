package app.latex.view;

import android.widget.LinearLayout;

/**
 * Host for views that expose an upper and a lower child slot.
 */
public interface SlotHost extends FunctionContainer {
    boolean isDownRoot(String resourceName);

    void clickDownRoot();

    void clickUpRoot();

    /**
     * Returns one of the two slots, chosen by up together with upName.
     */
    LinearLayout getSlot(boolean up, String upName);
}
