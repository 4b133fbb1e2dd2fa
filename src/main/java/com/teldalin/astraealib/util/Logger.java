package com.teldalin.astraealib.util;

import android.util.Log;

/**
 * Logs under a tag given as a String or as the calling Class (its simple name).
 */
public class Logger {

    private static final String TAG = "Astraea";

    /** Whether the app's tag logs at the level, a {@link Log} constant. */
    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    /** Verbose. */
    public static void log(Object tag, String message) {
        Log.v(tagOf(tag), message);
    }

    public static void debug(Object tag, String message) {
        Log.d(tagOf(tag), message);
    }

    public static void info(Object tag, String message) {
        Log.i(tagOf(tag), message);
    }

    private static String tagOf(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }
}
