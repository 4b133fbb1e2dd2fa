/*
 * An animator update listener that passes each animation frame, along with the VideoChatActivity$7
 * instance it captured, to VideoChatActivity$7.access$5100.
 */
package com.calnotix.astraea.video;

import android.animation.ValueAnimator;

final class GiftAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final VideoChatActivity$7 activity;

    private GiftAnimUpdateListener(VideoChatActivity$7 activity) {
        this.activity = activity;
    }

    public static ValueAnimator.AnimatorUpdateListener create(VideoChatActivity$7 activity) {
        return new GiftAnimUpdateListener(activity);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // ValueAnimator calls this once per frame, so the work done here runs on every frame for
        // the whole animation.
        VideoChatActivity$7.access$5100(activity, animation);

    }
}
