/*
 * Backs a fragment pager. The page count comes from the fragment list, or zero when the list is
 * null, and each page's title comes from a fixed four-entry array.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment;

import java.util.List;

public class DatePagerAdapter extends FragmentPagerAdapter {

    public final List<DateViewPagerFragment> fragments;
    public final String[] titles = new String[]{"日期间隔", "日期互转", "日期推算", "世界时间"};

    public DatePagerAdapter(FragmentManager fm, List<DateViewPagerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        if (this.fragments != null) {
            return this.fragments.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 4 and above, which the array does not cover, get an empty title instead of an
        // index error.
        if (position < 4) {
            return this.titles[position];
        }
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
