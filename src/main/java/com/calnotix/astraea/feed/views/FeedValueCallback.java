/*
 * Adapts a FeedFragment login callback to UserManager's ResultCallback, handing the result to
 * handleLoginResult after casting it to Boolean.
 */
package com.calnotix.astraea.feed.views;

import com.calnotix.astraea.common.UserManager.ResultCallback;

final class FeedValueCallback implements ResultCallback {
    private final FeedFragment.LoginCallback callback;

    private FeedValueCallback(FeedFragment.LoginCallback loginCallback) {
        this.callback = loginCallback;
    }

    public static ResultCallback create(FeedFragment.LoginCallback loginCallback) {
        return new FeedValueCallback(loginCallback);
    }

    @Override
    public void onResult(Object obj) {
        // A result of any other type throws ClassCastException here, before the callback is
        // reached.
        this.callback.handleLoginResult((Boolean) obj);
    }
}
