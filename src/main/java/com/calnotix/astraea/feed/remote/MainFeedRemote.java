/*
 * Network-backed MainFeedDataSource: loadMainFeed requests the homepage top feed from the shared
 * feed API and applies RxUtil.ioMainTransformer, while saving is a no-op and clearCache only drops
 * the lazily created singleton.
 */
package com.calnotix.astraea.feed.remote;

import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.data.MainFeedDataSource;
import com.calnotix.astraea.model.entity.MainFeedBean;
import com.calnotix.astraea.model.entity.Messages;

import rx.Observable;

public class MainFeedRemote implements MainFeedDataSource {

    private static MainFeedRemote instance;

    public static MainFeedRemote getInstance() {
        if (instance == null) {
            instance = new MainFeedRemote();
        }
        return instance;
    }

    private  MainFeedRemote(){}

    @Override
    public void saveMainFeed(MainFeedBean entities) {

    }

    @Override
    public void clearCache() {
        instance = null;
    }

    @Override
    public Observable<Messages.MAIN_FEED_OBJ> loadMainFeed(boolean pullDown, long target, int sex, int sorted, int interestType) {
        // sorted is not sent; pullDown picks "DOWN" over "UP", and 20 is passed as the final
        // argument.
        return ApiHolder.getFeedApi().getHomepageTop(target,sex,interestType, pullDown?"DOWN":"UP",20)
                .compose( RxUtil.ioMainTransformer() );
    }
}
