/*
 * Runnable that calls refreshContent on the MainFragment given to create each time it runs; it
 * holds no other state, so it can be posted repeatedly.
 */
package com.calnotix.astraea.feed.views;

final class MainFragmentRefreshRunnable implements Runnable {
    private final MainFragment mainFragment;

    private MainFragmentRefreshRunnable(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    public static Runnable create(MainFragment mainFragment) {
        return new MainFragmentRefreshRunnable(mainFragment);
    }

    @Override
    public void run() {
        this.mainFragment.refreshContent();
    }
}
