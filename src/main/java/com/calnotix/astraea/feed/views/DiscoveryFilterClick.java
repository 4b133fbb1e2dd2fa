/*
 * Click listener that forwards each view click to the given DiscoveryFragment's
 * onPublishButtonClick, passing the clicked view through unchanged.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;
import android.view.View.OnClickListener;

final class DiscoveryFilterClick implements OnClickListener {
    private final DiscoveryFragment fragment;

    private DiscoveryFilterClick(DiscoveryFragment discoveryFragment) {
        this.fragment = discoveryFragment;
    }

    /**
     * Static factory, and the only way to get an instance, since the constructor is private.
     */
    public static OnClickListener create(DiscoveryFragment discoveryFragment) {
        return new DiscoveryFilterClick(discoveryFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onPublishButtonClick(view);
    }
}
