/*
 * Puts two UserDataSource instances behind one shared repository. loadUsers reads from localSource
 * and, through UserResultAction, replaces the page in remoteSource on a refresh. Saves, deletes
 * and loadCachedUsers use remoteSource. clearCache resets both sources and the singleton.
 */
package com.calnotix.astraea.feed.data;

import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

import rx.Observable;

public class UserRepository implements UserDataSource {
    private static UserRepository instance;

    private UserDataSource remoteSource;

    private UserDataSource localSource;

    private UserRepository(UserDataSource remoteSource, UserDataSource localSource) {
        this.remoteSource = remoteSource;
        this.localSource = localSource;
    }

    /**
     * The arguments are used only on first creation; later calls return the existing instance with
     * its original sources.
     */
    public static UserRepository getInstance(UserDataSource remoteSource, UserDataSource localSource) {
        if (instance == null) {
            instance = new UserRepository(remoteSource, localSource);
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance.clearCache();
        }
    }

    @Override
    public void saveUsers(List<UserInfo> momentInfoList, int page) {
        if (momentInfoList != null) {
            remoteSource.saveUsers(momentInfoList, page);
        }
    }

    @Override
    public Observable<List<UserInfo>> loadUsers(final boolean clearData, long lastMsgId, int page, String token) {
        return localSource.loadUsers(clearData, lastMsgId, page, token)
                .doOnNext(UserResultAction.create(this, clearData, page));
    }

    final void onUsersLoaded(boolean clearData, int page, List<UserInfo> list) {
        // A refresh deletes the page first, even when the list is empty, and then saves any
        // non-empty list; no page number is excluded.
        if (clearData && list != null) {
            remoteSource.deleteUsersByPage(page);
            if (list.size() > 0) {
                remoteSource.saveUsers(list, page);
            }
        }
    }

    /**
     * 加载本地数据
     *
     * @param page 页码
     */
    public Observable<List<UserInfo>> loadCachedUsers(int page) {
        // Passes clearData true, last id 0 and a null token; the result bypasses onUsersLoaded, so
        // nothing is saved from it.
        return remoteSource.loadUsers(true, 0L, page, null);
    }

    @Override
    public void clearCache() {
        remoteSource.clearCache();
        localSource.clearCache();
        instance = null;
    }

    @Override
    public void deleteUsersByPage(int page) {
        remoteSource.deleteUsersByPage(page);
    }
}
