/*
 * Builds the date tools screen. Four DateViewPagerFragments are made from localized title strings
 * and handed in a list to a DatePagerAdapter on the ViewPager. The SlidingTabLayout then gets its
 * selected, unselected and indicator colors and is linked to that pager last, so it is attached to
 * a pager that already has its adapter.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.DatePagerAdapter;

import com.zalridor.practice.supercalculatorjava.fragment.DateViewPagerFragment;
import com.zalridor.practice.supercalculatorjava.util.tablayout.SlidingTabLayout;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Date tools: tabs for the date interval, solar and lunar dates, date calculation and world time,
 * one DateViewPagerFragment each.
 */
public class DateActivity extends AppCompatActivity {

    /**
     * Held as a field so the pager stays reachable after onCreate; nothing else in this class
     * reads it.
     */
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);
        findViewById(R.id.date_return).setOnClickListener(v -> finish());
        List<DateViewPagerFragment> fragments = new ArrayList<>();
        // The order of these string ids is the order in which the fragments go into the list
        // passed to the adapter.
        for (int title : new int[]{R.string.unit_date_title_1, R.string.unit_date_title_2, R.string.unit_date_title_3, R.string.unit_date_title_4}) {
            fragments.add(DateViewPagerFragment.newInstance(getString(title)));
        }
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new DatePagerAdapter(getSupportFragmentManager(), fragments));
        SlidingTabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setTextSelectColor(getResources().getColor(R.color.title_text_selected_color));
        tabLayout.setTextUnselectColor(getResources().getColor(R.color.title_text_color));
        tabLayout.setIndicatorColor(getResources().getColor(R.color.title_selected_bg_color));
        // Linking comes after setAdapter above, so the tab layout receives a pager that already
        // has its fragments.
        tabLayout.setViewPager(viewPager);
    }
}
