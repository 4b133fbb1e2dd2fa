package com.calnotix.astraea.authentication.view;

/**
 * Stateless singleton. It casts the value to Throwable and prints its stack trace, nothing more.
 */
final class BindMobileSubmitErrorAction implements f.c.b_2 {
    private static final BindMobileSubmitErrorAction INSTANCE = new BindMobileSubmitErrorAction();

    private BindMobileSubmitErrorAction() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
