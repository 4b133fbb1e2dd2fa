/*
 * Holds a start and an end; the one-argument constructor leaves end at the int default of zero.
 */
package com.calnotix.astraea.common.event;

public class RangeEvent {

    public int start;
    public int end;

    public RangeEvent(int start) {
        this.start = start;
    }

    public RangeEvent(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
