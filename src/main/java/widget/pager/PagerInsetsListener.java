package widget.pager;

import a.f.l.j_2;
import a.f.l.l_2;
import a.f.l.u;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import androidx.viewpager.widget.ViewPager;

public class PagerInsetsListener implements j_2 {
    public final ViewPager pager;
    public final Rect insets;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public u a(View view, u insets) {
        // When a_5.g() holds, the insets go back unchanged and the children get no dispatch.
        final u originalInsets = l_2.A(view, insets);
        if (originalInsets.a_5.g()) {
            return originalInsets;
        }

        // One Rect is reused across calls. It starts from the pager's own values, so the result
        // never exceeds them.
        final Rect res = this.insets;
        res.left = originalInsets.b();
        res.top = originalInsets.d();
        res.right = originalInsets.c();
        res.bottom = originalInsets.a();

        // Every child gets the original insets, and each side keeps the smallest value seen: pager
        // top 24 and one child reporting 0 gives 0.
        for (int i = 0, count = pager.getChildCount(); i < count; i++) {
            final View childView = pager.getChildAt(i);
            final WindowInsets unwrapped = originalInsets.g();
            final u childInsets;
            if (unwrapped != null) {
                // Use what the child made of the insets, if it changed them
                final WindowInsets dispatched = childView.dispatchApplyWindowInsets(unwrapped);
                childInsets = dispatched.equals(unwrapped) ? originalInsets : new u(dispatched);
            } else {
                childInsets = originalInsets;
            }
            res.left = Math.min(childInsets.b(), res.left);
            res.top = Math.min(childInsets.d(), res.top);
            res.right = Math.min(childInsets.c(), res.right);
            res.bottom = Math.min(childInsets.a(), res.bottom);
        }

        return originalInsets.f(res.left, res.top, res.right, res.bottom);
    }
}
