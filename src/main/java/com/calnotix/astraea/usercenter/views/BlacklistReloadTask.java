/*
 * Runnable whose run calls the blacklist activity's loadMore, so a page load can be posted or
 * delayed as a task instead of called inline.
 */
package com.calnotix.astraea.usercenter.views;

final class BlacklistReloadTask implements Runnable {
    private final BlacklistActivity activity;

    private BlacklistReloadTask(BlacklistActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(BlacklistActivity activity) {
        return new BlacklistReloadTask(activity);
    }

    @Override
    public void run() {
        activity.loadMore();
    }
}
