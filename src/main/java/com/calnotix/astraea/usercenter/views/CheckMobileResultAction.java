/*
 * RxJava action that calls the activity's submitVerifyCode for each emitted item. The item is cast
 * to Void, and Void has no ordinary instances, so only null items pass the cast.
 */
package com.calnotix.astraea.usercenter.views;

/**
 * 表单提交
 *
 */
final class CheckMobileResultAction implements rx.functions.Action1 {
    private final CheckMobileActivity activity;

    private CheckMobileResultAction(CheckMobileActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(CheckMobileActivity activity) {
        return new CheckMobileResultAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.submitVerifyCode((Void) o);
    }
}
