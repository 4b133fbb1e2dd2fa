/*
 * Shared, stateless error callback for the volume polling subscription; it casts its argument to
 * Throwable and prints the stack trace.
 */
package com.calnotix.astraea.common.widgets.audio;

final class ErrorLogAction implements rx.functions.Action1 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {

    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object t) {
        ((Throwable) t).printStackTrace();
    }
}
