/*
 * Contract for a user list source keyed by page number: load a page as an Observable list, save or
 * delete a page's users, and reset the cache.
 */
package com.calnotix.astraea.feed.data;

import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

import rx.Observable;

public interface UserDataSource {
    Observable<List<UserInfo>> loadUsers(boolean clearData, long lastMsgId, int page, String token);

    void clearCache();

    void saveUsers(List<UserInfo> momentInfoList, int page);

    void deleteUsersByPage(int page);
}
