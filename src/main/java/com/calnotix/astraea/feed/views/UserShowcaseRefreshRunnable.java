package com.calnotix.astraea.feed.views;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * When run, calls autoRefresh() on the PtrFrameLayout given at creation. It keeps no other state.
 */
final class UserShowcaseRefreshRunnable implements Runnable {
    private final PtrFrameLayout ptrFrameLayout;

    private UserShowcaseRefreshRunnable(PtrFrameLayout ptrFrameLayout) {
        this.ptrFrameLayout = ptrFrameLayout;
    }

    public static Runnable create(PtrFrameLayout ptrFrameLayout) {
        return new UserShowcaseRefreshRunnable(ptrFrameLayout);
    }

    @Override
    public void run() {
        this.ptrFrameLayout.autoRefresh();
    }
}
