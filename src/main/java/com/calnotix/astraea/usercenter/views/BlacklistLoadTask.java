/*
 * Runnable that reports a failed load-more to the blacklist activity by calling loadMoreFailed
 * when run; it carries no data, only the activity reference.
 */
package com.calnotix.astraea.usercenter.views;

final class BlacklistLoadTask implements Runnable {
    private final BlacklistActivity activity;

    private BlacklistLoadTask(BlacklistActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(BlacklistActivity activity) {
        return new BlacklistLoadTask(activity);
    }

    @Override
    public void run() {
        activity.loadMoreFailed();
    }
}
