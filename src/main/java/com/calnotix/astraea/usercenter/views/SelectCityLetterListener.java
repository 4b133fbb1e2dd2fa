/*
 * Listens on the side letter bar and, whenever the reported letter changes, asks the activity to
 * scroll the city list to that letter by calling scrollToLetter with the letter string unchanged.
 */
package com.calnotix.astraea.usercenter.views;

import com.calnotix.astraea.common.citylist.SideLetterBar;

/**
 * 字母索引被点击的事件监听器
 *
 */
final class SelectCityLetterListener implements SideLetterBar.OnLetterChangeListener {
    private final SelectCityActivity activity;

    private SelectCityLetterListener(SelectCityActivity activity) {
        this.activity = activity;
    }

    public static SideLetterBar.OnLetterChangeListener create(SelectCityActivity activity) {
        return new SelectCityLetterListener(activity);
    }

    @Override
    public void onLetterChanged(String letter) {
        activity.scrollToLetter(letter);
    }
}
