/*
 * Forwards MediaPlayer completion to AudioPlayer.onPlaybackCompleted, which clears the playing
 * flag and rewinds the view animation; playUrl registers a new instance for each clip it loads.
 */
package com.calnotix.astraea.common.widgets.audio;

import android.media.MediaPlayer;

final class AudioPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private final AudioPlayer audioPlayer;

    private AudioPlayerCompletionListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public static MediaPlayer.OnCompletionListener create(AudioPlayer audioPlayer) {
        return new AudioPlayerCompletionListener(audioPlayer);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        audioPlayer.onPlaybackCompleted(mp);
    }
}
