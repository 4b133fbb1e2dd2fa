/*
 * Stateless RxJava failure callback reused through one static instance; it writes each Throwable's
 * stack trace to standard error.
 */
package com.calnotix.astraea.usercenter.views;

final class PrintStackTraceOnFailureAction implements rx.functions.Action1 {
    private static final PrintStackTraceOnFailureAction INSTANCE = new PrintStackTraceOnFailureAction();

    private PrintStackTraceOnFailureAction() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    /**
     * The argument must be a Throwable, or the cast throws ClassCastException.
     */
    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
