/*
 * Wraps RegisterActivity.onSubmitClick as an RxJava Action1 for the toolbar button's throttled
 * click stream, casting each Void click item before the form is submitted.
 */
package com.calnotix.astraea.authentication.view;

final class RegisterSubmitAction implements rx.functions.Action1 {
    private final RegisterActivity activity;

    private RegisterSubmitAction(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    public static rx.functions.Action1 of(RegisterActivity registerActivity) {
        return new RegisterSubmitAction(registerActivity);
    }

    @Override
    public void call(Object obj) {
        this.activity.onSubmitClick((Void) obj);
    }
}
