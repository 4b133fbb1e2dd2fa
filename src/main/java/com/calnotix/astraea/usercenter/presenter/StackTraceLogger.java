package com.calnotix.astraea.usercenter.presenter;

/**
 * Holds no state, so one shared instance is reused. It only prints the received Throwable's stack
 * trace.
 */
final class StackTraceLogger implements f.c.b_2 {
    private static final StackTraceLogger INSTANCE = new StackTraceLogger();

    private StackTraceLogger() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object error) {
        ((Throwable) error).printStackTrace();
    }
}
