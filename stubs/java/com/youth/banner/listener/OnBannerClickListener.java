package com.youth.banner.listener;

/**
 * Stand-in for youth banner 1.4's click listener. Positions are 1-based, as in 1.4.
 */
public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
