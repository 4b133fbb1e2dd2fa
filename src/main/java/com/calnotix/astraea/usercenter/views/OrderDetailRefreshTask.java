/*
 * Runnable that calls autoRefresh on the pull-to-refresh layout, starting a refresh from code as
 * if the user had pulled; it holds only that layout.
 */
package com.calnotix.astraea.usercenter.views;

import in.srain.cube.views.ptr.PtrFrameLayout;

final class OrderDetailRefreshTask implements Runnable {
    private final PtrFrameLayout layout;

    private OrderDetailRefreshTask(PtrFrameLayout layout) {
        this.layout = layout;
    }

    public static Runnable create(PtrFrameLayout layout) {
        return new OrderDetailRefreshTask(layout);
    }

    @Override
    public void run() {
        layout.autoRefresh();
    }
}
