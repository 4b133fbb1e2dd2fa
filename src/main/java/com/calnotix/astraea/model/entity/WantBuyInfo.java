/*
 * Plain data holder for a user's want-to-buy status and its confirmed and waiting counts.
 */
package com.calnotix.astraea.model.entity;

public class WantBuyInfo {

    public String user_id;
    public int status;//求购状态
    public int confirm_count;
    public int wait_count;
}
