package com.teldalin.astraealib.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in account kept in SharedPreferences: user and guest ids, IM tokens, the user list version. */
public class PermissionUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /** The saved current user id, or defaultId when none is saved. */
    public static String getUserId(Context context, String defaultId) {
        return prefs(context).getString("user_id", defaultId);
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString("user_id", userId).apply();
    }

    /** The saved guest id, or defaultId when none is saved. */
    public static String getGuestId(Context context, String defaultId) {
        return prefs(context).getString("guest_id", defaultId);
    }

    public static void saveGuestId(Context context, String guestId) {
        prefs(context).edit().putString("guest_id", guestId).apply();
    }

    /** The IM token saved for userId, or null. */
    public static String getImToken(Context context, String userId) {
        return prefs(context).getString("im_token_" + userId, null);
    }

    /** Saves userId's IM token; null removes it. */
    public static void saveImToken(Context context, String userId, String token) {
        prefs(context).edit().putString("im_token_" + userId, token).apply();
    }

    public static int getUserInfoVersion(Context context) {
        return prefs(context).getInt("user_info_version", 0);
    }

    public static void setUserInfoVersion(Context context, int version) {
        prefs(context).edit().putInt("user_info_version", version).apply();
    }
}
