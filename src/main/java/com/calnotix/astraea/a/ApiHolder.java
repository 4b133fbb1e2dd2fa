/*
 * Lazily creates one service proxy per API interface through ServiceManager and caches it in a
 * static field, so every later call returns that same proxy.
 */
package com.calnotix.astraea.a;

import com.teldalin.astraealib.net.ServiceManager;

public class ApiHolder {
    /**
     * Null until the matching getter first runs; static, so shared across the process.
     */
    private static FeedApi feedApi;
    private static LoginApi loginApi;
    private static MainApi mainApi;

    public static FeedApi getFeedApi() {
        if (feedApi == null) {
            feedApi = ServiceManager.getInstance().createApi(FeedApi.class);
        }
        return feedApi;
    }

    public static LoginApi getLoginApi() {
        if (loginApi == null) {
            loginApi = ServiceManager.getInstance().createApi(LoginApi.class);
        }
        return loginApi;
    }

    public static MainApi getMainApi() {
        if (mainApi == null) {
            mainApi = ServiceManager.getInstance().createApi(MainApi.class);
        }
        return mainApi;
    }
}
