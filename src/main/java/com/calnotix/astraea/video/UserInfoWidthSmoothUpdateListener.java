/*
 * An animator update listener that passes each frame's ValueAnimator to updateUserInfoWidthSmooth,
 * which can read the current animated value from it.
 */
package com.calnotix.astraea.video;

import android.animation.ValueAnimator;

final class UserInfoWidthSmoothUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final VideoChatActivity activity;

    private UserInfoWidthSmoothUpdateListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    public static ValueAnimator.AnimatorUpdateListener create(VideoChatActivity activity) {
        return new UserInfoWidthSmoothUpdateListener(activity);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // This runs once per animation frame, so updateUserInfoWidthSmooth is called repeatedly
        // until the animator ends.
        activity.updateUserInfoWidthSmooth(animation);

    }
}
