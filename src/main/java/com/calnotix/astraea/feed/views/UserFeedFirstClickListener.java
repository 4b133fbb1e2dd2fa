/*
 * Forwards each click, with its view, to UserFeedActivity.onNoticeClick, the same target
 * UserFeedGroupClickListener uses; the activity is bound once by create.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedFirstClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedFirstClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedFirstClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onNoticeClick(view);
    }
}
