/*
 * Loads the main feed in two stages and routes each outcome to the view. The first loadFeed call
 * fetches a first page, shows it if it carries a result, clears firstLoad and calls loadFeed(true,
 * false), which now takes the paging path with a cursor read from the view's current user. Both
 * stages write into one shared subscription slot, so a later load or onReload cancels whatever is
 * pending. The channel from setChannel is sent only with paged requests.
 */
package com.calnotix.astraea.feed.presenter;

import android.content.Context;
import android.content.Intent;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.data.MainFeedRepository;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Subscription;

public class MainFeedPresenterImpl implements MainFeedContract.MainFeedPresenter {
    private MainFeedContract.MainFeedView view;
    private MainFeedRepository model;
    /**
     * A single slot shared by the initial load and loadFeed, so onReload cancels either one.
     */
    private Subscription[] requests;
    private Context context;

    /**
     * Stays true until the first-page response arrives, so loadFeed calls made before then each
     * start another first-page load.
     */
    private boolean firstLoad = true;

    private int channel;

    public MainFeedPresenterImpl(Context context, MainFeedContract.MainFeedView view,
                                 MainFeedRepository model) {
        this.view = view;
        this.context = context;
        this.model = model;
        this.requests = new Subscription[1];

        // setup this presenter
        view.onResult(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void attachView(MainFeedContract.MainFeedView view) {
        this.view = view;
    }

    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    @Override
    public void onReload() {
        // Cancels the pending load and drops the view, so attachView must supply a view again
        // before another load reports results.
        RxUtil.unsubscribeAll(requests);
        view = null;
    }

    private void loadInitialFeed() {
        requests[0] = model.loadFirstPage()
                .compose(RxUtil.<Messages.MAIN_FEED_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.MAIN_FEED_OBJ>() {

                    @Override
                    public void onResult(Messages.MAIN_FEED_OBJ data, int errorCode) {
                        // Cleared before the chained call so the nested loadFeed takes the paging
                        // path instead of coming back here; the chained call runs even when the
                        // first page carried no data.
                        firstLoad = false;
                        if (data != null && data.data != null && data.data.result != null) {
                            view.showMainFeed(data.data.result);
                        }

                        loadFeed(true, false);
                    }
                });
    }

    @Override
    public void loadFeed(final boolean refresh, final boolean fetchHot) {
        if (firstLoad) {
            loadInitialFeed();
        } else {
            // Cancels any in-flight load, including an unfinished first page, so only the newest
            // request reports to the view.
            RxUtil.unsubscribe(requests[0]);

            long targetTime = 0;
            int loadType = 0, dataType = 0;
            UserInfo user;
            // A refresh starts from targetTime 0 and type 0; a next-page load takes the cursor
            // from the view's current user, and keeps the zeros if the view has none.
            if (!refresh && (user = view.getCurrentUser()) != null) {
                targetTime = user.target_time;
                loadType = user.hot_level;
            }
            // fetchHot overrides the type with 2 whatever the user held; for example, refresh
            // false, fetchHot false and a user with hot_level 1 sends type 1 with a page size of
            // 20.
            dataType = fetchHot ? 2 : loadType;
            requests[0] = model.loadMainFeed(refresh, targetTime, dataType, 20, channel)
                    .subscribe(new ResultSubscriber<Messages.MAIN_FEED_OBJ>() {

                        @Override
                        public void onResult(Messages.MAIN_FEED_OBJ data, int errorCode) {
                            if (data != null) {
                                if (data.data != null && data.data.result != null) {
                                    // Only a refresh that got a result calls showRefreshing(true),
                                    // before the content; the error and no-result paths never call
                                    // it.
                                    if (refresh) {
                                        view.showRefreshing(true);
                                    }
                                    // Only a plain refresh replaces the whole feed; a hot fetch or
                                    // a next page shows just the user snaps, with fetchHot passed
                                    // as showNow, or the empty state when that list is null or
                                    // empty.
                                    if (refresh && !fetchHot) {
                                        view.showMainFeed(data.data.result);
                                    } else if (data.data.result.user_snap_dtos != null && data.data
                                            .result.user_snap_dtos.size() > 0) {
                                        view.showUserSnaps(data.data.result.user_snap_dtos,
                                                fetchHot);
                                    } else {
                                        view.showEmptyState(refresh);
                                    }
                                } else {
                                    // 获取数据错误回调
                                    view.showError(refresh, data.message);
                                }
                            } else {
                                // With no response the error code picks the outcome: 100 shows a
                                // no-more-data note plus the empty state, 103 a network error, and
                                // any other code a server error.
                                switch (errorCode) {
                                    // 没有更多数据
                                    case 100:
                                        view.showMessage(context.getString(R.string.no_more_data));
                                        view.showEmptyState(refresh);
                                        break;
                                    // 网络错误
                                    case 103:
                                        view.showError(refresh, context.getString(R.string
                                                .network_error_msg));
                                        break;
                                    default:
                                        view.showError(refresh, context.getString(R.string
                                                .server_error_msg));
                                }
                            }
                        }
                    });
        }
    }

}
