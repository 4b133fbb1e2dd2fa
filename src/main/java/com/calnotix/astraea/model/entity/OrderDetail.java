/*
 * Plain data holder for one order record. Field names use underscores, and the amounts and both
 * times are held as long values.
 */
package com.calnotix.astraea.model.entity;

public class OrderDetail {

    public String trade_no;

    public String trade_title;

    public String product_id;

    public int pay_style;

    public String in_account_id;

    public String pay_account_id;

    public long total_fee;

    public long fee_reward;

    public String pay_account_name;

    public long publish_time;

    public long target_time;

    public String style_desc;
}
