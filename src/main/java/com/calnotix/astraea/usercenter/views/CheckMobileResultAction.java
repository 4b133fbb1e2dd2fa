package com.calnotix.astraea.usercenter.views;

/**
 * 表单提交
 *
 */
final class CheckMobileResultAction implements f.c.b_2 {
    private final CheckMobileActivity activity;

    private CheckMobileResultAction(CheckMobileActivity activity) {
        this.activity = activity;
    }

    public static f.c.b_2 create(CheckMobileActivity activity) {
        return new CheckMobileResultAction(activity);
    }

    @Override
    public void call(Object o) {
        // Only null passes the Void cast; any other value throws ClassCastException before
        // submitVerifyCode runs.
        activity.submitVerifyCode((Void) o);
    }
}
