/*
 * Stateless RxJava error action shared as one eagerly built instance; it prints each received
 * Throwable's stack trace to standard error.
 */
package com.calnotix.astraea.usercenter.views;

final class PrintStackTraceAction implements rx.functions.Action1 {
    private static final PrintStackTraceAction INSTANCE = new PrintStackTraceAction();

    private PrintStackTraceAction() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    /**
     * Any other argument type throws ClassCastException.
     */
    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
