package com.calnotix.astraea.video;

import android.content.Context;

import com.teldalin.astraealib.util.Logger;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the engine's callbacks into Callback events for every registered handler. The callbacks
 * arrive on the engine's own thread and keep their names and arguments, except onError, which
 * arrives as onEngineEvent(9, err, description).
 */
public class EngineEventHandler {
    /** Extra event type of an engine error; its arguments are the code and a description. */
    public static final int EVENT_TYPE_ON_ERROR = 9;

    private final EngineState state;
    private final CopyOnWriteArrayList<Callback> handlers = new CopyOnWriteArrayList<>();

    final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.debug(EngineEventHandler.class, "onJoinChannelSuccess " + channel + " " + uid);
            state.userNo = uid;
            for (Callback handler : handlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (Callback handler : handlers) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (Callback handler : handlers) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onError(int err) {
            Logger.debug(EngineEventHandler.class, "onError " + err);
            // 1003: the camera failed to start.
            String description = err == 1003 ? "摄像头启动失败" : "RTC error";
            for (Callback handler : handlers) {
                handler.onEngineEvent(EVENT_TYPE_ON_ERROR, err, description);
            }
        }
    };

    public EngineEventHandler(Context context, EngineState state) {
        this.state = state;
    }

    public void addHandler(Callback handler) {
        handlers.addIfAbsent(handler);
    }

    public void removeHandler(Callback handler) {
        handlers.remove(handler);
    }
}
