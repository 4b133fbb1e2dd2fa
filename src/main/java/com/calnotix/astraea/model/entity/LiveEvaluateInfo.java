/*
 * Carries one order evaluation: its text, the star level as a string, the evaluating user and two
 * timestamps.
 */
package com.calnotix.astraea.model.entity;

/**
 * <p/>
 * Desc 订单评价
 */
public class LiveEvaluateInfo {
    public String content;
    public UserInfo user_info;
    public String evaluate_id;
    public String star_level;
    public long target_time;
    public long create_time;
}
