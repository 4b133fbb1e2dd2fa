/*
 * Audio player error listener that hands each IOException reported by the player to the
 * FeedFragment's onPlayError, unchanged.
 */
package com.calnotix.astraea.feed.views;

import com.calnotix.astraea.common.widgets.audio.AudioPlayer.ErrorListener;

import java.io.IOException;

final class FeedErrorCallback implements ErrorListener {
    private final FeedFragment fragment;

    private FeedErrorCallback(FeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    public static ErrorListener create(FeedFragment feedFragment) {
        return new FeedErrorCallback(feedFragment);
    }

    @Override
    public void onError(IOException iOException) {
        // All handling of the failure is left to the fragment; nothing is caught or logged here.
        this.fragment.onPlayError(iOException);
    }
}
