/*
 * Applies the transforms that TransformGestureDetector reports to one Matrix that the view draws
 * with. Each onTransform scales around the gesture's focus within 1x to 4x, adds the drag, shifts
 * the result back into bounds and invalidates the view. setImageBounds and setViewBounds give the
 * rectangles that this correction works from; both start empty, and keepInBounds uses whatever was
 * last set. onTouch passes events to the detector and tells the parent whether it may intercept
 * them.
 */
package com.calnotix.astraea.common.widgets;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * PhotoView's zoom: a draw matrix scaled between 1x and 4x and panned by the gestures, kept so
 * that the image covers the view where it is larger than it and stays centred where it is smaller.
 */
public class PhotoViewAttacher implements TransformGestureDetector.Listener {
    private static final float MAX_SCALE = 4f;

    private final View view;
    private final TransformGestureDetector detector;
    private final Matrix matrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final RectF mapped = new RectF();
    private final float[] values = new float[9];

    public PhotoViewAttacher(View view, TransformGestureDetector detector) {
        this.view = view;
        this.detector = detector;
        detector.setListener(this);
    }

    public Matrix getDrawMatrix() {
        return matrix;
    }

    /**
     * While zoomed in, the parent (a pager) is kept from taking the drag.
     */
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            // The scale is read before this event is handled, and the flag is sent again on every
            // event.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        return detector.onTouchEvent(event);
    }

    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
    }

    public void setViewBounds(RectF bounds) {
        viewBounds.set(bounds);
    }

    @Override
    public void onTransform(float scale, float focusX, float focusY, float dx, float dy) {
        float current = getScale();
        // Example: at 3x a pinch factor of 2 gives min(4, 6) = 4, so the matrix is scaled by 4/3;
        // at 1x a factor of 0.5 gives 1, a ratio of 1 and no change.
        float target = Math.max(1f, Math.min(MAX_SCALE, current * scale));
        matrix.postScale(target / current, target / current, focusX, focusY);
        matrix.postTranslate(dx, dy);
        keepInBounds();
        view.invalidate();
    }

    private float getScale() {
        // Only the x scale is read; that is enough because every postScale here scales both axes
        // alike.
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void keepInBounds() {
        matrix.mapRect(mapped, imageBounds);
        matrix.postTranslate(correction(mapped.left, mapped.right, viewBounds.left, viewBounds.right),
                correction(mapped.top, mapped.bottom, viewBounds.top, viewBounds.bottom));
    }

    /**
     * Gives the shift for one axis. An image no larger than the view is centred: with view 0..100
     * and image 10..50, (0+100-10-50)/2 = 20 moves the image to 30..70. A larger image is pushed
     * so that no gap shows: image 20..220 gives -20, and an image that already covers the view
     * gets 0.
     */
    private static float correction(float start, float end, float viewStart, float viewEnd) {
        if (end - start <= viewEnd - viewStart) {
            return (viewStart + viewEnd - start - end) / 2;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        return end < viewEnd ? viewEnd - end : 0;
    }
}
