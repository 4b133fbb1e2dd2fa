/*
 * Builds a SpannableString in which the first occurrence of one fixed character is drawn as the
 * bean drawable, scaled to a square of height by height.
 */
package com.calnotix.astraea.common.oss;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.calnotix.astraea.R;

public class BeanSpanBuilder {

    @NonNull
    public static SpannableString buildBeanSpan(Resources res, String text, int height){
        SpannableString ss = new SpannableString(text);
        Drawable drawable = res.getDrawable(R.drawable.bean);
        drawable.setBounds(0, 0, height, height);
        // The text must contain that character: otherwise indexOf returns -1 and setSpan rejects
        // the negative start.
        int start = text.indexOf("豆");
        ImageSpan span = new ImageSpan(drawable);
        ss.setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
