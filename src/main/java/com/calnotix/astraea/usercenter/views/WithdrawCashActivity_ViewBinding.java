/*
 * Binds WithdrawCashActivity's pager, tab indicator and both state frames after the base
 * title-activity binding has run. Each lookup requires the view to exist with the given type. It
 * also resolves the unselected tab colour through ContextCompat. No click handlers are attached
 * here, because the activity handles tab changes through its own page listener.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;
import com.calnotix.astraea.common.widgets.tabindicator.TabPagerIndicator;

public class WithdrawCashActivity_ViewBinding<T extends WithdrawCashActivity> extends BaseTitleActivity_ViewBinding<T> {
  public WithdrawCashActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.cash_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mPagerTabs = Utils.findRequiredViewAsType(source, R.id.cash_tabs, "field 'mPagerTabs'", TabPagerIndicator.class);
    target.mFrameAccountInfo = Utils.findRequiredViewAsType(source, R.id.frame_account_info, "field 'mFrameAccountInfo'", FrameLayout.class);
    target.mFrameWithdrawing = Utils.findRequiredViewAsType(source, R.id.frame_withdrawing, "field 'mFrameWithdrawing'", FrameLayout.class);

    Context context = source.getContext();
    target.mUnselectedColor = android.support.v4.content.ContextCompat.getColor(context, R.color.default_clickable_color);
  }

}
