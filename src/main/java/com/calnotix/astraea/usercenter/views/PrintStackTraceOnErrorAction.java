/*
 * Stateless RxJava error callback with one shared instance; each call prints the given Throwable's
 * stack trace to standard error.
 */
package com.calnotix.astraea.usercenter.views;

final class PrintStackTraceOnErrorAction implements rx.functions.Action1 {
    private static final PrintStackTraceOnErrorAction INSTANCE = new PrintStackTraceOnErrorAction();

    private PrintStackTraceOnErrorAction() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    /**
     * A null argument passes the cast but throws NullPointerException on the print.
     */
    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
