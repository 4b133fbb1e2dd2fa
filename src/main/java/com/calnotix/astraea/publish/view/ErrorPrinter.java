/*
 * Shared stateless RxJava action that prints the received Throwable's stack trace; any other item
 * fails the cast.
 */
package com.calnotix.astraea.publish.view;

import rx.functions.Action1;

final class ErrorPrinter implements Action1 {
    private static final ErrorPrinter INSTANCE = new ErrorPrinter();

    private ErrorPrinter() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object object) {
        ((Throwable) object).printStackTrace();
    }

}
