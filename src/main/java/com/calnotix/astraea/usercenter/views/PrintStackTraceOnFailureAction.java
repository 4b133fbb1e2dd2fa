package com.calnotix.astraea.usercenter.views;

final class PrintStackTraceOnFailureAction implements f.c.b_2 {
    private static final PrintStackTraceOnFailureAction INSTANCE = new PrintStackTraceOnFailureAction();

    private PrintStackTraceOnFailureAction() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    /**
     * Null input throws NullPointerException and any non-Throwable throws ClassCastException;
     * nothing is rethrown.
     */
    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
