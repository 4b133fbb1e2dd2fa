/*
 * Feeds every touch event to a ScaleGestureDetector, which reports pinches through onScale. It
 * also tracks the centre of the fingers that are down and reports each ACTION_MOVE as a
 * translation with scale 1. Both paths report to the one Listener from setListener; with no
 * listener set, events are still consumed but nothing is reported. lastX and lastY carry the
 * previous centre from one event to the next.
 */
package com.calnotix.astraea.common.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Turns touches into transforms for PhotoView: pinches into scale factors around their focus,
 * drags (of one finger or the pinch's centre) into translations.
 */
public class TransformGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {

    public interface Listener {
        void onTransform(float scale, float focusX, float focusY, float dx, float dy);
    }

    private final ScaleGestureDetector scaleDetector;
    private Listener listener;
    private float lastX;
    private float lastY;

    private TransformGestureDetector(Context context) {
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public static TransformGestureDetector create(View view) {
        return new TransformGestureDetector(view.getContext());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The centre of the fingers that stay down; a lifting finger no longer counts.
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // Example: with fingers at x 100 and 200 the centre is 150. When the finger at 200 lifts,
        // the centre becomes 100 and is stored without a move being reported, so the next move is
        // measured from 100 and does not jump.
        float x = count == 0 ? lastX : sumX / count;
        float y = count == 0 ? lastY : sumY / count;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
            // A move reports only the shift since the last event. Pinch scaling arrives separately
            // through onScale, so a two-finger drag becomes a pan plus a scale.
            listener.onTransform(1f, x, y, x - lastX, y - lastY);
        }
        // This is stored on every action, ACTION_DOWN included, so the first move of a gesture is
        // measured from where it began.
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (listener != null) {
            // dx and dy are 0 here because the drag of the pinch's centre is already reported by
            // onTouchEvent.
            listener.onTransform(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), 0, 0);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to call onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
