/*
 * Receives the city name chosen in the city list adapter and hands it unchanged to the activity's
 * returnCity; nothing here checks for null or empty names.
 */
package com.calnotix.astraea.usercenter.views;

import com.calnotix.astraea.common.citylist.CityListAdapter;

/**
 * 城市列表项目被点击时的响应事件
 *
 */
final class SelectCityPickListener implements CityListAdapter.OnCityClickListener {
    private final SelectCityActivity activity;

    private SelectCityPickListener(SelectCityActivity activity) {
        this.activity = activity;
    }

    public static CityListAdapter.OnCityClickListener create(SelectCityActivity activity) {
        return new SelectCityPickListener(activity);
    }

    @Override
    public void onCitySelected(String city) {
        activity.returnCity(city);
    }
}
