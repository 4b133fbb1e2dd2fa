package com.calnotix.astraea.feed.views;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Wraps the layout's autoRefresh() call in a Runnable so the call can run later.
 */
final class FeedRetryRefreshTask implements Runnable {
    private final PtrFrameLayout layout;

    private FeedRetryRefreshTask(PtrFrameLayout ptrFrameLayout) {
        this.layout = ptrFrameLayout;
    }

    public static Runnable create(PtrFrameLayout ptrFrameLayout) {
        return new FeedRetryRefreshTask(ptrFrameLayout);
    }

    @Override
    public void run() {
        this.layout.autoRefresh();
    }
}
