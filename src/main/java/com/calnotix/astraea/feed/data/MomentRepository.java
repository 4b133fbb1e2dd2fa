/*
 * Puts two MomentDataSource instances behind one shared repository. loadMoments reads from
 * localSource and, through MomentResultAction, replaces the page's contents in remoteSource on a
 * refresh. Saves, deletes and loadRemoteMoments go straight to remoteSource. clearCache resets
 * both sources and drops the singleton.
 */
package com.calnotix.astraea.feed.data;

import com.calnotix.astraea.model.entity.MomentInfo;

import java.util.List;

import rx.Observable;

public class MomentRepository implements MomentDataSource {
    private static MomentRepository instance;

    private MomentDataSource remoteSource;

    private MomentDataSource localSource;

    private MomentRepository(MomentDataSource remoteSource, MomentDataSource localSource) {
        this.remoteSource = remoteSource;
        this.localSource = localSource;
    }

    /**
     * The arguments are used only on first creation; later calls return the existing instance with
     * its original sources.
     */
    public static MomentRepository getInstance(MomentDataSource remoteSource, MomentDataSource localSource) {
        if (instance == null) {
            instance = new MomentRepository(remoteSource, localSource);
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance.clearCache();
        }
    }

    @Override
    public Observable<List<MomentInfo>> loadMoments(final boolean clearData, long lastMsgId, int page, String token) {
        return localSource.loadMoments(clearData, lastMsgId, page, token)
                .doOnNext(MomentResultAction.create(this, clearData, page));
    }

    final void onMomentsLoaded(boolean clearData, int page, List<MomentInfo> list) {
        // On a refresh the page is always cleared, even for an empty list; an empty list or page
        // 80000004 then skips the save. A null list or a load without refresh leaves the page
        // untouched.
        if (clearData && list != null) {
            remoteSource.deleteMomentsByPage(page);
            // 页面80000004只清理不缓存
            if (list.size() > 0 && page != 80000004) {
                remoteSource.saveMoments(list, page);
            }
        }
    }

    @Override
    public void saveMoments(List<MomentInfo> momentInfoList, int page) {
        if (momentInfoList != null) {
            remoteSource.saveMoments(momentInfoList, page);
        }
    }

    @Override
    public void clearCache() {
        remoteSource.clearCache();
        localSource.clearCache();
        instance = null;
    }

    @Override
    public void deleteMomentsByPage(int page) {
        remoteSource.deleteMomentsByPage(page);
    }

    /**
     * 加载远程数据
     *
     * @param page  页码
     * @param token token
     */
    public Observable<List<MomentInfo>> loadRemoteMoments(int page, String token) {
        // Bypasses onMomentsLoaded, so the repository does not save this result.
        return remoteSource.loadMoments(false, 0L, page, token);
    }
}
