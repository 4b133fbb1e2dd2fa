/*
 * Animates one gift after its image has loaded. The inflated group first pops in with an
 * overshooting scale. It then flies along a curve from the template position recorded by
 * ChatFragment to the call fee view for sent gifts or the tip view for received ones, shrinking as
 * it goes. GiftFlightEndListener removes the group and updates the history when the flight ends.
 */
package com.calnotix.astraea.call.view;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.calnotix.astraea.common.oss.BezierUtil;
import com.calnotix.astraea.model.entity.GiftInfo;

class GiftImageListener extends com.facebook.drawee.controller.BaseControllerListener {
    GiftImageListener ( ChatFragment fragment, ViewGroup group, GiftInfo gift) {
        super();
        this.fragment = fragment;
        this.group = group;
        this.gift = gift;
    }

    final ChatFragment fragment;
    final ViewGroup group;
    final GiftInfo gift;

    @Override
    public void onFinalImageSet(String key, Object o, Animatable animatable) {
        // The pop-in takes 1200 ms with overshoot tension 4, and the flight starts only after it
        // ends.
        group.animate()
                .setDuration(1200)
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new OvershootInterpolator(4))
                .withStartAction(() -> showGroup( group ))
                .withEndAction(() -> startFlyAnimation( gift, group ))
                .start();
    }

    static void showGroup( ViewGroup group) {
        group.setVisibility(View.VISIBLE);
    }

    // 礼物沿曲线飞向付费或奖励视图
    private void startFlyAnimation(GiftInfo gift, ViewGroup group) {
        // The control point takes the start's x and the target's y, which bends the path toward
        // the target's row.
        PointF controlPoint = new PointF(fragment.giftAnimX, gift.isSender ? fragment.callFeeY : fragment.tipPayY);
        PointF startPoint = new PointF( fragment. giftAnimX, fragment.giftAnimY);
        PointF targetPoint = new PointF( gift.isSender ? fragment.callFeeX : fragment.tipPayX, gift.isSender ? fragment.callFeeY : fragment.tipPayY);

        ValueAnimator animator = ValueAnimator.ofObject( new BezierUtil.BezierEvaluator(controlPoint), startPoint, targetPoint);
        animator.setDuration(700);
        animator.addListener(new GiftFlightEndListener(this, group, gift));
        animator.addUpdateListener(animation -> updateFlyPosition( group, animation));
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    private static void updateFlyPosition( ViewGroup group, ValueAnimator animation) {
        PointF animateValue = (PointF) animation.getAnimatedValue();
        group.setX((int) animateValue.x);
        group.setY((int) animateValue.y);
        // The scale is 1 minus the animated fraction, so at a fraction of 0.25 the group is at 75
        // % and it vanishes as it lands.
        group.setScaleY(1 - animation.getAnimatedFraction());
        group.setScaleX(1 - animation.getAnimatedFraction());
        group.invalidate();
    }
}
