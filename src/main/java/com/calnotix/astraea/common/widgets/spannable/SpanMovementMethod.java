/*
 * Maps the tap's point to a text offset and fires the first ClickableSpan at that offset on
 * ACTION_UP, consuming both DOWN and UP over a span. Every other case returns false without using
 * LinkMovementMethod's own handling.
 */
package com.calnotix.astraea.common.widgets.spannable;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Clicks the span under a tap; a tap beside the spans is left to the text view and its parents,
 * so a list row still sees it.
 */
public class SpanMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Converts the tap into layout coordinates: padding is removed and scroll is added.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        // Points past either end of a line or below the last line count as a miss, because
        // getOffsetForHorizontal would otherwise snap them to the nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line) || y > layout.getLineBottom(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            spans[0].onClick(widget);
        }
        return true;
    }
}
