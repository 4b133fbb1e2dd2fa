/*
 * Connects the fans list adapter's load-more request to the activity's scheduleRefresh. No state
 * is kept here, so each repeated request calls through again.
 */
package com.calnotix.astraea.usercenter.views;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class MyFansLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
    private final MyFansActivity activity;

    private MyFansLoadMoreListener(MyFansActivity activity) {
        this.activity = activity;
    }

    public static BaseQuickAdapter.RequestLoadMoreListener create(MyFansActivity activity) {
        return new MyFansLoadMoreListener(activity);
    }

    @Override
    public void onLoadMoreRequested() {
        activity.scheduleRefresh();
    }
}
