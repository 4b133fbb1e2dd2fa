/*
 * Maps a name to a one-character index key. A leading ASCII letter becomes its upper case and a
 * leading '1' gives one fixed label. All-digit names, a leading '0' and any other first character
 * give the other label, so "12" and "0x" get that label while "1a" gets the '1' label.
 */
package com.calnotix.astraea.common.oss;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SectionKeyUtil {

    public static String getSectionKey(String name) {
        String result;
        // An empty string counts as digits only, so it never reaches substring.
        if (TextUtils.isDigitsOnly(name)) {
            result = "定位";
        } else {
            String section = name.substring(0, 1);
            final Pattern p = Pattern.compile("^[A-Za-z]+$");
            final Matcher m = p.matcher(section);
            if (m.matches()) {//字母
                result = section.toUpperCase();
            } else {
                if (section.equals("0")) {
                    result = "定位";
                } else if (section.equals("1")) {
                    result = "热门";
                } else {
                    result = "定位";
                }
            }
        }
        return result;
    }
}
