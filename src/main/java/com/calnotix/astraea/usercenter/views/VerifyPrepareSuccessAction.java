/*
 * RxJava action that triggers the fragment's onVerifyClick for each emission. The value is cast to
 * Void, so only null emissions pass without a ClassCastException.
 */
package com.calnotix.astraea.usercenter.views;

/**
 * 申请认证
 *
 */
final class VerifyPrepareSuccessAction implements rx.functions.Action1 {
    private final VerifyPrepareFragment fragment;

    private VerifyPrepareSuccessAction(VerifyPrepareFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(VerifyPrepareFragment fragment) {
        return new VerifyPrepareSuccessAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onVerifyClick((Void) o);
    }
}
