package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's RtcEngineEx: the kind of engine RtcEngine.create makes.
 */
public class RtcEngineEx extends RtcEngine {
    RtcEngineEx(IRtcEngineEventHandler handler) {
        super(handler);
    }
}
