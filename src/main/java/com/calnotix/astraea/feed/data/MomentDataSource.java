/*
 * Contract for a moment source keyed by page number: load a page as an Observable list, save or
 * delete a page's moments, and reset the cache.
 */
package com.calnotix.astraea.feed.data;

import com.calnotix.astraea.model.entity.MomentInfo;

import java.util.List;

import rx.Observable;

public interface MomentDataSource {
    Observable<List<MomentInfo>> loadMoments(boolean clearData, long lastMsgId, int page, String token);

    void clearCache();

    void saveMoments(List<MomentInfo> momentInfoList, int page);

    void deleteMomentsByPage(int page);
}
