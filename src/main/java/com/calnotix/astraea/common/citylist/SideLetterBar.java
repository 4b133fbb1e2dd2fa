/*
 * Vertical index strip of 27 labels, "热门" followed by A to Z, each drawn in an equal slice of the
 * view's height. Touching or dragging turns the y coordinate into a label index. When the index
 * changes, the strip notifies OnLetterChangeListener, highlights the label and shows it in the
 * optional overlay TextView. Lifting the finger or a cancel clears the highlight and hides the
 * overlay.
 */
package com.calnotix.astraea.common.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnotix.astraea.R;

public class SideLetterBar extends View{

    private static final String[] LETTERS = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /**
     * -1 means no label is highlighted; it is reset to -1 on release.
     */
    private int selectedIndex = -1;

    private Paint paint = new Paint();

    private OnLetterChangeListener listener;

    private TextView overlay;

    private boolean touching = false;

    public SideLetterBar(Context context) {
        super(context);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideLetterBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 显示字母提示
     */
    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            canvas.drawColor(Color.TRANSPARENT);
        }

        int height = getHeight();
        int width = getWidth();
        // Integer division: a 540-pixel view gives 540 / 27 = 20 pixels per label, and any
        // remainder stays blank at the bottom.
        int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setTextSize(getResources().getDimension(R.dimen.side_letter_bar_letter_size));
            paint.setColor(getResources().getColor(R.color.gray));
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(R.color.mine_verified_hint));
            }
            // Each label is centred horizontally, with its baseline at the bottom of its slice;
            // with 20-pixel slices, label 0 sits at y = 20 and label 1 at y = 40.
            float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
            float y = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], x, y, paint);
            paint.reset();
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelected = selectedIndex;
        OnLetterChangeListener listener = this.listener;
        // For example, y = 270 on a 540-pixel view gives 270 / 540 * 27 = 13.5, truncated to 13,
        // which is "M". An index outside 0..26, as from a drag past the bottom edge, is ignored
        // below.
        int currentIndex = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.touching = true;
                // Acts only when the index changes and a listener is set; with no listener,
                // neither the highlight nor the overlay changes.
                if (oldSelected != currentIndex && listener != null) {
                    if (currentIndex >= 0 && currentIndex < LETTERS.length) {
                        listener.onLetterChanged(LETTERS[currentIndex]);
                        selectedIndex = currentIndex;

                        invalidate();
                        if (overlay != null) {
                            overlay.setVisibility(View.VISIBLE);
                            overlay.setText(LETTERS[currentIndex]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelected != currentIndex && listener != null) {
                    if (currentIndex >= 0 && currentIndex < LETTERS.length) {
                        listener.onLetterChanged(LETTERS[currentIndex]);
                        selectedIndex = currentIndex;

                        invalidate();
                        if (overlay != null) {
                            overlay.setVisibility(View.VISIBLE);
                            overlay.setText(LETTERS[currentIndex]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel clear the highlight and hide the overlay even when no
                // listener is set.
                this.touching = false;
                selectedIndex = -1;
                invalidate();
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                break;
        }

        // Returning true claims the whole gesture, so move and up events keep arriving here.
        return true;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    public interface OnLetterChangeListener {

        void onLetterChanged(String aLetter);
    }
}
