/*
 * Plain holder for an order check: user, moment, price, pay style and trade number. Each setter
 * stores its value and returns this, so calls can be chained, e.g. new
 * CheckOrderInfo().setUser_id(id).setPrice(100) in one expression.
 */
package com.calnotix.astraea.model.entity;

public class CheckOrderInfo {

    /**
     * user_id : 用户ID
     * moment_id : 动态ID
     * price : 发起支付的金额
     * pay_style : 支付方式
     * out_trade_no : 附加信息
     */

    public String user_id;
    public String moment_id;
    public long price;
    public int pay_style;
    public String out_trade_no;

    public CheckOrderInfo setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public CheckOrderInfo setMoment_id(String moment_id) {
        this.moment_id = moment_id;
        return this;
    }

    public CheckOrderInfo setPrice(long price) {
        this.price = price;
        return this;
    }

    public CheckOrderInfo setPay_style(int pay_style) {
        this.pay_style = pay_style;
        return this;
    }

    public CheckOrderInfo setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
        return this;
    }
}
