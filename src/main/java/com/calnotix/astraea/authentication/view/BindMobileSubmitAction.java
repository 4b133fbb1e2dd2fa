/*
 * Adapts BindMobileActivity.onSubmitClick to an RxJava Action1 so it can subscribe to a click
 * stream, casting each item to Void before passing it on.
 */
package com.calnotix.astraea.authentication.view;

final class BindMobileSubmitAction implements rx.functions.Action1 {
    private final BindMobileActivity activity;

    private BindMobileSubmitAction(BindMobileActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 of(BindMobileActivity activity) {
        return new BindMobileSubmitAction(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity.onSubmitClick((Void) obj);
    }
}
