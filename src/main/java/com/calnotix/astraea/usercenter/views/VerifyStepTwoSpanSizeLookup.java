/*
 * Stateless span size lookup shared as one singleton. For each adapter position it returns the
 * column span that VerifyStepTwoFragment's static getSpanSize computes from the grid layout
 * manager and the position.
 */
package com.calnotix.astraea.usercenter.views;

import android.support.v7.widget.GridLayoutManager;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

final class VerifyStepTwoSpanSizeLookup implements BaseQuickAdapter.SpanSizeLookup {
    private static final VerifyStepTwoSpanSizeLookup INSTANCE = new VerifyStepTwoSpanSizeLookup();

    private VerifyStepTwoSpanSizeLookup() {
    }

    public static BaseQuickAdapter.SpanSizeLookup getInstance() {
        return INSTANCE;
    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
        return VerifyStepTwoFragment.getSpanSize(gridLayoutManager, i);
    }
}
