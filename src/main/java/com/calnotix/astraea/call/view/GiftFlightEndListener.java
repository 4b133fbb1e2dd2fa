/*
 * Finishes one gift's flight: when the flight animator ends, it removes the flying copy from the
 * chat container and passes the gift to addGiftToHistory, which refreshes the tip totals and
 * received-gift counts.
 */
package com.calnotix.astraea.call.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.calnotix.astraea.model.entity.GiftInfo;

class GiftFlightEndListener extends AnimatorListenerAdapter {
    GiftFlightEndListener( GiftImageListener outer, ViewGroup group, GiftInfo giftInfo ) {
        super();
        this.outer = outer;
        this.group = group;
        this.info = giftInfo;
    }

    private final GiftImageListener outer;
    private final ViewGroup group;
    private final GiftInfo info;

    @Override
    public void onAnimationEnd( Animator animation) {
        outer.fragment.mChatContainer.removeView(group);
        outer.fragment.addGiftToHistory(info);
    }
}
