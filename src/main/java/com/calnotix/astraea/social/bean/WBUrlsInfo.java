/*
 * Maps a list of URL entries, each pairing a long URL with its short form, a result flag and a
 * type.
 */
package com.calnotix.astraea.social.bean;

public class WBUrlsInfo {
    public static class DATA{
        public boolean result;
        public String url_short;
        public String url_long;
        public int type;
    }
    public DATA[] urls;
}
