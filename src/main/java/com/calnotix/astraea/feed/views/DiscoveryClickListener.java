/*
 * Forwards each click to the DiscoveryFragment bound by the static create factory, calling its
 * onPublishButtonClick with the clicked view; the constructor is private, so create is the only
 * way to build one.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class DiscoveryClickListener implements View.OnClickListener {
    private final DiscoveryFragment discoveryFragment;

    private DiscoveryClickListener(DiscoveryFragment discoveryFragment) {
        this.discoveryFragment = discoveryFragment;
    }

    public static View.OnClickListener create(DiscoveryFragment discoveryFragment) {
        return new DiscoveryClickListener(discoveryFragment);
    }

    @Override
    public void onClick(View view) {
        this.discoveryFragment.onPublishButtonClick(view);
    }
}
