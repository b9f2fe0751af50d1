/*
 * Shows the ViewPager's page titles as a scrolling strip that tracks the pager. setViewPager makes
 * one TextView per page and registers the strip as the pager's listener. onPageScrolled stores the
 * page and swipe fraction that onDraw uses to slide the underline between two tabs. onPageSelected
 * recolours the titles and scrolls the chosen one to the middle. The colour setters can be called
 * before or after setViewPager, since updateTabColors reuses the current tabs.
 */
package com.zalridor.practice.supercalculatorjava.util.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.helper.tab.OnTabSelectListener;
import app.helper.tab.TabClickListener;
import app.util3.FontLoader;

/**
 * A scrolling strip of the ViewPager's page titles: the current title is coloured and underlined,
 * a tapped title selects its page (TabClickListener), and the strip follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public final LinearLayout tabsContainer;
    public ViewPager viewPager;
    public OnTabSelectListener onTabSelectListener;
    public int currentPosition;
    public int lastPosition;
    public float currentOffset;
    public boolean snapOnTabClick;
    public int textSelectColor;
    public int textUnselectColor;
    public final Paint indicatorPaint = new Paint();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill lets a few tabs stretch the container to full width; without setWillNotDraw(false)
        // onDraw, and so the underline, would be skipped.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** With snapping the strip jumps to a newly selected tab instead of scrolling smoothly. */
    public void setSnapOnTabClick(boolean snapOnTabClick) {
        this.snapOnTabClick = snapOnTabClick;
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabColors();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabColors();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Makes one tab for each page of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Removing first keeps a repeated call from registering the strip twice.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        // Drops tabs from any earlier pager before building the new ones.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = FontLoader.dpToPx(getContext(), 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new TabClickListener(this));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        currentPosition = pager.getCurrentItem();
        updateTabColors();
    }

    public void updateTabColors() {
        // The pager's own current page wins; currentPosition counts only when no pager is set.
        int selected = viewPager != null ? viewPager.getCurrentItem() : currentPosition;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? textSelectColor : textUnselectColor);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the pair in view and positionOffset runs from 0 to 1
        // toward the next page.
        currentPosition = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors();
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) return;
        // Centres the tab: for a tab at left 300 and width 100 in a 400 wide strip, x = 300 - (400
        // - 100) / 2 = 150; the scroll view clamps values past its ends.
        int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        if (snapOnTabClick) {
            scrollTo(x, 0);
        } else {
            smoothScrollTo(x, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // With no tab at this position, as when there are no pages, no underline is drawn.
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Slides both edges toward the next tab: with left 0, next left 100 and offset 0.5, the
        // left edge is drawn at 50.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The underline is a 2 dp bar along the strip's bottom edge.
        int height = FontLoader.dpToPx(getContext(), 2);
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }
}
