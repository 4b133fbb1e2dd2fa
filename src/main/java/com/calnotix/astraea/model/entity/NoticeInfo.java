/*
 * Plain data holder for one notice entry: its sender, text, cover, related comment and moment,
 * creation time, type codes and read flag. It has no behaviour of its own.
 */
package com.calnotix.astraea.model.entity;

public class NoticeInfo {

    /**
     * Code strings are kept as shared constants, so callers compare against one value rather than
     * retyping the literal.
     */
    public static final String LIVE_TYPE_CALL = "LNT002";
    public static final String LIVE_TYPE_NOT_ENOUGH_MONEY = "LNT001";
    public static final String NOTICE_TYPE_VIDEO_CHAT = "NT009";
    public static final String NOTICE_TYPE_COMMENT = "NT003";

    public String commentId;

    public String commentNoticeType;

    public long createTime;

    public String content;

    public String cover;

    public String momentId;

    public String senderAvatar;

    public String senderNickName;

    public String senderUserId;

    public int type;

    public String noticeType;

    public boolean isRead;

}
