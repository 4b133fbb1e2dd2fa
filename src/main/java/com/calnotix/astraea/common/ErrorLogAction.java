/*
 * Shared Rx error handler: casts the received object to Throwable and prints its stack trace,
 * reusing one stateless instance.
 */
package com.calnotix.astraea.common;

final class ErrorLogAction implements rx.functions.Action1 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static rx.functions.Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
