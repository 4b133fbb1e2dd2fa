/*
 * Plain holder for a cash-out request; account_type sits beside the ALIPAY and BANK_CARD codes 0
 * and 1.
 */
package com.calnotix.astraea.model.entity;

public class CashBean {

    public static final int ALIPAY = 0;
    public static final int BANK_CARD = 1;

    public String account_address;
    public String account_id;
    public String account_name;
    public int account_type;
    public long amount;
    public String content;
}
