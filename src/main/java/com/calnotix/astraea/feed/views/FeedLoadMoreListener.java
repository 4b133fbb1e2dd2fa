/*
 * Adapter load-more listener: whenever the adapter requests more items, it calls the
 * FeedFragment's refreshList.
 */
package com.calnotix.astraea.feed.views;

import com.teldalin.astraealib.adapter.BaseQuickAdapter.RequestLoadMoreListener;

final class FeedLoadMoreListener implements RequestLoadMoreListener {
    private final FeedFragment fragment;

    private FeedLoadMoreListener(FeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    public static RequestLoadMoreListener create(FeedFragment feedFragment) {
        return new FeedLoadMoreListener(feedFragment);
    }

    @Override
    public void onLoadMoreRequested() {
        // The request carries no arguments, so the fragment call takes none either.
        this.fragment.refreshList();
    }
}
