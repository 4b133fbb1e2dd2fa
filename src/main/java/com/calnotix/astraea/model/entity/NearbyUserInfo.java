/*
 * Describes one user in a nearby list, with distance and last activity time as plain values.
 */
package com.calnotix.astraea.model.entity;

public class NearbyUserInfo {
    public String user_id;
    public String user_no;
    public String avatar;
    public String nickname;
    public int gender;
    public int role_id;
    public double distance;
    public long latest_time;
}
