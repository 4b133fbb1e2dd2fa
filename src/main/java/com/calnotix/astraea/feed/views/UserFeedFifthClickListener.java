/*
 * Forwards each click, with its view, to UserFeedActivity.onPublishRedPacketClick; the activity is
 * bound once by the static create factory and nothing else is stored.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class UserFeedFifthClickListener implements View.OnClickListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedFifthClickListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static View.OnClickListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedFifthClickListener(userFeedActivity);
    }

    @Override
    public void onClick(View view) {
        this.userFeedActivity.onPublishRedPacketClick(view);
    }
}
