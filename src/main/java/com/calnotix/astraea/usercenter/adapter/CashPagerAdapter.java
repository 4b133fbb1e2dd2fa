/*
 * Supplies a view pager with one WithdrawCashFragment page per FeedTab, creating each fragment
 * lazily on first request and caching it by position. Titles and item ids come from the same
 * FeedTab entry, so feeds and fragments stay index-aligned.
 */
package com.calnotix.astraea.usercenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.feed.FeedTab;
import com.calnotix.astraea.usercenter.views.WithdrawCashFragment;

public class CashPagerAdapter extends FragmentPagerAdapter {

    private BaseFragment[] fragments;
    private FeedTab[] feeds;

    public CashPagerAdapter(FragmentManager fm, FeedTab[] feeds) {
        super(fm);
        this.feeds = feeds;
        // The array's runtime type is WithdrawCashFragment[], so storing any other BaseFragment
        // subtype in it throws ArrayStoreException.
        this.fragments = new WithdrawCashFragment[feeds.length];
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public BaseFragment getFragment(int position) {
        if (fragments[position] == null) {
            fragments[position] = WithdrawCashFragment.newInstance(feeds[position].key, feeds[position].title);
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return feeds[position].title;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags each fragment with this id, so a page is tied to its feed key
        // rather than to its position.
        return feeds[position].key;
    }
}
