/*
 * Holds the user id, tokens, token lifetime and basic profile returned after a third-party login.
 */
package com.calnotix.astraea.social.bean;

/**
 * <p/>
 * Desc 第3方登录成功的数据
 */
public class SLoginInfo {
    public String openid;
    public String access_token;
    public String refresh_token;
    public long expires_in;
    public String nickname;
    public int gender;
    public String avatar;
}
