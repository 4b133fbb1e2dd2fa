/*
 * Runnable that calls autoRefresh on the given pull-to-refresh layout, starting a refresh from
 * code without a pull gesture; it holds only the layout.
 */
package com.calnotix.astraea.usercenter.views;

import in.srain.cube.views.ptr.PtrFrameLayout;

final class PtrRefreshTask implements Runnable {
    private final PtrFrameLayout layout;

    private PtrRefreshTask(PtrFrameLayout layout) {
        this.layout = layout;
    }

    public static Runnable create(PtrFrameLayout layout) {
        return new PtrRefreshTask(layout);
    }

    @Override
    public void run() {
        layout.autoRefresh();
    }
}
