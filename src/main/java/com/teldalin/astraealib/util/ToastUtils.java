/*
 * Shows a toast from text or from a string resource, and does nothing when there is no context.
 */
package com.teldalin.astraealib.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). A null context shows nothing. */
    public static void show(Context context, CharSequence text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void show(Context context, @StringRes int resId, int duration) {
        if (context != null) {
            // The check comes before getText, which needs the context; the text overload then
            // shows the resolved text.
            show(context, context.getText(resId), duration);
        }
    }
}
