/*
 * Passes each debounced mobile-number text change to RegisterActivity.updateCodeColor, cast to
 * CharSequence; the activity then colours the code hint black at exactly 11 characters.
 */
package com.calnotix.astraea.authentication.view;

final class RegisterTextAction implements rx.functions.Action1 {
    private final RegisterActivity activity;

    private RegisterTextAction(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    public static rx.functions.Action1 of(RegisterActivity registerActivity) {
        return new RegisterTextAction(registerActivity);
    }

    @Override
    public void call(Object obj) {
        this.activity.updateCodeColor((CharSequence) obj);
    }
}
