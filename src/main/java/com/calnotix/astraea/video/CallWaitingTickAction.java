/*
 * Forwards each Long emitted by an Rx timer to CallWaitingActivity.onCountdownTick; any other
 * element type fails the cast.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class CallWaitingTickAction implements Action1 {
    private final CallWaitingActivity activity;

    private CallWaitingTickAction(CallWaitingActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(CallWaitingActivity activity) {
        return new CallWaitingTickAction(activity);
    }

    @Override
    public void call(Object tick) {
        activity.onCountdownTick((Long) tick);
    }
}
