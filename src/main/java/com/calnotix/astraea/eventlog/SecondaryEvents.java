package com.calnotix.astraea.eventlog;

/**
 * Sends 4000-series ids. event1 and event2 report nothing, and 4006 is never sent: event5 sends
 * 4005, event6 sends 4007.
 */
public class SecondaryEvents implements EventTracker {
    @Override
    public void event1() {
    }

    @Override
    public void event2() {
    }

    @Override
    public void event3() {
        EventLogger.logEventById(4003);
    }

    @Override
    public void event4() {
        EventLogger.logEventById(4004);
    }

    @Override
    public void event5() {
        EventLogger.logEventById(4005);
    }

    @Override
    public void event6() {
        EventLogger.logEventById(4007);
    }

    @Override
    public void event7() {
        EventLogger.logEventById(4008);
    }

    @Override
    public void event8() {
        EventLogger.logEventById(4009);
    }

    @Override
    public void event9() {
        EventLogger.logEventById(4010);
    }
}
