/*
 * Adapts a UserShowcaseFragment login callback to UserManager's ResultCallback, forwarding the
 * result to handleLoginResult as a Boolean.
 */
package com.calnotix.astraea.feed.views;

import com.calnotix.astraea.common.UserManager.ResultCallback;

final class ShowcaseValueCallback implements ResultCallback {
    private final UserShowcaseFragment.LoginCallback callback;

    private ShowcaseValueCallback(UserShowcaseFragment.LoginCallback loginCallback) {
        this.callback = loginCallback;
    }

    public static ResultCallback create(UserShowcaseFragment.LoginCallback loginCallback) {
        return new ShowcaseValueCallback(loginCallback);
    }

    @Override
    public void onResult(Object obj) {
        // The cast throws ClassCastException if the result is some other type, so the callback is
        // never reached then.
        this.callback.handleLoginResult((Boolean) obj);
    }
}
