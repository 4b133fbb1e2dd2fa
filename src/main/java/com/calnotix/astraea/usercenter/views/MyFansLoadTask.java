/*
 * Runnable that calls the fans activity's onLoadMoreFailed when run; it holds only the activity
 * and can be posted to any handler.
 */
package com.calnotix.astraea.usercenter.views;

final class MyFansLoadTask implements Runnable {
    private final MyFansActivity activity;

    private MyFansLoadTask(MyFansActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MyFansActivity activity) {
        return new MyFansLoadTask(activity);
    }

    @Override
    public void run() {
        activity.onLoadMoreFailed();
    }
}
