package com.calnotix.astraea.eventlog;

/**
 * The feed's analytics callbacks; PrimaryEvents and SecondaryEvents map each one to an event id.
 */
public interface EventTracker {
    void event1();

    void event2();

    void event3();

    void event4();

    void event5();

    void event6();

    void event7();

    void event8();

    void event9();
}
