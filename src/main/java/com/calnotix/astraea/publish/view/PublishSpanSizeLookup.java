/*
 * Stateless shared span lookup for the publish screen's grid; each position's span comes from
 * PublishActivity.getSpanSize with the same grid manager and position, so span changes belong
 * there.
 */
package com.calnotix.astraea.publish.view;

import android.support.v7.widget.GridLayoutManager;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class PublishSpanSizeLookup implements BaseQuickAdapter.SpanSizeLookup {
    private static final PublishSpanSizeLookup INSTANCE = new PublishSpanSizeLookup();

    private PublishSpanSizeLookup() {
    }

    public static BaseQuickAdapter.SpanSizeLookup getInstance() {
        return INSTANCE;
    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return PublishActivity.getSpanSize(gridLayoutManager, position);
    }

}
