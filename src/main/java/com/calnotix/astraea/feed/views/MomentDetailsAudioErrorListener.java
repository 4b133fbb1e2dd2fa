/*
 * Adapts AudioPlayer's error callback to MomentDetailsActivity, sending each IOException the
 * player reports unchanged to showPlayError.
 */
package com.calnotix.astraea.feed.views;

import java.io.IOException;

import com.calnotix.astraea.common.widgets.audio.AudioPlayer;

final class MomentDetailsAudioErrorListener implements AudioPlayer.ErrorListener {
    /**
     * Set once by create, so every error reported through one listener reaches the same activity.
     */
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsAudioErrorListener(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static AudioPlayer.ErrorListener create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsAudioErrorListener(momentDetailsActivity);
    }

    @Override
    public void onError(IOException iOException) {
        // No handling or logging happens here; what the failure means to the user is decided by
        // showPlayError.
        this.momentDetailsActivity.showPlayError(iOException);
    }
}
