package com.calnotix.astraea.feed.views;

/**
 * Each run calls userFeedActivity.onLoadMoreFailed. It keeps no state, so it can be posted
 * repeatedly.
 */
final class UserFeedRefreshRunnable implements Runnable {
    private final UserFeedActivity userFeedActivity;

    private UserFeedRefreshRunnable(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static Runnable create(UserFeedActivity userFeedActivity) {
        return new UserFeedRefreshRunnable(userFeedActivity);
    }

    @Override
    public void run() {
        this.userFeedActivity.onLoadMoreFailed();
    }
}
