/*
 * Four event callbacks: channel joined, generic engine event, remote user offline, and first
 * remote video frame decoded.
 */
package com.calnotix.astraea.video;

public interface Callback {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onEngineEvent(int type, Object... args);
    void onUserOffline(int uid, int reason);
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
}
