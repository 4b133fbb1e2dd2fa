package com.calnotix.astraea.feed.views;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Wraps the layout's autoRefresh() call in a Runnable so the call can run later.
 */
final class LayoutRefreshTask implements Runnable {
    private final PtrFrameLayout layout;

    private LayoutRefreshTask(PtrFrameLayout ptrFrameLayout) {
        this.layout = ptrFrameLayout;
    }

    public static Runnable create(PtrFrameLayout ptrFrameLayout) {
        return new LayoutRefreshTask(ptrFrameLayout);
    }

    @Override
    public void run() {
        this.layout.autoRefresh();
    }
}
