/*
 * A stateless singleton Action1 that casts its argument to a Subscription and cancels it through
 * RxUtil.unsubscribe, which skips null or already-cancelled entries.
 */
package com.calnotix.astraea.common;

import com.calnotix.astraea.common.oss.RxUtil;

import rx.Subscription;
import rx.functions.Action1;

final class UnsubscribeAction implements Action1 {

    private static final UnsubscribeAction instance = new UnsubscribeAction();

    private UnsubscribeAction() {}

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object subscription) {
        RxUtil.unsubscribe((Subscription) subscription);
    }

}
