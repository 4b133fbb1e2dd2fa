/*
 * Stateless singleton Rx error action that prints the received Throwable's stack trace; a
 * non-Throwable fails the cast.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class ErrorLogger implements Action1 {
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object t) {
        ((Throwable)t).printStackTrace();
    }

}
