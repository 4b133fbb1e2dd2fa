/*
 * Supplies one FeedFragment for each FeedTab. Each fragment is created on first request from its
 * tab's key, title and count, then cached in an array that is index-aligned with the tabs. The
 * page count is the array length, and page titles and item ids are read from the matching tab.
 */
package com.calnotix.astraea.feed.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnotix.astraea.feed.FeedTab;
import com.calnotix.astraea.feed.views.FeedFragment;

/**
 * 时刻页标签适配器
 */
public class FeedPagerAdapter extends FragmentPagerAdapter {

	private FeedTab[] tabs;

	/**
	 * Same length as tabs. A slot stays null until getFragment first fills it.
	 */
	private FeedFragment[] fragments;

	public FeedPagerAdapter(FragmentManager fm, FeedTab[] tabs) {
		super(fm);
		this.tabs = tabs;
		fragments = new FeedFragment[this.tabs.length];
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	public FeedFragment getFragment(int position) {
		if (fragments[position] == null) {
 			fragments[position] = FeedFragment.newInstance(tabs[position].key, tabs[position].title, tabs[position].count);
		}
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs[position].title;
	}

	public FeedFragment[] getFragments() {
		return fragments;
	}

	@Override
	public long getItemId(int position) {
		// Using the tab key as the id makes FragmentPagerAdapter tag each fragment by its key
		// rather than by its position.
		return tabs[position].key;
	}
}
