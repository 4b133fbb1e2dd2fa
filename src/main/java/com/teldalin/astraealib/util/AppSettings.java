package com.teldalin.astraealib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in SharedPreferences: the server environment, the debug and super-user switches and
 * the last location.
 */
public class AppSettings {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** Index of the server environment (domain) in use; 0 until one is saved. */
    public static int getDomainIndex(Context context) {
        return prefs(context).getInt("domain_index", 0);
    }

    public static void setDomainIndex(Context context, int index) {
        prefs(context).edit().putInt("domain_index", index).apply();
    }

    public static void saveDomainState(Context context, int state) {
        prefs(context).edit().putInt("domain_state", state).apply();
    }

    /** A super user (unlocked by key in the debug screen) may take down moments and delete any comment. */
    public static boolean isSuperUser(Context context) {
        return prefs(context).getBoolean("super_user", false);
    }

    public static void setSuperUser(Context context, boolean superUser) {
        prefs(context).edit().putBoolean("super_user", superUser).apply();
    }

    public static boolean isDebugEnabled(Context context) {
        return prefs(context).getBoolean("debug_enabled", false);
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("debug_enabled", enabled).apply();
    }

    public static void saveLatitude(Context context, double latitude) {
        prefs(context).edit().putString("latitude", String.valueOf(latitude)).apply();
    }

    public static void saveLongitude(Context context, double longitude) {
        prefs(context).edit().putString("longitude", String.valueOf(longitude)).apply();
    }
}
