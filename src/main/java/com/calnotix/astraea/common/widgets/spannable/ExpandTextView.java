package com.calnotix.astraea.common.widgets.spannable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A moment's text: long texts show their first lines until tapped, a second tap folds them again.
 */
public class ExpandTextView extends TextView {
    private static final int COLLAPSED_LINES = 6;

    private boolean expanded;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(v -> {
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        });
    }
}
