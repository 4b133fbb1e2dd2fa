package com.calnotix.astraea.authentication.view;

/**
 * Stateless singleton. It casts the value to Throwable and prints its stack trace, nothing more.
 */
final class BindMobileFormErrorAction implements f.c.b_2 {
    private static final BindMobileFormErrorAction INSTANCE = new BindMobileFormErrorAction();

    private BindMobileFormErrorAction() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
