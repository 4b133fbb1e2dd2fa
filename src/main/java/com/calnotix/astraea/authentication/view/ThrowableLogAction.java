/*
 * Error callback for the mobile-number text stream in RegisterActivity. It prints the stack trace
 * and holds no state, so one instance is shared.
 */
package com.calnotix.astraea.authentication.view;

final class ThrowableLogAction implements rx.functions.Action1 {
    private static final ThrowableLogAction INSTANCE = new ThrowableLogAction();

    private ThrowableLogAction() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
