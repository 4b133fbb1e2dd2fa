/*
 * Forwards the end of AudioRecordButton playback to onPlaybackCompleted, which notifies the play
 * listener, releases the player, clears the flag and shows click-to-play text.
 */
package com.calnotix.astraea.common.widgets.audio;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final AudioRecordButton button;

    private PlaybackCompletionListener(AudioRecordButton button) {
        this.button = button;
    }

    public static MediaPlayer.OnCompletionListener create(AudioRecordButton button) {
        return new PlaybackCompletionListener(button);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        button.onPlaybackCompleted(mp);
    }
}
