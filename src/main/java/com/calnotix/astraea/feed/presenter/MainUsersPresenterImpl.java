/*
 * Fetches users for the page id given at construction, either from the repository's cache or from
 * the server, and reports each outcome to the view. The constructor hands the presenter to the
 * view. Each loadUsers first cancels the request still pending in the single slot. onReload
 * cancels that request and detaches the view, so late results are dropped until attachView
 * supplies a view again.
 */
package com.calnotix.astraea.feed.presenter;

import android.content.Context;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.contract.MainUsersContract;
import com.calnotix.astraea.feed.data.UserRepository;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Subscription;

import java.util.List;

/**
 * Loads one page id's users through the repository, which stores a refreshed first page in the
 * cache.
 */
public class MainUsersPresenterImpl implements MainUsersContract.MainUsersPresenter {
    private MainUsersContract.MainUsersView view;
    private final Context context;
    private final int pageType;
    private final UserRepository repository;
    /**
     * A one-slot array, so that every load replaces the same pending request and onReload can
     * cancel it with unsubscribeAll.
     */
    private final Subscription[] requests = new Subscription[1];

    public MainUsersPresenterImpl(MainUsersContract.MainUsersView view, Context context, int pageType,
                                  UserRepository repository) {
        this.view = view;
        this.context = context;
        this.pageType = pageType;
        this.repository = repository;
        view.setPresenter(this);
    }

    @Override
    public void attachView(MainUsersContract.MainUsersView view) {
        this.view = view;
    }

    @Override
    public void loadUsers(final boolean refresh, boolean fromCache) {
        // Cancelling first means a slow earlier page cannot land after the newer one.
        RxUtil.unsubscribe(requests[0]);
        if (fromCache) {
            requests[0] = repository.loadCachedUsers(pageType)
                    .compose(RxUtil.<List<UserInfo>>ioMainTransformer())
                    .subscribe(new ResultSubscriber<List<UserInfo>>() {
                        @Override
                        public void onResult(List<UserInfo> users, int code) {
                            // A missing or empty cache changes nothing on screen.
                            if (view != null && users != null && users.size() > 0) {
                                // Cached users always replace the list, as a refresh does.
                                view.onUsersLoaded(true, users);
                            }
                        }
                    });
            return;
        }
        // A refresh starts from -1; a next page continues from the last user's target_time.
        UserInfo last = view.getLastUser();
        // Example: paging after a user whose target_time is 1700 asks for since 1700; a refresh,
        // or a list with no last user, asks for -1.
        long since = refresh || last == null ? -1 : last.target_time;
        requests[0] = repository.loadUsers(refresh, since, pageType, null)
                .compose(RxUtil.<List<UserInfo>>ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<List<UserInfo>>() {
                    @Override
                    public void onResult(List<UserInfo> users, int code) {
                        // After onReload the view is null and the result is discarded.
                        if (view == null) {
                            return;
                        }
                        if (refresh) {
                            view.setLoadMoreEnabled(true);
                        }
                        if (users != null && users.size() > 0) {
                            view.onUsersLoaded(refresh, users);
                        } else if (users != null || code == 100) {
                            view.showEmptyState(refresh);
                        } else {
                            view.showLoadError(refresh, context.getString(code == 103
                                    ? R.string.network_error_msg : R.string.server_error_msg));
                        }
                    }
                });
    }

    @Override
    public void onReload() {
        RxUtil.unsubscribeAll(requests);
        view = null;
    }
}
