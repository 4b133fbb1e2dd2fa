/*
 * Feeds each text change from an RxJava stream to BindMobileActivity.updateCodeColor after casting
 * the item to CharSequence; any other item type throws ClassCastException at the cast.
 */
package com.calnotix.astraea.authentication.view;

final class BindMobileTextAction implements rx.functions.Action1 {
    private final BindMobileActivity activity;

    private BindMobileTextAction(BindMobileActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 of(BindMobileActivity activity) {
        return new BindMobileTextAction(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity.updateCodeColor((CharSequence) obj);
    }
}
