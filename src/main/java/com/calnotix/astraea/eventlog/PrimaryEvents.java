package com.calnotix.astraea.eventlog;

/**
 * Maps each callback to a fixed event id. The ids do not follow the interface's order
 * (onFeedRefresh sends 1004, onFeedLoadMore sends 1002), so keep the mapping when editing.
 */
public class PrimaryEvents implements EventTracker {
    @Override
    public void onFeedRefresh() {
        EventLogger.logEventById(1004);
    }

    @Override
    public void onFeedLoadMore() {
        EventLogger.logEventById(1002);
    }

    @Override
    public void onAvatarClick() {
        EventLogger.logEventById(1003);
    }

    @Override
    public void onLike() {
        EventLogger.logEventById(1005);
    }

    @Override
    public void onAudioPlay() {
        EventLogger.logEventById(1006);
    }

    @Override
    public void onAudioStop() {
        EventLogger.logEventById(1008);
    }

    @Override
    public void onFreeAtlasOpen() {
        EventLogger.logEventById(1009);
    }

    @Override
    public void onPaidAtlasOpen() {
        EventLogger.logEventById(1010);
    }

    @Override
    public void onLockedAtlasClick() {
        EventLogger.logEventById(1011);
    }
}
