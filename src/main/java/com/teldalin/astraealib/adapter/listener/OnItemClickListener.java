/*
 * Turns SimpleClickListener's row-tap callback into an abstract method, so a subclass must handle
 * row taps; taps on registered child views reach the inherited empty onItemChildClick and are
 * dropped.
 */
package com.teldalin.astraealib.adapter.listener;

import android.view.View;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

/** Reports taps on data rows to {@link #onSimpleItemClick}. */
public abstract class OnItemClickListener extends SimpleClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position counts data items only, with headers left out, as SimpleClickListener computes
        // it.
        onSimpleItemClick(adapter, view, position);
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);
}
