/*
 * Wraps BindMobileActivity.remainingSeconds as an RxJava Func1. It casts each incoming item to
 * Long and returns whatever that method returns, so a non-Long item throws ClassCastException.
 */
package com.calnotix.astraea.authentication.view;

final class BindMobileCountdownMapper implements rx.functions.Func1 {
    private final BindMobileActivity activity;

    private BindMobileCountdownMapper(BindMobileActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Func1 of(BindMobileActivity activity) {
        return new BindMobileCountdownMapper(activity);
    }

    @Override
    public Object call(Object obj) {
        return this.activity.remainingSeconds((Long) obj);
    }
}
