/*
 * Passes clicks on the city list's items to the activity's onResultItemClick with all four
 * arguments unchanged: the adapter view, the clicked row view, its position and its row id, so the
 * activity can look up the chosen entry.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表中的城市被点击的响应事件
 *
 */
final class SelectCityItemClickListener implements AdapterView.OnItemClickListener {
    private final SelectCityActivity activity;

    private SelectCityItemClickListener(SelectCityActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(SelectCityActivity activity) {
        return new SelectCityItemClickListener(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.onResultItemClick(adapterView, view, i, l);
    }
}
