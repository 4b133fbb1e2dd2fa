/*
 * Shared singleton error action that prints a Throwable's stack trace. submitPhotos passes it as
 * the error handler of the path-mapping chain.
 */
package com.calnotix.astraea.usercenter.presenter;

final class ThrowableLogger implements rx.functions.Action1 {
    private static final ThrowableLogger INSTANCE = new ThrowableLogger();

    private ThrowableLogger() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
