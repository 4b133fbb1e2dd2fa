/*
 * Passes each list emitted by MomentRepository.loadMoments to onMomentsLoaded, with the refresh
 * flag and page captured at creation. The raw Action1 makes an unchecked cast to a list of
 * MomentInfo, so the element types are not checked at that point.
 */
package com.calnotix.astraea.feed.data;

import com.calnotix.astraea.model.entity.MomentInfo;

import java.util.List;

import rx.functions.Action1;

final class MomentResultAction implements Action1 {
    private final MomentRepository repository;
    // 是否为刷新
    private final boolean forceRefresh;
    // 当前页面
    private final int page;

    private MomentResultAction(MomentRepository repository, boolean forceRefresh, int page) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;
        this.page = page;
    }

    public static Action1 create(MomentRepository repository, boolean forceRefresh, int page) {
        return new MomentResultAction(repository, forceRefresh, page);
    }

    @Override
    public void call(Object o) {
        repository.onMomentsLoaded(forceRefresh, page, (List<MomentInfo>) o);
    }
}
