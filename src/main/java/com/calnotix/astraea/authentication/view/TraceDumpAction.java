/*
 * Error callback for the toolbar submit click stream in RegisterActivity that prints the
 * Throwable's stack trace; getInstance always returns the single static instance.
 */
package com.calnotix.astraea.authentication.view;

final class TraceDumpAction implements rx.functions.Action1 {
    private static final TraceDumpAction INSTANCE = new TraceDumpAction();

    private TraceDumpAction() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
