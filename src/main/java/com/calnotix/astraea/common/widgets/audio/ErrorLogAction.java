package com.calnotix.astraea.common.widgets.audio;

/**
 * Stateless shared handler that only prints the error.
 */
final class ErrorLogAction implements f.c.b_2 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {

    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object t) {
        ((Throwable) t).printStackTrace();
    }
}
