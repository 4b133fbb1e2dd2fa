/*
 * Maps each Long tick from the countdown timer to RegisterActivity.remainingSeconds, which
 * subtracts the tick from countdownSeconds. With 60, tick 0 yields 60 and tick 60 yields 0.
 */
package com.calnotix.astraea.authentication.view;

final class RegisterCountdownMapper implements rx.functions.Func1 {
    private final RegisterActivity activity;

    private RegisterCountdownMapper(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    public static rx.functions.Func1 of(RegisterActivity registerActivity) {
        return new RegisterCountdownMapper(registerActivity);
    }

    @Override
    public Object call(Object obj) {
        return this.activity.remainingSeconds((Long) obj);
    }
}
