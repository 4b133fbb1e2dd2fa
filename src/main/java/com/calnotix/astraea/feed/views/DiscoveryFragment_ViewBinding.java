/*
 * Connects DiscoveryFragment's pager, publish button and tab indicator fields to the views with
 * matching ids under `source`, and clears them on unbind. Utils' required lookups throw when an id
 * is missing or has the wrong type. After unbind the fields are null and the target is dropped, so
 * a second unbind throws IllegalStateException.
 */
package com.calnotix.astraea.feed.views;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.tabindicator.TabPagerIndicator;

@SuppressWarnings("unchecked")
public class DiscoveryFragment_ViewBinding<T extends DiscoveryFragment> implements Unbinder {
    protected T target;

    public DiscoveryFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'mViewPager'", ViewPager.class);
        target.mPublish = Utils.findRequiredView(source, R.id.publish, "field 'mPublish'");
        target.mPagerTabs = Utils.findRequiredViewAsType(source, R.id.main_tabs, "field 'mPagerTabs'", TabPagerIndicator.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The target is null only after an earlier unbind, so this guard turns a repeated call
        // into an explicit error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mViewPager = null;
        target.mPublish = null;
        target.mPagerTabs = null;

        this.target = null;
    }
}
