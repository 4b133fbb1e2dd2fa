/*
 * Reads and writes string values in the "pref_social" SharedPreferences file: getPref returns null
 * for a missing key, and putPref saves with apply, which writes to disk asynchronously.
 */
package com.teldalin.athena.social.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsUtil {
    public static String getPref(final Context context, final String s) {
        return context.getSharedPreferences("pref_social", 0).getString(s, null);
    }
    
    public static void putPref(final Context context, final String key, final String value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("pref_social", 0);
        final SharedPreferences.Editor putString = sharedPreferences.edit().putString(key, value);
        putString.apply();
    }
}
