/*
 * Bridges the list adapter's load-more request to the blacklist activity. Each time the adapter
 * asks for more rows, the activity's reload runs, and any paging is done there.
 */
package com.calnotix.astraea.usercenter.views;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class BlacklistLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
    private final BlacklistActivity activity;

    private BlacklistLoadMoreListener(BlacklistActivity activity) {
        this.activity = activity;
    }

    public static BaseQuickAdapter.RequestLoadMoreListener create(BlacklistActivity activity) {
        return new BlacklistLoadMoreListener(activity);
    }

    @Override
    public void onLoadMoreRequested() {
        activity.reload();
    }
}
