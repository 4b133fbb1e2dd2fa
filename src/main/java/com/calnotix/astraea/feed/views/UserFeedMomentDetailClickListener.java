/*
 * Click listener that binds one MomentInfo at creation; each click calls
 * UserFeedActivity.onBuyMomentClick with that moment and the clicked view.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

import com.calnotix.astraea.model.entity.MomentInfo;

final class UserFeedMomentDetailClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;
    /**
     * Fixed per instance, so each moment's view needs its own listener for clicks to report the
     * right moment.
     */
    private final MomentInfo momentInfo;

    private UserFeedMomentDetailClickListener(UserFeedActivity userFeedActivity, MomentInfo momentInfo) {
        this.userFeedActivity = userFeedActivity;
        this.momentInfo = momentInfo;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity, MomentInfo momentInfo) {
        return new UserFeedMomentDetailClickListener(userFeedActivity, momentInfo);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onBuyMomentClick(this.momentInfo, view);
    }
}
