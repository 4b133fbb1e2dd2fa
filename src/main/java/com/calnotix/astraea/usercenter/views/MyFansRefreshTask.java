/*
 * Runnable that calls the fans activity's finishLoadMore when run, wrapping that call so it can be
 * queued or delayed like any task.
 */
package com.calnotix.astraea.usercenter.views;

final class MyFansRefreshTask implements Runnable {
    private final MyFansActivity activity;

    private MyFansRefreshTask(MyFansActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MyFansActivity activity) {
        return new MyFansRefreshTask(activity);
    }

    @Override
    public void run() {
        activity.finishLoadMore();
    }
}
