/*
 * Wraps RegisterActivity.submitForm as an RxJava Action1 for the confirm-icon click stream. Every
 * click that passes the throttle in onCreate submits the form with the current field contents.
 */
package com.calnotix.astraea.authentication.view;

final class RegisterFormAction implements rx.functions.Action1 {
    private final RegisterActivity activity;

    private RegisterFormAction(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    public static rx.functions.Action1 of(RegisterActivity registerActivity) {
        return new RegisterFormAction(registerActivity);
    }

    @Override
    public void call(Object obj) {
        this.activity.submitForm((Void) obj);
    }
}
