/*
 * Adapts a SocialLogin callback to LoginPresenter: it remembers which platform index was launched
 * and forwards each result, together with that index, to onPlatformResult.
 */
package com.calnotix.astraea.authentication.presenter;

import com.teldalin.athena.social.SocialCallback;

final class PlatformAuthCallback implements SocialCallback {
    private final LoginPresenter presenter;
    private final int platform;

    private PlatformAuthCallback(LoginPresenter presenter, int platform) {
        this.presenter = presenter;
        this.platform = platform;
    }

    public static SocialCallback create(LoginPresenter presenter, int platform) {
        return new PlatformAuthCallback(presenter, platform);
    }

    @Override
    public void onResult(Object data, int code) {
        presenter.onPlatformResult(platform, data, code);
    }
}
