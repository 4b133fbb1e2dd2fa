package com.calnotix.astraea.usercenter.presenter;

/**
 * Holds no state, so one shared instance is reused. It only prints the received Throwable's stack
 * trace.
 */
final class ThrowableLogger implements f.c.b_2 {
    private static final ThrowableLogger INSTANCE = new ThrowableLogger();

    private ThrowableLogger() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
