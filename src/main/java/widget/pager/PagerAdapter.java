/*
 * Abstract base for a page adapter that declares page count, page creation and removal,
 * primary-page and update-batch callbacks, titles, and state save and restore, leaving every one
 * of these to subclasses. Only getItemPosition has a body.
 */
package widget.pager;

import android.database.DataSetObservable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public PagerAdapter() {
        new DataSetObservable();
    }

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

    public abstract void finishUpdate(ViewGroup container);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract void startUpdate(ViewGroup container);

    public abstract CharSequence getPageTitle(int position);

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public abstract Parcelable saveState();

    /**
     * Subclasses override this to report a moved or removed page, because the base gives the same
     * answer for every object.
     */
    public int getItemPosition(Object object) {
        // Item position unchanged
        return -1;
    }
}
