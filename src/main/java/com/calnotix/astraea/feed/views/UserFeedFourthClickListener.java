/*
 * Forwards each click, with its view, to UserFeedActivity.onPublishVideoClick; the activity is
 * bound once by the static create factory and nothing else is stored.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedFourthClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedFourthClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedFourthClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onPublishVideoClick(view);
    }
}
