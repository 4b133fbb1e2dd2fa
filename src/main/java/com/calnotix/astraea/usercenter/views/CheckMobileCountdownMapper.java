/*
 * RxJava mapping function for the SMS code countdown: each emitted Long goes to the activity's
 * countdownRemaining, and its result becomes the mapped value.
 */
package com.calnotix.astraea.usercenter.views;

/**
 * 短信验证码倒计时生成函数映射
 *
 */
final class CheckMobileCountdownMapper implements rx.functions.Func1 {
    private final CheckMobileActivity activity;

    private CheckMobileCountdownMapper(CheckMobileActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Func1 create(CheckMobileActivity activity) {
        return new CheckMobileCountdownMapper(activity);
    }

    @Override
    public Object call(Object o) {
        // The input must be a Long; any other type throws ClassCastException inside the stream.
        return activity.countdownRemaining((Long) o);
    }
}
