/*
 * Describes one payment: who pays whom, for which moment, how much, through which channel
 * (pay_type) and for what purpose (pay_style). The constants give the allowed values, and the two
 * annotations let lint check ints wherever those annotations are applied.
 */
package com.calnotix.astraea.model.entity;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PayInfo {

    public static final int STYLE_MOMENT = 1;//视频约会或者动态付费
    public static final int STYLE_TIPS = 2;//打赏
    public static final int STYLE_CASH = 3;//提现
    public static final int STYLE_VIDEO_GIFT = 4;//视频礼物
    public static final int STYLE_VIDEO_NORMAL = 5;//视频花钱
    public static final int STYLE_RECHARGE = 6;//充值
    public static final int STYLE_VIRCHARGE = 7;//虚拟币充值
    public static final int STYLE_VIRACTIVE = 8;//虚拟币激活，包月等特权

    public static final int STYLE_REWARD = 99;//发红包
    public static final int STYLE_REFUND = 98;//动态约会红包抵现退款

    public static final int TYPE_WX = 1;
    public static final int TYPE_ALI = 2;
    public static final int TYPE_BEAN = 3;//钱包兑换咪豆或其他

    /**
     * With source retention the annotation is dropped at compile time, so it only lets lint flag
     * values outside this list; nothing is checked at run time.
     */
    @IntDef({TYPE_ALI,TYPE_WX,TYPE_BEAN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayType {}

    /**
     * STYLE_REWARD (99) and STYLE_REFUND (98) sit apart from the 1 to 8 run, so a range test on a
     * style would miss them.
     */
    @IntDef({STYLE_MOMENT,STYLE_TIPS,STYLE_CASH,STYLE_VIDEO_GIFT,STYLE_VIDEO_NORMAL,
            STYLE_RECHARGE,STYLE_VIRCHARGE,STYLE_VIRACTIVE,STYLE_REWARD,STYLE_REFUND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayStyle {}

    public int pay_type;

    public int pay_style;

    public long total_fee;

    public String content;

    public String user_id;

    public String des_user_id;

    public String moment_id;

}
