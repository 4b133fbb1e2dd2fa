/*
 * Turns each load-more request from the order list adapter into a call to the activity's
 * scheduleRefresh, so the adapter needs no knowledge of the activity's type or paging.
 */
package com.calnotix.astraea.usercenter.views;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class OrderDetailLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
    private final OrderDetailActivity activity;

    private OrderDetailLoadMoreListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    public static BaseQuickAdapter.RequestLoadMoreListener create(OrderDetailActivity activity) {
        return new OrderDetailLoadMoreListener(activity);
    }

    @Override
    public void onLoadMoreRequested() {
        activity.scheduleRefresh();
    }
}
