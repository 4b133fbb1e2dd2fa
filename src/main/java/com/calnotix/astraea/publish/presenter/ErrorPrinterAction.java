/*
 * Shared error callback for Rx subscriptions that prints the stack trace of any throwable it
 * receives; getInstance returns the same single instance every time.
 */
package com.calnotix.astraea.publish.presenter;

import rx.functions.Action1;

final class ErrorPrinterAction implements Action1<Throwable> {

    private static final ErrorPrinterAction INSTANCE = new ErrorPrinterAction();

    private ErrorPrinterAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
    }

}
