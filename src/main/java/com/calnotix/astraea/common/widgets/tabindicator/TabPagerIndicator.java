/*
 * setViewPager builds one equal-width TextView tab per adapter page in the inner LinearLayout. It
 * also adds a page listener that moves the selection and then passes each callback on to the
 * listener from setOnPageChangeListener. select records the current index, recolours the tabs and
 * invalidates the view, and onDraw draws the underline beneath that tab. A tap on a tab goes
 * through onTabClick, which moves the pager and so needs setViewPager to have run.
 */
package com.calnotix.astraea.common.widgets.tabindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page title, with a line under the current one. Tapping a
 * tab reports it to the tab listener and then shows its page.
 */
public class TabPagerIndicator extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private final LinearLayout tabs;
    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabClickListener tabClickListener;
    private int current;

    public TabPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this, onDraw would not run for this view and the underline would never be drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lineHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        linePaint.setColor(0xFFFF4F7A);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Forwarding reads pageListener at each callback, so setOnPageChangeListener works whether
        // it is called before or after this.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (pageListener != null) pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
        // Old tabs are dropped first. The tabs come from the adapter as it is now, so later
        // adapter changes appear only when setViewPager runs again.
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setOnClickListener(v -> onTabClick(position));
            // Width 0 with weight 1 splits the row evenly; with setFillViewport the row is at
            // least as wide as this view.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Starts the selection at the pager's current page, because the listener fires only on
        // later page changes.
        select(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public View getTabView(int position) {
        return tabs.getChildAt(position);
    }

    private void onTabClick(int position) {
        if (tabClickListener != null) {
            tabClickListener.onTabClick(position);
        }
        // The tab listener runs before the pager moves; the page change then reaches select
        // through onPageSelected.
        viewPager.setCurrentItem(position);
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? 0xFF333333 : 0xFF999999);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null when current has no tab, for example before any tabs exist, and
        // then nothing is drawn.
        View tab = tabs.getChildAt(current);
        if (tab != null) {
            // The line covers the middle half of the tab and is lineHeight thick at the bottom of
            // this view: a 200-wide tab at left 400 gets a line from 450 to 550.
            canvas.drawRect(tab.getLeft() + tab.getWidth() / 4f, getHeight() - lineHeight,
                    tab.getRight() - tab.getWidth() / 4f, getHeight(), linePaint);
        }
    }
}
