/*
 * Adapts a FeedFragment login callback to the AppLifecycleCallbacks ResultCallback interface,
 * unwrapping the untyped result and passing it to handleLoginFinished.
 */
package com.calnotix.astraea.feed.views;

import com.calnotix.astraea.common.AppLifecycleCallbacks.ResultCallback;

final class FeedBooleanCallback implements ResultCallback {
    private final FeedFragment.LoginCallback callback;

    private FeedBooleanCallback(FeedFragment.LoginCallback loginCallback) {
        this.callback = loginCallback;
    }

    public static ResultCallback create(FeedFragment.LoginCallback loginCallback) {
        return new FeedBooleanCallback(loginCallback);
    }

    @Override
    public void onResult(Object obj) {
        // The result must be a Boolean; a result of any other type fails this cast with a
        // ClassCastException before the callback is reached.
        this.callback.handleLoginFinished((Boolean) obj);
    }
}
