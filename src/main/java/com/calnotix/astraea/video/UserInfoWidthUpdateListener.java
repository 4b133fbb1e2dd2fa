/*
 * An animator update listener that passes each frame's ValueAnimator to updateUserInfoWidth on the
 * activity it captured.
 */
package com.calnotix.astraea.video;

import android.animation.ValueAnimator;

final class UserInfoWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final VideoChatActivity activity;

    private UserInfoWidthUpdateListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    public static ValueAnimator.AnimatorUpdateListener create(VideoChatActivity activity) {
        return new UserInfoWidthUpdateListener(activity);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // This runs on every animation frame, so the width update repeats for the animator's full
        // duration.
        activity.updateUserInfoWidth(animation);

    }
}
