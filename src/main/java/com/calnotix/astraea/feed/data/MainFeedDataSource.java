/*
 * Contract for a main feed source: an Observable load, a save of one MainFeedBean and a cache
 * reset, implemented by the file source and the repository.
 */
package com.calnotix.astraea.feed.data;

import com.calnotix.astraea.model.entity.MainFeedBean;
import com.calnotix.astraea.model.entity.Messages;

import rx.Observable;

public interface MainFeedDataSource {
    Observable<Messages.MAIN_FEED_OBJ> loadMainFeed(boolean clearData, long lastMsgId, int page, int type, int v);

    void clearCache();

    void saveMainFeed(MainFeedBean bean);
}
