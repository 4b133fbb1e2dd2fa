package com.calnotix.astraea;

import rx.functions.Action1;

final class SplashIntegerAction implements Action1 {
    private final SplashActivity activity;

    private SplashIntegerAction(SplashActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SplashActivity activity) {
        return new SplashIntegerAction(activity);
    }

    @Override
    public void call(Object obj) {
        // The cast throws ClassCastException if the stream emits anything other than an Integer.
        activity.onIntegerResult((Integer) obj);
    }
}
