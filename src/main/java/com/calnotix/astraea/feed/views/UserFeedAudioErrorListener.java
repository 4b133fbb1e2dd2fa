/*
 * Adapts AudioPlayer's error callback to UserFeedActivity, sending each reported IOException
 * unchanged to showPlayFailure.
 */
package com.calnotix.astraea.feed.views;

import java.io.IOException;

import com.calnotix.astraea.common.widgets.audio.AudioPlayer;

final class UserFeedAudioErrorListener implements AudioPlayer.ErrorListener {
    private final UserFeedActivity userFeedActivity;

    private UserFeedAudioErrorListener(UserFeedActivity userFeedActivity) {
        this.userFeedActivity = userFeedActivity;
    }

    public static AudioPlayer.ErrorListener create(UserFeedActivity userFeedActivity) {
        return new UserFeedAudioErrorListener(userFeedActivity);
    }

    @Override
    public void onError(IOException iOException) {
        // No handling or logging happens in this class; the activity decides what the failure
        // means for the screen.
        this.userFeedActivity.showPlayFailure(iOException);
    }
}
