package com.calnotix.astraea.common.event;

/**
 * Posted on the bus by the call screen's fragments: the call was accepted, or it is over.
 */
public enum CallEvent {
    ACCEPT_CALL, FINISH
}
