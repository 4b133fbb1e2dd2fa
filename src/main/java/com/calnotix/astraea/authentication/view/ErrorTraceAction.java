package com.calnotix.astraea.authentication.view;

/**
 * Error handler for the iv_ok subscription in RegisterActivity. It only prints the stack trace.
 */
final class ErrorTraceAction implements f.c.b_2 {
    private static final ErrorTraceAction INSTANCE = new ErrorTraceAction();

    private ErrorTraceAction() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
