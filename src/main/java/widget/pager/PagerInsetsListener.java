/*
 * Spreads window insets across the children of a ViewPager and keeps the smallest system window
 * inset on each side. The pager's own inset handling runs first, and consumed insets are returned
 * unchanged. Otherwise each child receives the platform insets in turn, and the result reports,
 * side by side, the minimum that any child left. One Rect is reused for every call.
 */
package widget.pager;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

public class PagerInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewPager pager;
    /**
     * Scratch rectangle reused on every call to gather the per-side minimums, so no rectangle is
     * allocated per call.
     */
    public final Rect insets;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // When isConsumed() holds, the insets go back unchanged and the children get no dispatch.
        final WindowInsetsCompat originalInsets = ViewCompat.onApplyWindowInsets(view, insets);
        if (originalInsets.isConsumed()) {
            return originalInsets;
        }

        // Starting from the pager's own values means a pager with no children returns its system
        // window insets unchanged.
        final Rect res = this.insets;
        res.left = originalInsets.getSystemWindowInsetLeft();
        res.top = originalInsets.getSystemWindowInsetTop();
        res.right = originalInsets.getSystemWindowInsetRight();
        res.bottom = originalInsets.getSystemWindowInsetBottom();

        for (int i = 0, count = pager.getChildCount(); i < count; i++) {
            final View childView = pager.getChildAt(i);
            final WindowInsets unwrapped = originalInsets.toWindowInsets();
            final WindowInsetsCompat childInsets;
            // toWindowInsets() can return null, and then no dispatch happens and the child is
            // counted with the pager's insets.
            if (unwrapped != null) {
                // Use what the child made of the insets, if it changed them
                final WindowInsets dispatched = childView.dispatchApplyWindowInsets(unwrapped);
                childInsets = dispatched.equals(unwrapped) ? originalInsets : WindowInsetsCompat.toWindowInsetsCompat(dispatched);
            } else {
                childInsets = originalInsets;
            }
            // Each side keeps the smallest value seen, so if the pager has a top of 80 and one
            // child consumes its top to 0, the result's top is 0.
            res.left = Math.min(childInsets.getSystemWindowInsetLeft(), res.left);
            res.top = Math.min(childInsets.getSystemWindowInsetTop(), res.top);
            res.right = Math.min(childInsets.getSystemWindowInsetRight(), res.right);
            res.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), res.bottom);
        }

        // Only the system window insets are replaced, and the rest of originalInsets is kept.
        return originalInsets.replaceSystemWindowInsets(res.left, res.top, res.right, res.bottom);
    }
}
