package com.calnotix.astraea.eventlog;

/**
 * Maps each callback to a fixed event id. The ids do not follow method order (event1 sends 1004,
 * event2 sends 1002), so keep the mapping when editing.
 */
public class PrimaryEvents implements EventTracker {
    @Override
    public void event1() {
        EventLogger.logEventById(1004);
    }

    @Override
    public void event2() {
        EventLogger.logEventById(1002);
    }

    @Override
    public void event3() {
        EventLogger.logEventById(1003);
    }

    @Override
    public void event4() {
        EventLogger.logEventById(1005);
    }

    @Override
    public void event5() {
        EventLogger.logEventById(1006);
    }

    @Override
    public void event6() {
        EventLogger.logEventById(1008);
    }

    @Override
    public void event7() {
        EventLogger.logEventById(1009);
    }

    @Override
    public void event8() {
        EventLogger.logEventById(1010);
    }

    @Override
    public void event9() {
        EventLogger.logEventById(1011);
    }
}
