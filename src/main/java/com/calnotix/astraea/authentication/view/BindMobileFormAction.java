/*
 * Adapts BindMobileActivity.submitForm to an RxJava Action1 so a click stream can subscribe to it.
 * Each emitted item is cast to Void, a cast that only null items pass.
 */
package com.calnotix.astraea.authentication.view;

final class BindMobileFormAction implements rx.functions.Action1 {
    private final BindMobileActivity activity;

    private BindMobileFormAction(BindMobileActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 of(BindMobileActivity activity) {
        return new BindMobileFormAction(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity.submitForm((Void) obj);
    }
}
