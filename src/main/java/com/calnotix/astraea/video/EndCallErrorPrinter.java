/*
 * A stateless RxJava error action that prints the stack trace of the Throwable it receives,
 * reusing one shared instance.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class EndCallErrorPrinter implements Action1 {
    private static final EndCallErrorPrinter instance = new EndCallErrorPrinter();

    private EndCallErrorPrinter() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object error) {

        ((Throwable) error).printStackTrace();

    }
}
