/*
 * Shared RxJava error callback that prints each received Throwable's stack trace; one instance
 * serves every subscriber.
 */
package com.calnotix.astraea;

import rx.functions.Action1;

final class ErrorPrintAction implements Action1 {

    private static final ErrorPrintAction INSTANCE = new ErrorPrintAction();

    private ErrorPrintAction(){}

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object errObj) {
        // Anything other than a Throwable fails this cast.
        Throwable e = (Throwable) errObj;
        e.printStackTrace();
    }

}
