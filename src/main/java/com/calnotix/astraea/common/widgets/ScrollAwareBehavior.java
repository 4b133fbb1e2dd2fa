/*
 * A CoordinatorLayout behavior that slides its child ViewGroup off the bottom when content is
 * scrolled down, and slides it back when scrolled up. It accepts every vertical nested scroll.
 * Each scroll step reads dyConsumed: positive starts a hide animation that moves the child down by
 * its height plus bottom margin and then sets it GONE; negative makes it VISIBLE and animates it
 * back to zero. isHiding blocks a second hide while one is running.
 */
package com.calnotix.astraea.common.widgets;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareBehavior extends CoordinatorLayout.Behavior {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True only between the start and the end or cancel of a hide animation.
     */
    private boolean isHiding = false;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // The child must be a ViewGroup; any other view type fails this cast.
        return shouldStartNestedScroll(coordinatorLayout, (ViewGroup) child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, (ViewGroup) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * This two-argument constructor lets CoordinatorLayout create the behavior when it is named in
     * a layout attribute.
     */
    public ScrollAwareBehavior(Context context, AttributeSet attrs) {
    }

    public boolean shouldStartNestedScroll(CoordinatorLayout coordinatorLayout, ViewGroup child, View directTargetChild, View target, int nestedScrollAxes) {
        // 2 is ViewCompat.SCROLL_AXIS_VERTICAL, so every vertical nested scroll is accepted.
        return (nestedScrollAxes == 2) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, ViewGroup child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Positive dyConsumed means the content moved toward its end. The child hides only if it
        // is visible and not already hiding.
        if ((dyConsumed > 0) && (!this.isHiding) && (child.getVisibility() == View.VISIBLE)) {
            hide(child);
        } else if ((dyConsumed < 0) && (child.getVisibility() != View.VISIBLE)) {
            show(child);
        }
    }

    private void hide(final ViewGroup view) {
        // Moving by height plus bottom margin clears the screen edge fully. A 56 px view with a 16
        // px margin moves 72 px.
        ViewCompat.animate(view).translationY(view.getHeight() + getBottomMargin(view)).
                setInterpolator(INTERPOLATOR).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                ScrollAwareBehavior.this.isHiding = true;
            }

            @Override
            public void onAnimationCancel(View view) {
                ScrollAwareBehavior.this.isHiding = false;
            }

            @Override
            public void onAnimationEnd(View view) {
                ScrollAwareBehavior.this.isHiding = false;
                // GONE is set only when the animation finishes, so a cancelled hide leaves the
                // child visible.
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    private void show(final ViewGroup view) {
        // Visibility is restored before the animation so the slide-in can be seen. A null listener
        // removes the hide listener, so finishing the show does not set GONE.
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).translationY(0.0F).
                setInterpolator(INTERPOLATOR).withLayer().setListener(null).start();
    }

    private int getBottomMargin(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        // Layout params without margins count as a zero bottom margin.
        return 0;
    }
}
