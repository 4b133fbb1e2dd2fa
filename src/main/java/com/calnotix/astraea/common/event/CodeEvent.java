/*
 * Holds one mutable integer code, given when the event is built.
 */
package com.calnotix.astraea.common.event;

public class CodeEvent {

    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }

}
