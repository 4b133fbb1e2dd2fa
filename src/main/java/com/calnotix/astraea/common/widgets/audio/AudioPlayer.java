/*
 * Plays short audio clips given by relative path, animating the tapped view's background while
 * sound plays and toggling play and stop when the same clip is tapped again. play decides what a
 * tap means, playUrl loads the clip from a local cached file or streams it from the network, and
 * AudioPlayerCompletionListener calls back into onPlaybackCompleted when the clip ends. One
 * MediaPlayer is reused across clips; release frees it and the next playUrl builds a new one.
 */
package com.calnotix.astraea.common.widgets.audio;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.Logger;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.common.StoragePaths;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;
    private ErrorListener errorListener;
    /**
     * Last clip passed to playUrl; play compares the tapped URL with it to choose between toggling
     * and switching clips, and it stays set after a stop so a later tap on the same clip restarts
     * it.
     */
    private String currentUrl;
    /**
     * Set true as soon as playback is requested, even before an async network prepare finishes;
     * cleared by stop, completion, release or a load failure.
     */
    private boolean playing;
    private AnimationDrawable animation;

    public AudioPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private void playUrl(String audioUrl) {
        currentUrl = audioUrl;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        // reset returns the player to the idle state, which setDataSource requires after a
        // previous clip or a stop.
        mediaPlayer.reset();

        try {
            // audioUrl is appended with no separator, both here and after baseUrl.
            File file = new File(StoragePaths.APP_DIR + audioUrl);
            if(file.exists() && file.length() > 0) {
                Logger.log("AudioPlayer", "play from cache");
                mediaPlayer.setDataSource(file.getAbsolutePath());

                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                Logger.log("AudioPlayer", "play from network");
                mediaPlayer.setDataSource(AstraeaApplication.getAppContext(), Uri.parse(ImageLoader.baseUrl + audioUrl));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Network sources are prepared without blocking; PreparedStarter starts playback
                // once preparation completes.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(PreparedStarter.getInstance());
            }

            mediaPlayer.setOnCompletionListener(AudioPlayerCompletionListener.create(this));
            playing = true;

        } catch (IOException e) {
            e.printStackTrace();
            playing = false;

            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
    }

    @SuppressWarnings("unused")
    void onPlaybackCompleted(MediaPlayer mp) {
        playing = false;
        if (animation != null && animation.isRunning()) {
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    /**
     * Stops without resetting; playUrl resets before loading again, so a stopped player can be
     * reused.
     */
    private void stopPlayer() {
        playing = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }

    /**
     * The view's background is cast to AnimationDrawable without a check. Example: tapping clip A
     * then clip B stops A, animates B's view and plays B; tapping B again while it plays rewinds
     * the animation and stops it; tapping B a third time plays it from the start.
     */
    public void play(String url, View view) {
        if (animation != null && animation.isRunning()) {
            animation.stop();
            animation.selectDrawable(0);
        }
        animation = (AnimationDrawable) view.getBackground();

        if (!TextUtils.equals(url, currentUrl)) {
            stopPlayer();

            animation.start();

            playUrl(url);
        } else {
            if (playing) {
                animation.selectDrawable(0);

                stopPlayer();
            } else {
                animation.start();

                playUrl(url);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public interface ErrorListener {

        void onError(IOException e);
    }
}
