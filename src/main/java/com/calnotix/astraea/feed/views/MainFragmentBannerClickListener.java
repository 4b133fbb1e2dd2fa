package com.calnotix.astraea.feed.views;

import com.youth.banner.listener.OnBannerClickListener;

/**
 * The banner index from OnBannerClick goes to handleBannerClick unchanged. No range check is
 * made on it here.
 */
final class MainFragmentBannerClickListener implements OnBannerClickListener {
    private final MainFragment mainFragment;

    private MainFragmentBannerClickListener(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    public static OnBannerClickListener create(MainFragment mainFragment) {
        return new MainFragmentBannerClickListener(mainFragment);
    }

    @Override
    public void OnBannerClick(int i) {
        this.mainFragment.handleBannerClick(i);
    }
}
