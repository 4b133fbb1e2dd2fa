/*
 * Runnable that calls the order detail activity's finishLoadMore when run; it stores nothing else,
 * so running it again repeats the same call.
 */
package com.calnotix.astraea.usercenter.views;

final class OrderDetailInitTask implements Runnable {
    private final OrderDetailActivity activity;

    private OrderDetailInitTask(OrderDetailActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(OrderDetailActivity activity) {
        return new OrderDetailInitTask(activity);
    }

    @Override
    public void run() {
        activity.finishLoadMore();
    }
}
