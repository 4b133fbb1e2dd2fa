/*
 * Plain data holder for an order's signing fields, all of them strings, the timestamp included.
 */
package com.calnotix.astraea.model.entity;

public class OrderInfo {

    public String noncestr;

    public String outTradeNo;

    public String partnerid;

    public String prepayid;

    public String sign;

    public String timestamp;
}
