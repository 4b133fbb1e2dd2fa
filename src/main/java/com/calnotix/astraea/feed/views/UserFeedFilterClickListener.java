/*
 * Forwards each click, with its view, to UserFeedActivity.onPublishNormalPhotoClick; the activity
 * is bound once by the static create factory and nothing else is stored.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedFilterClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedFilterClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedFilterClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onPublishNormalPhotoClick(view);
    }
}
