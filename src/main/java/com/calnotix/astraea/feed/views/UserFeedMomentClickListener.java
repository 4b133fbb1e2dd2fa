/*
 * Click listener that binds one MomentInfo and its position at creation, so each click calls
 * UserFeedActivity.onDeleteMomentConfirm with that moment, that position and the clicked view.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

import com.calnotix.astraea.model.entity.MomentInfo;

final class UserFeedMomentClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;
    private final MomentInfo momentInfo;
    /**
     * Copied from create's argument i; it is not compared with any list here, so it stays whatever
     * index was given when the listener was built.
     */
    private final int position;

    private UserFeedMomentClickListener(UserFeedActivity userFeedActivity, MomentInfo momentInfo, int i) {
        this.userFeedActivity = userFeedActivity;
        this.momentInfo = momentInfo;
        this.position = i;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity, MomentInfo momentInfo, int i) {
        return new UserFeedMomentClickListener(userFeedActivity, momentInfo, i);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onDeleteMomentConfirm(this.momentInfo, this.position, view);
    }
}
