/*
 * Holds the total sharing fee and the per-invitee balance rows returned for the invite list.
 */
package com.calnotix.astraea.model.entity;

import java.util.List;

/**
 * <p/>
 * Desc 邀请总余额信息及每个邀请用户的余额
 */
public class InviteBalance {
    public long sharing_fee;
    public List<InviteBalanceInfo> invite_sharing_infos;
}
