/*
 * Plain data holder for a login made through a partner account: tokens, partner and open ids,
 * profile details and an expiry time held as a long.
 */
package com.calnotix.astraea.model.entity;

public class PartnerLoginInfo {

    public String accessToken;

    public String openId;

    public String nickName;

    public String sex;

    public long expireTime;

    public String partnerTypeId;

    public String partnerUId;

    public String portrait;

    public String refreshToken;

    public String sessionKey;

}
