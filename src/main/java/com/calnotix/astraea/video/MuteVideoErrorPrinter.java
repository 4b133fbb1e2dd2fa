/*
 * A stateless RxJava error action that prints the stack trace of the received Throwable, reusing
 * one shared instance.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class MuteVideoErrorPrinter implements Action1 {
    private static final MuteVideoErrorPrinter instance = new MuteVideoErrorPrinter();

    private MuteVideoErrorPrinter() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object error) {

        ((Throwable) error).printStackTrace();

    }
}
