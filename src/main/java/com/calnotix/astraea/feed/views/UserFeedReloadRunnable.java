/*
 * Runnable that calls UserFeedActivity.showLoadMoreEnd each time it runs; it holds only the
 * activity given to create, so it can be posted repeatedly.
 */
package com.calnotix.astraea.feed.views;

final class UserFeedReloadRunnable implements Runnable {
    private final UserFeedActivity userFeedActivity;

    private UserFeedReloadRunnable(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static Runnable create(UserFeedActivity userFeedActivity) {
        return new UserFeedReloadRunnable(userFeedActivity);
    }

    @Override
    public void run() {
        this.userFeedActivity.showLoadMoreEnd();
    }
}
