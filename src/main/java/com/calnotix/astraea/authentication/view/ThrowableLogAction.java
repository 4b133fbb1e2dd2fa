package com.calnotix.astraea.authentication.view;

/**
 * Error handler for the mEtMobile subscription in RegisterActivity. It only prints the stack
 * trace.
 */
final class ThrowableLogAction implements f.c.b_2 {
    private static final ThrowableLogAction INSTANCE = new ThrowableLogAction();

    private ThrowableLogAction() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
