package com.calnotix.astraea.feed.views;

import android.view.View;

import com.calnotix.astraea.model.entity.UserInfo;

/**
 * Keeps the UserInfo given at creation, so every click on this view reports that same user to
 * mainFragment.onCallFeeConfirm.
 */
final class FeedUserClickListener implements View.OnClickListener {
    private final MainFragment mainFragment;
    private final UserInfo userInfo;

    private FeedUserClickListener(MainFragment mainFragment, UserInfo userInfo) {
        this.mainFragment = mainFragment;
        this.userInfo = userInfo;
    }

    public static View.OnClickListener create(MainFragment mainFragment, UserInfo userInfo) {
        return new FeedUserClickListener(mainFragment, userInfo);
    }

    @Override
    public void onClick(View view) {
        this.mainFragment.onCallFeeConfirm(this.userInfo, view);
    }
}
