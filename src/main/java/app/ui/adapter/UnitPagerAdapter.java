/*
 * Supplies one page per unit category for a swipeable pager, in the order of the category array.
 * The number-base category gets a keypad fragment, and every other one gets a
 * UnitConverterFragment that receives its category name as an argument.
 */
package app.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.calc.ui.ConverterKeypadFragment;
import app.calc.ui.UnitConverterFragment;

public class UnitPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Eighteen categories: length, area, volume, mass, temperature, pressure, power, heat, force,
     * density, time, speed, angle, storage, number base, current, voltage and resistance. These
     * exact strings are passed to the fragments as "title".
     */
    public final String[] categoryNames = new String[]{"长度", "面积", "体积", "质量", "温度", "压强", "功率", "热", "力", "密度", "时间", "速度", "角度", "存储", "进制", "电流", "电压", "电阻"};

    public UnitPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return categoryNames != null ? categoryNames.length : 0;
    }

    /**
     * The number-base page has its own keypad; every other category is a UnitConverterFragment that
     * reads its tables from the "title" argument.
     */
    @Override
    public Fragment getItem(int position) {
        if ("进制".equals(categoryNames[position])) {
            return new ConverterKeypadFragment();
        }
        Fragment fragment = new UnitConverterFragment();
        Bundle args = new Bundle();
        args.putString("title", categoryNames[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end gets an empty title instead of throwing.
        if (position < categoryNames.length) {
            return categoryNames[position];
        } else {
            return "";
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always rebuilt on refresh
        return -2;
    }
}
