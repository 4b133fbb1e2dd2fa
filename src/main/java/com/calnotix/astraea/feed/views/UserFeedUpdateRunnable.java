/*
 * Runnable that calls UserFeedActivity.loadMore each time it runs; it holds only the activity
 * passed to create, so one instance can be posted repeatedly.
 */
package com.calnotix.astraea.feed.views;

final class UserFeedUpdateRunnable implements Runnable {
    private final UserFeedActivity userFeedActivity;

    private UserFeedUpdateRunnable(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static Runnable create(UserFeedActivity userFeedActivity) {
        return new UserFeedUpdateRunnable(userFeedActivity);
    }

    @Override
    public void run() {
        this.userFeedActivity.loadMore();
    }
}
