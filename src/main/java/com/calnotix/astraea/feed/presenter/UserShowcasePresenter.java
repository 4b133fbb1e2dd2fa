/*
 * Feeds a user list, filtered by keyword, from a UserRepository. The first loadUsers call shows
 * the cached users and then starts a network refresh. Every later call goes straight to the
 * network and pages by the target_time of the last user shown. The CompositeSubscription holds
 * only the current network request: it is cleared before each new one and again in onReload, which
 * also drops the view until bindView attaches one.
 */
package com.calnotix.astraea.feed.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.comment.UserListContract;
import com.calnotix.astraea.feed.data.UserRepository;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

public class UserShowcasePresenter implements UserListContract.UserListPresenter {

    private UserListContract.UserListView view;
    private Context context;
    private CompositeSubscription subscriptions;
    private UserRepository repository;
    private String keyword;
    /**
     * Stays true until the cache read answers. While it is true, loadUsers ignores its refresh
     * flag and reads the cache instead.
     */
    private boolean needCache = true;


    public UserShowcasePresenter(Context context,UserListContract.UserListView view,
                               UserRepository repository,String keyword) {
        this.view = view;
        this.context = context;
        subscriptions = new CompositeSubscription();
        this.repository = repository;
        this.keyword = keyword;
        view.onResult(this);
    }


    @Override
    public void onReload() {
        // Cancels the running network request. The view stays null until bindView is called.
        subscriptions.clear();
        view = null;
    }

    @Override
    public void bindView(UserListContract.UserListView view) {
        this.view = view;
    }

    @Override
    public void loadUsers(final boolean refresh, final int pageStatus) {
        if (needCache){
            loadCachedUsers(pageStatus);
        }else {
            subscriptions.clear(); // remove pre-request

            // As with comments, a refresh starts from -1, and loading more needs a last user to be
            // shown already.
            long targetTime = refresh ? -1 : view.getLastUser().target_time;

            Subscription s = repository.loadUsers(refresh, targetTime, pageStatus,keyword)
                    .compose(RxUtil.<List<UserInfo>>ioMainRetryTransformer())
                    .subscribe(new ResultSubscriber<List<UserInfo>>() {
                        @Override
                        @SuppressLint("SwitchIntDef")
                        public void onResult(List<UserInfo> users, int code) {
                            // A null list is sorted by code: 100 means no more data, 103 is a
                            // network error and any other code is a server error.
                            if (users == null )
                                switch (code) {
                                    case 100:
                                        view.showMessage(context.getString(R.string.no_more_data),0);
                                        view.showNoMoreData(refresh);
                                        break;
                                    case 103:
                                        view.onError(refresh,context.getString(R.string.network_error_msg));
                                        break;
                                    default:
                                        view.onError(refresh,context.getString(R.string.server_error_msg));
                                        break;
                            }
                            else {
                                if (refresh){ //首次加载成功 去除界面等待效果
                                    view.setLoadMoreEnabled(true);
                                }
                                // An empty list is treated as the end of the data.
                                if (users.size() > 0) {
                                    view.onUsersLoaded(refresh, users);
                                } else {
                                    view.showNoMoreData(refresh);
                                }

                            }
                        }
                    });
            subscriptions.add(s);
            needCache = false;
        }

    }

    private void loadCachedUsers(final int pageStatus){
        // No thread transformer is applied to the cache read, unlike the network request. The read
        // is also never added to subscriptions, so onReload does not cancel it.
        repository.loadCachedUsers(pageStatus).subscribe(new ResultSubscriber<List<UserInfo>>() {
            @Override
            public void onResult(List<UserInfo> userInfos, int i) {
                // Must be cleared before the call below. Otherwise loadUsers would load the
                // cache again and recurse without end.
                needCache = false;
                // A null or empty cache shows nothing, but the network refresh below runs anyway.
                if (userInfos != null && userInfos.size() > 0){
                    view.onUsersLoaded(true,userInfos);
                }
                loadUsers(true,pageStatus);
            }
        });
    }
}
