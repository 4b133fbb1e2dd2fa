/*
 * Runnable that delivers a list of orders to the activity's appendOrders when run.
 */
package com.calnotix.astraea.usercenter.views;

import java.util.List;

final class OrderDetailUpdateTask implements Runnable {
    private final OrderDetailActivity activity;
    /**
     * Raw list kept by reference from create, and its element type is not checked here, so
     * appendOrders gets whatever the caller supplied.
     */
    private final List list;

    private OrderDetailUpdateTask(OrderDetailActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public static Runnable create(OrderDetailActivity activity, List list) {
        return new OrderDetailUpdateTask(activity, list);
    }

    @Override
    public void run() {
        activity.appendOrders(list);
    }
}
