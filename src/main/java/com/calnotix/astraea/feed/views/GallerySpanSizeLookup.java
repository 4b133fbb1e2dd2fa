package com.calnotix.astraea.feed.views;

import android.support.v7.widget.GridLayoutManager;

import com.teldalin.astraealib.adapter.BaseQuickAdapter.SpanSizeLookup;

final class GallerySpanSizeLookup implements SpanSizeLookup {
    /**
     * Holds no state, so one shared instance serves every caller. instance() always returns it.
     */
    private static final GallerySpanSizeLookup instance = new GallerySpanSizeLookup();

    private GallerySpanSizeLookup() {
    }

    public static SpanSizeLookup instance() {
        return instance;
    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
        // Every cell, the camera tile included, takes one of the grid's spans.
        return 1;
    }
}
