/*
 * Implements the event tracker callbacks by sending fixed 4000-series ids through
 * EventLogger.logEventById with no parameters. Each id therefore reaches the analytics agent as a
 * plain event named by its decimal string.
 */
package com.calnotix.astraea.eventlog;

/**
 * Sends 4000-series ids. onFeedRefresh and onFeedLoadMore report nothing, and 4006 is never
 * sent: onAudioPlay sends 4005, onAudioStop sends 4007.
 */
public class SecondaryEvents implements EventTracker {
    @Override
    public void onFeedRefresh() {
    }

    @Override
    public void onFeedLoadMore() {
    }

    @Override
    public void onAvatarClick() {
        // No parameters are passed, so this goes through sendEvent as the bare event "4003".
        EventLogger.logEventById(4003);
    }

    @Override
    public void onLike() {
        EventLogger.logEventById(4004);
    }

    @Override
    public void onAudioPlay() {
        EventLogger.logEventById(4005);
    }

    @Override
    public void onAudioStop() {
        EventLogger.logEventById(4007);
    }

    @Override
    public void onFreeAtlasOpen() {
        EventLogger.logEventById(4008);
    }

    @Override
    public void onPaidAtlasOpen() {
        EventLogger.logEventById(4009);
    }

    @Override
    public void onLockedAtlasClick() {
        EventLogger.logEventById(4010);
    }
}
