/*
 * Runnable that calls the UserShowcaseFragment's loadNextPage when run, so loading the next page
 * can be posted or delayed on a handler.
 */
package com.calnotix.astraea.feed.views;

final class ShowcaseRefreshTask implements Runnable {
    private final UserShowcaseFragment fragment;

    private ShowcaseRefreshTask(UserShowcaseFragment userShowcaseFragment) {
        this.fragment = userShowcaseFragment;
    }

    public static Runnable create(UserShowcaseFragment userShowcaseFragment) {
        return new ShowcaseRefreshTask(userShowcaseFragment);
    }

    @Override
    public void run() {
        this.fragment.loadNextPage();
    }
}
