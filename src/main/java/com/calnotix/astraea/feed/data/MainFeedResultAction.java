/*
 * Passes each item emitted by MainFeedRepository.loadMainFeed to onMainFeedLoaded, with the
 * refresh flag and page fixed at creation. The raw Action1 casts each item to MAIN_FEED_OBJ, so an
 * item of another type fails with ClassCastException inside doOnNext.
 */
package com.calnotix.astraea.feed.data;

import com.calnotix.astraea.model.entity.Messages;

import rx.functions.Action1;

final class MainFeedResultAction implements Action1 {
    private final MainFeedRepository repository;
    // 是否为刷新
    private final boolean forceRefresh;
    // 当前页面
    private final int page;

    private MainFeedResultAction(MainFeedRepository repository, boolean forceRefresh, int page) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;
        this.page = page;
    }

    public static Action1 create(MainFeedRepository repository, boolean forceRefresh, int page) {
        return new MainFeedResultAction(repository, forceRefresh, page);
    }

    @Override
    public void call(Object o) {
        repository.onMainFeedLoaded(forceRefresh, page, (Messages.MAIN_FEED_OBJ) o);
    }
}
