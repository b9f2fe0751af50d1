/*
 * Shows unit conversion pages in a ViewPager fed by UnitPagerAdapter, with a SlidingTabLayout
 * bound to it as the tab strip. onCreate styles the status bar from the stored theme, attaches the
 * adapter, colours the tabs and binds them to the pager. The back key and the return button both
 * close the activity with custom animations.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.UnitPagerAdapter;
import app.util3.FontLoader;

import com.zalridor.practice.supercalculatorjava.util.tablayout.SlidingTabLayout;
import com.xmovlot.studentcomputers1.R;

/**
 * 单位换算
 */
public class UnitConversionActivity extends AppCompatActivity implements View.OnClickListener {


    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    public UnitPagerAdapter pagerAdapter;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("student_pref", Context.MODE_PRIVATE);
        boolean isDayMode = sp.getString("theme_type", "light").equals("light");
        FontLoader.setStatusBar(this, 0, isDayMode);
        setContentView(R.layout.activity_unit_conversion);
        findViewById(R.id.conversion_return).setOnClickListener(this);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.view_pager);

        // The adapter is set before setViewPager, so the pager already holds its pages when the
        // tabs are bound to it.
        pagerAdapter = new UnitPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setSnapOnTabClick(true);
        tabLayout.setTextSelectColor(getResources().getColor(R.color.title_text_selected_color));
        tabLayout.setTextUnselectColor(getResources().getColor(R.color.title_text_color));
        tabLayout.setIndicatorColor(getResources().getColor(R.color.title_selected_bg_color));

        tabLayout.setViewPager(viewPager);

        int orientation = getResources().getConfiguration().orientation;
        refreshTabs();
    }

    public final void refreshTabs(){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        refreshTabs();
    }

    @Override
    public void onBackPressed() {
        // Closing uses the custom enter and exit animations; the return button goes through here
        // as well.
        finish();
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.conversion_return) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
