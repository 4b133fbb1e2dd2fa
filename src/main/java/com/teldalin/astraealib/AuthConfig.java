package com.teldalin.astraealib;

import android.text.TextUtils;

/**
 * The account that every API request carries (net.ServiceManager sends it as headers).
 */
public class AuthConfig {
    public static String userId;
    public static String credential;
    /**
     * The user id the app runs under before this device has registered as a guest.
     */
    public static final String guestId = "0";

    public static boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(credential);
    }
}
