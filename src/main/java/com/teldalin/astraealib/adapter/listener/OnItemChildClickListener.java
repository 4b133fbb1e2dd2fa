package com.teldalin.astraealib.adapter.listener;

import android.view.View;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;

/** Reports taps on the row views given to addOnClickListener to {@link #onSimpleItemChildClick}. */
public abstract class OnItemChildClickListener extends SimpleClickListener {

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildClick(adapter, view, position);
    }

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
