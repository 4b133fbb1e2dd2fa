/*
 * Click listener bound to one VersionInfo; each click passes that same info and the clicked view
 * to the activity's onUpdateCancel, so every version prompt needs its own listener.
 */
package com.calnotix.astraea;

import android.view.View;

import com.calnotix.astraea.model.entity.VersionInfo;

final class VersionClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final VersionInfo info;

    private VersionClickListener(MainActivity activity, VersionInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public static View.OnClickListener create(MainActivity activity, VersionInfo info) {
        return new VersionClickListener(activity, info);
    }

    @Override
    public void onClick(View view) {
        activity.onUpdateCancel(info, view);
    }
}
