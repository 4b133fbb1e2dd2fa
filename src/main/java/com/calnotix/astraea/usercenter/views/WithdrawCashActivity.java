/*
 * Hosts the withdrawal screen and picks one of two states from the saved user's cash_type. A value
 * of 1 shows the in-progress frame. Any other value shows the account frame with a two-tab pager
 * of withdrawal forms. Tab text colours follow the selected page through onPageSelected, and
 * swipe-back is allowed only on the first page. The activity stays registered on the event bus
 * from onCreate to onDestroy. When a form posts a RangeEvent whose start is 10001, it switches to
 * the in-progress frame and closes.
 */
package com.calnotix.astraea.usercenter.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.util.BusProvider;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.widgets.tabindicator.TabPagerIndicator;
import com.calnotix.astraea.feed.FeedTab;
import com.calnotix.astraea.usercenter.adapter.CashPagerAdapter;

public class WithdrawCashActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.frame_account_info)
    FrameLayout mFrameAccountInfo;
    @BindView(R.id.frame_withdrawing)
    FrameLayout mFrameWithdrawing;
    @BindView(R.id.cash_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.cash_tabs)
    TabPagerIndicator mPagerTabs;
    @BindColor(R.color.default_clickable_color)
    int mUnselectedColor;
    private CashPagerAdapter pagerAdapter;
    private TextView selectedTab;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_withdraw_cash);
        ButterKnife.bind(this);
        BusProvider.getInstance().register(this);
        this.setToolbarTitle(this.getString(R.string.apply_cash));
        this.setMoreVisible(false);
        // WithdrawCashFragment sets cash_type to 1 after a successful request, so reopening the
        // screen then shows the in-progress frame and builds no pager.
        if (UserManager.getUser().cash_type == 1) {
            this.mFrameWithdrawing.setVisibility(View.VISIBLE);
            this.mFrameAccountInfo.setVisibility(View.GONE);
        } else {
            this.mFrameWithdrawing.setVisibility(View.GONE);
            this.mFrameAccountInfo.setVisibility(View.VISIBLE);
            this.setupTabs();
            this.mPagerTabs.setOnPageChangeListener(this);
            // Tab 0 starts as the selected tab and keeps its layout colour until the page changes.
            // Only tab 1 is dimmed here.
            this.selectedTab = (TextView) this.mPagerTabs.getTabView(0);
            ((TextView) this.mPagerTabs.getTabView(1)).setTextColor(this.mUnselectedColor);
        }
    }

    private void setupTabs() {
        FeedTab[] tabArray = new FeedTab[]{
                new FeedTab(4369, "支付宝"), new FeedTab(8738, "银行卡")};
        this.pagerAdapter = new CashPagerAdapter(this.getSupportFragmentManager(), tabArray);
        this.mViewPager.setAdapter(this.pagerAdapter);
        this.mPagerTabs.setViewPager(this.mViewPager);
        // 2 is View.OVER_SCROLL_NEVER, which turns off the overscroll effect on the tab strip.
        this.mPagerTabs.setOverScrollMode(2);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Limiting swipe-back to the first page means a rightward swipe on a later page moves the
        // pager instead of closing the screen. In the in-progress state the pager has no adapter
        // and reports item 0, and before binding the null check turns swipe-back off.
        return this.mViewPager != null && this.mViewPager.getCurrentItem() == 0;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // The previous tab is dimmed before the new one turns black, so only one tab is
        // highlighted at a time.
        if (selectedTab != null) {
            selectedTab.setTextColor(mUnselectedColor);
        }
        this.selectedTab = (TextView) this.mPagerTabs.getTabView(position);
        this.selectedTab.setTextColor(Color.BLACK);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void applySuccess(RangeEvent rangeEvent) {
        // 10001 is the value WithdrawCashFragment posts after the server accepts a withdrawal.
        if (rangeEvent.start == 10001) {
            this.mFrameWithdrawing.setVisibility(View.VISIBLE);
            this.mFrameAccountInfo.setVisibility(View.GONE);
            this.finish();
        }
    }
}
