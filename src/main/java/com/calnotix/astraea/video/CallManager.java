/*
 * Keeps one lazily created holder for the current call; release drops the call, after which
 * getCallInfo returns null.
 */
package com.calnotix.astraea.video;

/**
 * Holds the call that CallingActivity and its fragments show.
 */
public class CallManager {
    private static CallManager instance;
    private CallInfo callInfo;

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public void release() {
        callInfo = null;
    }
}
