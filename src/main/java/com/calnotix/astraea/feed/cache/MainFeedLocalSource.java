/*
 * Serves the main feed from a JSON file in app storage and writes it back to the same file.
 * loadMainFeed returns an Observable that, at subscription time, runs readFeed through
 * LocalFeedLoadAction. saveMainFeed serializes a bean into the file that readFeed parses.
 * getInstance shares one instance until clearCache drops it.
 */
package com.calnotix.astraea.feed.cache;

import android.content.Context;
import android.text.TextUtils;

import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.JsonUtils;
import com.calnotix.astraea.feed.data.MainFeedDataSource;
import com.calnotix.astraea.model.entity.MainFeedBean;
import com.calnotix.astraea.model.entity.Messages;

import rx.Observable;
import rx.Subscriber;

public class MainFeedLocalSource implements MainFeedDataSource {
    private static MainFeedLocalSource instance;
    // 程序全局context
    private Context appContext;

    private MainFeedLocalSource(Context context) {
        // Keeps the application context rather than the one passed in, so the shared instance does
        // not hold a shorter-lived context such as an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Creates the instance lazily; later calls return the existing one and ignore their argument.
     */
    public static MainFeedLocalSource getInstance(Context context) {
        if (instance == null) {
            instance = new MainFeedLocalSource(context);
        }
        return instance;
    }


    @Override
    public Observable<Messages.MAIN_FEED_OBJ> loadMainFeed(boolean clearData, long lastMsgId, int page, int type, int v) {
        // All arguments are ignored, and every subscription rereads the whole file.
        return Observable.create(LocalFeedLoadAction.create(this));
    }

    void readFeed(Subscriber subscriber) {
        MainFeedBean bean = null;

        String content = FileUtils.readFile(appContext, "mainFeed.dat");

        // A null or empty read and a parse failure both leave bean null, so the subscriber still
        // gets a success object whose result is null rather than an error.
        if (!TextUtils.isEmpty(content)) {
            try {
                bean = JsonUtils.fromJson(content, MainFeedBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After unsubscription nothing is emitted; otherwise exactly one item is emitted, then
        // completion.
        if (!subscriber.isUnsubscribed()) {
            Messages.MAIN_FEED_OBJ feedObj = new Messages.MAIN_FEED_OBJ();
            feedObj.data = new Messages.BaseData<>();
            feedObj.data.result = bean;
            feedObj.message = "ok";
            feedObj.code = 10000;
            subscriber.onNext(feedObj);
            subscriber.onCompleted();
        }
    }

    @Override
    public void saveMainFeed(MainFeedBean bean) {
        FileUtils.writeFile(appContext, "mainFeed.dat", JsonUtils.toJson(bean));
    }

    @Override
    public void clearCache() {
        // Drops the shared instance, so the next getInstance builds a new one.
        instance = null;
        appContext = null;
    }
}
