/*
 * Holds one invited user's balance row; MyInviteActivity passes the last row's target_time back as
 * the cursor for the next page.
 */
package com.calnotix.astraea.model.entity;

/**
 * <p/>
 * Desc 每个邀请用户的余额信息
 */
public class InviteBalanceInfo {
    public String user_id;
    public String nickname;
    public String avatar;
    public int role_id;
    public int gender;
    public long recharge_sharing;
    public long reward_sharing;
    public long target_time;
    public long create_time;
}
