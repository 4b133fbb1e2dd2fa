/*
 * Relays AppBarLayout offset changes to UserFeedActivity.updateHeaderAlpha with the layout and
 * offset unchanged.
 */
package com.calnotix.astraea.feed.views;

import android.support.design.widget.AppBarLayout;

final class UserFeedOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedOffsetChangedListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static AppBarLayout.OnOffsetChangedListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedOffsetChangedListener(userFeedActivity);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Per AppBarLayout, i is the vertical offset in pixels: 0 when fully expanded and negative
        // as the bar collapses, down to minus its total scroll range.
        this.userFeedActivity.updateHeaderAlpha(appBarLayout, i);
    }
}
