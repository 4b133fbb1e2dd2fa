package com.calnotix.astraea.feed.views;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Wraps the layout's autoRefresh() call in a Runnable so the call can run later.
 */
final class GalleryRefreshTask implements Runnable {
    private final PtrFrameLayout layout;

    private GalleryRefreshTask(PtrFrameLayout ptrFrameLayout) {
        this.layout = ptrFrameLayout;
    }

    public static Runnable create(PtrFrameLayout ptrFrameLayout) {
        return new GalleryRefreshTask(ptrFrameLayout);
    }

    @Override
    public void run() {
        this.layout.autoRefresh();
    }
}
