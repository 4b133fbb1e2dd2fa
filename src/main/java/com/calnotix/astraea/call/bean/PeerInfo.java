/*
 * Data holder for one party of a call: account and numeric ids, display name and avatar, role,
 * gender, free duration and call type.
 */
package com.calnotix.astraea.call.bean;

/**
 * 聊天双方信息
 */

public class PeerInfo {

    // 联系人身份
    public String userId;//账号
    public String userNo;//数字Id
    public String nickname;//昵称
    public String avatar;//头像

    public String secret;
    public int roleId;
    public long freeDuration;
    public int gender;

    public String callType;

    public PeerInfo() {
    }

    /**
     * Fills secret with an empty string and roleId and gender with 0; freeDuration and callType
     * keep their defaults of 0 and null.
     */
    public PeerInfo(String userId, String userNo, String nickname, String avatar) {
        this(userId, userNo, nickname, avatar, "", 0, 0);
    }

    public PeerInfo(String userId, String userNo, String nickname, String avatar, String secret, int roleId, int gender) {
        this.userId = userId;
        this.userNo = userNo;
        this.nickname = nickname;
        this.avatar = avatar;
        this.secret = secret;
        this.roleId = roleId;
        this.gender = gender;
    }

}
