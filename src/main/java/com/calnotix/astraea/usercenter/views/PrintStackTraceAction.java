package com.calnotix.astraea.usercenter.views;

final class PrintStackTraceAction implements f.c.b_2 {
    private static final PrintStackTraceAction INSTANCE = new PrintStackTraceAction();

    private PrintStackTraceAction() {
    }

    public static f.c.b_2 getInstance() {
        return INSTANCE;
    }

    /**
     * Throws ClassCastException for a non-Throwable argument and NullPointerException for null.
     */
    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
