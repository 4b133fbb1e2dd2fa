/*
 * Adapts a UserShowcaseFragment login callback to the AppLifecycleCallbacks ResultCallback,
 * casting the result to Boolean and passing it to handleLoginFinished.
 */
package com.calnotix.astraea.feed.views;

import com.calnotix.astraea.common.AppLifecycleCallbacks.ResultCallback;

final class ShowcaseBooleanCallback implements ResultCallback {
    private final UserShowcaseFragment.LoginCallback callback;

    private ShowcaseBooleanCallback(UserShowcaseFragment.LoginCallback loginCallback) {
        this.callback = loginCallback;
    }

    public static ResultCallback create(UserShowcaseFragment.LoginCallback loginCallback) {
        return new ShowcaseBooleanCallback(loginCallback);
    }

    @Override
    public void onResult(Object obj) {
        // Any non-Boolean result fails this cast with ClassCastException before the callback is
        // reached.
        this.callback.handleLoginFinished((Boolean) obj);
    }
}
