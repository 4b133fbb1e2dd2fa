/*
 * Shared RxJava error callback that casts whatever it receives to Throwable and prints its stack
 * trace; one static instance is handed out for reuse.
 */
package com.calnotix.astraea.pay;

import rx.functions.Action1;

final class ErrorPrintAction implements Action1 {

    private static final ErrorPrintAction INSTANCE = new ErrorPrintAction();
    private ErrorPrintAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object t) {
        ((Throwable) t).printStackTrace();
    }
}
