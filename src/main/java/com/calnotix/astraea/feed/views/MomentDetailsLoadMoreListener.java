/*
 * Answers the adapter's load-more request by calling MomentDetailsActivity.scrollToTop and nothing
 * else; the activity is bound once through create.
 */
package com.calnotix.astraea.feed.views;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class MomentDetailsLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsLoadMoreListener(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static BaseQuickAdapter.RequestLoadMoreListener create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsLoadMoreListener(momentDetailsActivity);
    }

    @Override
    public void onLoadMoreRequested() {
        // No loading happens in this class; whether another page is fetched depends entirely on
        // what scrollToTop does.
        this.momentDetailsActivity.scrollToTop();
    }
}
