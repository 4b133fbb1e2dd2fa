/*
 * Adapts a one-second Rx timer to CallPresenter: each emitted Long is passed to onBillingTick with
 * the value fixed at creation.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class BillingTickAction implements Action1 {
    private final CallPresenter owner;
    private final long billingStart;

    private BillingTickAction(CallPresenter owner, long billingStart) {
        this.owner = owner;
        this.billingStart = billingStart;
    }

    public static Action1 create(CallPresenter owner, long billingStart) {
        return new BillingTickAction(owner, billingStart);
    }

    @Override
    public void call(Object tick) {
        // The cast assumes Long ticks, as Observable.interval emits; startBilling supplies the
        // session price as billingStart.
        owner.onBillingTick(billingStart, (Long) tick);
    }
}
