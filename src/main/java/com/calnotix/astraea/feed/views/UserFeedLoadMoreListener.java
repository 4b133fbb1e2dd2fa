/*
 * Answers the adapter's load-more request by calling UserFeedActivity.postLayoutRefresh and
 * nothing else; the activity is bound once through the static create factory.
 */
package com.calnotix.astraea.feed.views;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class UserFeedLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedLoadMoreListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static BaseQuickAdapter.RequestLoadMoreListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedLoadMoreListener(userFeedActivity);
    }

    @Override
    public void onLoadMoreRequested() {
        // No paging happens in this class; any next-page fetch follows from postLayoutRefresh.
        this.userFeedActivity.postLayoutRefresh();
    }
}
