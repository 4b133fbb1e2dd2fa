/*
 * Answers the adapter's load-more request by calling UserShowcaseFragment.scheduleLoad and nothing
 * else; the fragment is bound once through the static create factory.
 */
package com.calnotix.astraea.feed.views;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class UserShowcaseLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
    private final UserShowcaseFragment userShowcaseFragment;

    private UserShowcaseLoadMoreListener(UserShowcaseFragment userShowcaseFragment) {
        this.userShowcaseFragment = userShowcaseFragment;
    }

    public static BaseQuickAdapter.RequestLoadMoreListener create(UserShowcaseFragment userShowcaseFragment) {
        return new UserShowcaseLoadMoreListener(userShowcaseFragment);
    }

    @Override
    public void onLoadMoreRequested() {
        // No loading happens in this class; when and how the next page arrives is up to
        // scheduleLoad.
        this.userShowcaseFragment.scheduleLoad();
    }
}
