/*
 * Puts two MainFeedDataSource instances behind one shared repository. loadMainFeed reads from
 * localSource and, through MainFeedResultAction on each emitted item, hands a refreshed first page
 * to remoteSource.saveMainFeed. loadFirstPage and saveMainFeed go to remoteSource. clearCache
 * resets both sources and the singleton.
 */
package com.calnotix.astraea.feed.data;

import com.calnotix.astraea.model.entity.MainFeedBean;
import com.calnotix.astraea.model.entity.Messages;

import rx.Observable;

public class MainFeedRepository implements MainFeedDataSource {
    private static MainFeedRepository instance;

    private MainFeedDataSource remoteSource;

    private MainFeedDataSource localSource;

    private MainFeedRepository(MainFeedDataSource remoteSource, MainFeedDataSource localSource) {
        this.remoteSource = remoteSource;
        this.localSource = localSource;
    }

    /**
     * The arguments are used only on first creation; later calls return the existing instance with
     * its original sources.
     */
    public static MainFeedRepository getInstance(MainFeedDataSource remoteSource, MainFeedDataSource localSource) {
        if (instance == null) {
            instance = new MainFeedRepository(remoteSource, localSource);
        }
        return instance;
    }

    /**
     * Does nothing when no instance exists.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.clearCache();
        }
    }

    @Override
    public Observable<Messages.MAIN_FEED_OBJ> loadMainFeed(boolean clearData, long lastMsgId, int page, int type, int v) {
        return localSource.loadMainFeed(clearData, lastMsgId, page, type, v)
                .doOnNext(MainFeedResultAction.create(this, clearData, page));
    }

    final void onMainFeedLoaded(boolean clearData, int page, Messages.MAIN_FEED_OBJ list) {
        // Saves only a refresh of page 0 that has a non-null result; for example, clearData true
        // with page 2 saves nothing.
        if (clearData && page == 0 && list != null && list.data != null && list.data.result != null) {
            remoteSource.saveMainFeed(list.data.result);
        }
    }

    @Override
    public void saveMainFeed(MainFeedBean bean) {
        if (bean != null) {
            remoteSource.saveMainFeed(bean);
        }
    }

    @Override
    public void clearCache() {
        remoteSource.clearCache();
        localSource.clearCache();
        instance = null;
    }

    /**
     * 加载首页第一页数据
     */
    public Observable<Messages.MAIN_FEED_OBJ> loadFirstPage() {
        // This result does not pass through onMainFeedLoaded, so the repository saves nothing from
        // it.
        return remoteSource.loadMainFeed(false, -1L, 0, 20, 0);
    }
}
