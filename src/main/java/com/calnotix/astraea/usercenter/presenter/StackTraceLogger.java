/*
 * Shared singleton error action that prints the stack trace of the Throwable it receives. Any
 * other argument fails the cast.
 */
package com.calnotix.astraea.usercenter.presenter;

final class StackTraceLogger implements rx.functions.Action1 {
    private static final StackTraceLogger INSTANCE = new StackTraceLogger();

    private StackTraceLogger() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object error) {
        ((Throwable) error).printStackTrace();
    }
}
