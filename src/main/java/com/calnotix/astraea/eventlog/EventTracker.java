package com.calnotix.astraea.eventlog;

/**
 * The feed's analytics callbacks; PrimaryEvents and SecondaryEvents map each one to an event id.
 */
public interface EventTracker {
    void onFeedRefresh();

    void onFeedLoadMore();

    void onAvatarClick();

    void onLike();

    void onAudioPlay();

    void onAudioStop();

    void onFreeAtlasOpen();

    void onPaidAtlasOpen();

    void onLockedAtlasClick();
}
