/*
 * Holds process-wide mutable state in public static fields, shared without locking; only
 * syncCounter is volatile. It holds the coordinates written by LocationService, the domain flags
 * written by AppLifecycleCallbacks, and a singleton exposing state.
 */
package com.calnotix.astraea.common;

import com.calnotix.astraea.model.entity.NoticeInfo;

public class AppState {
    /*共用字段*/
    public static volatile int syncCounter = 0;
    public static double latitude = 0, longitude = 0;
    public static NoticeInfo notice;

    /*域名切换相关*/
    public static boolean domainCheckEnabled = true;
    public static boolean forceDomainSwitch = false;

    public static String stringState;

    public static float scaleFactor = 1.1f;
    public static int defaultSize = 12;

    private static final AppState instance = new AppState();
    /**
     * What a closing call screen does next: 1 = go back to MainActivity.
     */
    private int state;

    public static AppState getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

}
