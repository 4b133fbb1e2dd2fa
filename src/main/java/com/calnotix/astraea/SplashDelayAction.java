/*
 * RxJava callback that passes each emitted value, cast to Integer, to the splash activity's
 * onSplashDelayEnd.
 */
package com.calnotix.astraea;

import rx.functions.Action1;

final class SplashDelayAction implements Action1 {
    private final SplashActivity activity;

    private SplashDelayAction(SplashActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SplashActivity activity) {
        return new SplashDelayAction(activity);
    }

    @Override
    public void call(Object obj) {
        // An emitted value that is not an Integer fails the cast.
        activity.onSplashDelayEnd((Integer) obj);
    }
}
