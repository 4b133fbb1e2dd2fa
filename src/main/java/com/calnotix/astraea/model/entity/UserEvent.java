/*
 * Holds one recorded event with its parameter map, time, session and device ids, and a position
 * given as longitude and latitude.
 */
package com.calnotix.astraea.model.entity;

import java.util.Map;

public class UserEvent {

    public Map<String, Object> param;

    public String event;

    public long time;

    public String sessionId;

    public String androidId;

    public Position position;

    public static class Position {

        public double lon;

        public double lat;
    }
}
