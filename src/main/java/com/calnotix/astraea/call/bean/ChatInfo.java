/*
 * Holds one in-call chat item, EVENT or GIFT, with its channel and message; the three-argument
 * constructor stamps uid with the current time in milliseconds.
 */
package com.calnotix.astraea.call.bean;

/**
 * 聊天信息
 */

public class ChatInfo {

    public static final int EVENT = 1;
    public static final int GIFT = 2;

    public long uid;//id

    public int type;//类型
    public String channel;
    public String message;

    public ChatInfo() {

    }

    public ChatInfo(int type, String channel, String message) {
        this.uid = System.currentTimeMillis();
        this.type = type;
        this.channel = channel;
        this.message = message;
    }

}
