/*
 * Runnable that calls UserShowcaseFragment.onLoadMoreFailed each time it runs; it holds only the
 * fragment passed to create, so it can be posted more than once.
 */
package com.calnotix.astraea.feed.views;

final class UserShowcaseRefreshCompleteRunnable implements Runnable {
    private final UserShowcaseFragment userShowcaseFragment;

    private UserShowcaseRefreshCompleteRunnable(UserShowcaseFragment userShowcaseFragment) {
        this.userShowcaseFragment = userShowcaseFragment;
    }

    public static Runnable create(UserShowcaseFragment userShowcaseFragment) {
        return new UserShowcaseRefreshCompleteRunnable(userShowcaseFragment);
    }

    @Override
    public void run() {
        this.userShowcaseFragment.onLoadMoreFailed();
    }
}
