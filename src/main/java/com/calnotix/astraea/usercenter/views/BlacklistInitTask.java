/*
 * Runnable that, when run, tells the blacklist activity to mark its load-more as ended; create
 * hides the constructor behind the Runnable type.
 */
package com.calnotix.astraea.usercenter.views;

final class BlacklistInitTask implements Runnable {
    private final BlacklistActivity activity;

    private BlacklistInitTask(BlacklistActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(BlacklistActivity activity) {
        return new BlacklistInitTask(activity);
    }

    @Override
    public void run() {
        activity.loadMoreEnd();
    }
}
