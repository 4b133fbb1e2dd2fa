package com.teldalin.astraealib.util;

import android.view.animation.Animation;

public class AnimUtils {

    /** An AnimationListener that does nothing; override the calls you need. */
    public static class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
