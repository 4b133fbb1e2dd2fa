/*
 * RxJava error callback that prints the received Throwable's stack trace. The private constructor
 * and static INSTANCE mean every getInstance caller shares one stateless object.
 */
package com.calnotix.astraea.authentication.view;

final class BindMobileFormErrorAction implements rx.functions.Action1 {
    private static final BindMobileFormErrorAction INSTANCE = new BindMobileFormErrorAction();

    private BindMobileFormErrorAction() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
