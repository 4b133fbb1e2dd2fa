/*
 * Holds the three user lists that make up the main feed response.
 */
package com.calnotix.astraea.model.entity;

import java.util.List;

public class MainFeedBean {

    public List<UserInfo> hot_avatar_users;
    public List<UserInfo> hot_banner_users;
    public List<UserInfo> user_snap_dtos;
}
