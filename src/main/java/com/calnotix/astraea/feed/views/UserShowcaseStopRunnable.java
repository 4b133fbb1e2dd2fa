/*
 * Runnable that calls UserShowcaseFragment.onLoadMoreEnded when run; it keeps only the fragment
 * given to create, so repeated runs repeat that call.
 */
package com.calnotix.astraea.feed.views;

final class UserShowcaseStopRunnable implements Runnable {
    private final UserShowcaseFragment userShowcaseFragment;

    private UserShowcaseStopRunnable(UserShowcaseFragment userShowcaseFragment) {
        this.userShowcaseFragment = userShowcaseFragment;
    }

    public static Runnable create(UserShowcaseFragment userShowcaseFragment) {
        return new UserShowcaseStopRunnable(userShowcaseFragment);
    }

    @Override
    public void run() {
        this.userShowcaseFragment.onLoadMoreEnded();
    }
}
