/*
 * RxJava action that forwards each emission to the activity's onSubmitClicked; the cast to Void
 * means only null emissions get through without a ClassCastException.
 */
package com.calnotix.astraea.usercenter.views;

final class CheckMobileSuccessAction implements rx.functions.Action1 {
    private final CheckMobileActivity activity;

    private CheckMobileSuccessAction(CheckMobileActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(CheckMobileActivity activity) {
        return new CheckMobileSuccessAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.onSubmitClicked((Void) o);
    }
}
