/*
 * Turns a click on a tab view into a page change on the SlidingTabLayout's ViewPager and reports
 * it to the layout's optional OnTabSelectListener. It picks select or reselect by comparing the
 * tab's index with the pager's current page.
 */
package app.helper.tab;

import android.view.View;

import com.zalridor.practice.supercalculatorjava.util.tablayout.SlidingTabLayout;

/**
 * SlidingTabLayout tab click listener.
 */
public class TabClickListener implements View.OnClickListener {
    
    public final SlidingTabLayout tabLayout;
    
    public TabClickListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }
    
    @Override
    public void onClick(View v) {
        // The tab index is the clicked view's position among the container's children; -1 means
        // the view is not a child there, and the click is ignored.
        int i = tabLayout.tabsContainer.indexOfChild(v);
        if (i != -1) {
            if (tabLayout.viewPager.getCurrentItem() != i) {
                // Records the page being left before the pager switches.
                tabLayout.lastPosition = tabLayout.currentPosition;
                tabLayout.viewPager.setCurrentItem(i);
                OnTabSelectListener onTabSelectListener = tabLayout.onTabSelectListener;
                if (onTabSelectListener != null) {
                    onTabSelectListener.onTabSelect(i);
                }
            } else {
                OnTabSelectListener onTabSelectListener2 = tabLayout.onTabSelectListener;
                if (onTabSelectListener2 != null) {
                    onTabSelectListener2.onTabReselect(i);
                }
            }
        }
    }
}
