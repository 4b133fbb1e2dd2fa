/*
 * Relays every update of a ValueAnimator to VideoChatActivity.updateUserInfoWidthSmooth, passing
 * the animator itself so the activity can read its current value; the private constructor leaves
 * create as the only way to build one.
 */
package com.calnotix.astraea.video;

import android.animation.ValueAnimator;

final class VideoChatAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final VideoChatActivity activity;

    private VideoChatAnimatorListener(VideoChatActivity activity){
        this.activity = activity;
    }

    public static ValueAnimator.AnimatorUpdateListener create(VideoChatActivity activity){
        return new VideoChatAnimatorListener(activity);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        activity.updateUserInfoWidthSmooth(valueAnimator);
    }
}
