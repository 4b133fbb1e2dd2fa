/*
 * Adds or clears the keep-screen-on flag on the given activity's window. Helpers hold no state of
 * their own, so any helper for the same activity affects the same flag.
 */
package com.calnotix.astraea.video;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps an activity's screen on while a call shows.
 */
public class ScreenHelper {
    private final Activity activity;

    private ScreenHelper(Activity activity) {
        this.activity = activity;
    }

    public static ScreenHelper get(Activity activity) {
        return new ScreenHelper(activity);
    }

    public void keepScreenOn(boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
