// Stand-in for RongCloud's IMKit 2.x (io.rong.imkit.userInfoCache.RongUserInfoManager): the user info cache.
package io.rong.imkit.userInfoCache;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static RongUserInfoManager instance = new RongUserInfoManager();
    private final Map<String, UserInfo> cache = new HashMap<>();

    /** Called by RongIM.init: an empty cache. */
    public static void init() {
        instance = new RongUserInfoManager();
    }

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    public UserInfo getUserInfo(String userId) {
        return cache.get(userId);
    }

    /** Called by RongIM.refreshUserInfoCache. */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) cache.put(userInfo.getUserId(), userInfo);
    }

    /** The cache lives in memory only, so there is no on-disk copy to switch on or off. */
    public void setIsCacheUserInfo(boolean cache) {
    }
}
