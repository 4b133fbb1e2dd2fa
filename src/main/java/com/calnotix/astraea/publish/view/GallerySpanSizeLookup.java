/*
 * Stateless shared span lookup for the gallery grid that delegates to
 * VideoGalleryActivity.getSpanSize; since that returns 1 for every position, each cell takes one
 * column of the grid.
 */
package com.calnotix.astraea.publish.view;

import android.support.v7.widget.GridLayoutManager;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class GallerySpanSizeLookup implements BaseQuickAdapter.SpanSizeLookup {
    private static final GallerySpanSizeLookup INSTANCE = new GallerySpanSizeLookup();

    private GallerySpanSizeLookup() {
    }

    public static BaseQuickAdapter.SpanSizeLookup getInstance() {
        return INSTANCE;
    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return VideoGalleryActivity.getSpanSize(gridLayoutManager, position);
    }

}
