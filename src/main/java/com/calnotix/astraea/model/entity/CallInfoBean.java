/*
 * Plain holder for a call's channel name, channel keys and both user IDs.
 */
package com.calnotix.astraea.model.entity;

public class CallInfoBean {

    public String channelName;
    public String channelKey;
    public String targetChannelKey;
    public String userId;
    public String targetUserId;
}
