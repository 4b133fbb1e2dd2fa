/*
 * Forwards each click, with its view, to UserFeedActivity.onFollowClick; the activity is bound
 * once by the static create factory and nothing else is stored.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedTopClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedTopClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedTopClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onFollowClick(view);
    }
}
