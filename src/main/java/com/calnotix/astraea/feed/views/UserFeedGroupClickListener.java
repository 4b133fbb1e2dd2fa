/*
 * Forwards each click, with its view, to UserFeedActivity.onNoticeClick, the same target
 * UserFeedFirstClickListener uses; the activity is bound once by create.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedGroupClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedGroupClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedGroupClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onNoticeClick(view);
    }
}
