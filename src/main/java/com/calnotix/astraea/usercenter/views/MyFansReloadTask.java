/*
 * Runnable whose run invokes the fans activity's loadMore; the private constructor forces creation
 * through create, typed as a plain Runnable.
 */
package com.calnotix.astraea.usercenter.views;

final class MyFansReloadTask implements Runnable {
    private final MyFansActivity activity;

    private MyFansReloadTask(MyFansActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MyFansActivity activity) {
        return new MyFansReloadTask(activity);
    }

    @Override
    public void run() {
        activity.loadMore();
    }
}
