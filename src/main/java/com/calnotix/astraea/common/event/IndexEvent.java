/*
 * Holds one mutable integer index, given when the event is built.
 */
package com.calnotix.astraea.common.event;

public class IndexEvent {

    public int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
