package com.teldalin.astraealib.util;

public class StringUtils {

    /** Hides the middle of an 11-digit mobile number: "13812345678" gives "138****5678". */
    public static String formatMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** 6 to 16 visible ASCII characters (letters, digits, punctuation), no spaces. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{6,16}");
    }
}
