/*
 * Mutable holder of channel name, user number and video profile shared with the RTC worker thread.
 */
package com.calnotix.astraea.video;

public class EngineState {
    public String channelName;
    public int userNo;
    public int videoProfile;

    EngineState() {
    }

    public void clearChannel() {
        this.channelName = null;
    }
}
