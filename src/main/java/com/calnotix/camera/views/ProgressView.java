package com.calnotix.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recorder's time bar: while running it fills from the left, reaching the full width at
 * maxTime ms. Each start begins a new take from zero; stop keeps the bar where it is.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint();
    private int maxTime = 30000;
    private long startTime;
    private long elapsed;
    private boolean running;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        elapsed = 0;
        running = true;
        invalidate();
    }

    public void stop() {
        if (running) {
            elapsed = SystemClock.uptimeMillis() - startTime;
            running = false;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long time = running ? SystemClock.uptimeMillis() - startTime : elapsed;
        float width = getWidth() * Math.min(1f, time / (float) maxTime);
        canvas.drawRect(0, 0, width, getHeight(), paint);
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
