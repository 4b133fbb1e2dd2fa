package com.calnotix.astraea.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills comment_id from either "comment_id" or "id". If a payload has both, the one read last
 * wins.
 */
public class CommentInfo {

    /**
     * comment_id : 评论id
     * moment_id : 动态id
     * user_id : 用户id
     * des_user_id : 评论目标对象用户ID（评论谁）
     * des_nickname : 目标用户的昵称
     * nickname : 用户昵称
     * avatar : string,用户头像
     * content : 评论内容
     * create_time : 时间戳
     */

    @SerializedName(value = "comment_id", alternate = {"id"})
    public String comment_id;
    public String moment_id;
    public String user_id;
    public String des_user_id;
    public String des_nickname;
    public String nickname;
    public int gender;
    public int identified;
    public int role_id;
    public String avatar;
    public String content;
    public long target_time;
    public long create_time;
}
