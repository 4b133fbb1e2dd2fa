package com.calnotix.astraea.video;

import rx.functions.Action1;

/**
 * Error action for the billing interval. It prints the stack trace, and the argument must be a
 * Throwable.
 */
final class ThrowableLogger implements Action1 {
    private static final ThrowableLogger INSTANCE = new ThrowableLogger();

    private ThrowableLogger() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object t) {
        ((Throwable)t).printStackTrace();
    }

}
