/*
 * Shows a pull-to-refresh list of recommended users fetched from the feed API in pages of 20. A
 * pull, or the automatic pull on start, calls loadUsers(true), which replaces the list. Reaching
 * the list end runs refreshList, then loadMore, then loadUsers(false), which appends the page
 * after the last loaded user's target_time. Each response is routed to showUsers, showEmpty or
 * showError, which update the adapter and end either the pull or the load-more state. Row taps
 * open a user feed or start a private chat, and finish returns the first few loaded users to the
 * caller.
 */
package com.calnotix.astraea.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.im.adapter.UserListAdapter;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class IMRecommendActivity extends BaseTitleActivity {
    @BindView(R.id.rv)
    RecyclerView mRv;
    /**
     * Created with no data; all list contents come from showUsers and appendUsers.
     */
    private UserListAdapter adapter;
    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;
    /**
     * emptyImage and emptyText belong to the single emptyView, which serves both the empty state
     * and the error state; showEmpty and showError swap its picture and text.
     */
    private ImageView emptyImage;
    private TextView emptyText;
    private View emptyView;
    /**
     * Passed to RxUtil.unsubscribe before every load, so only the latest request is tracked.
     */
    private rx.Subscription request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imrecommend);
        // Must run before mRv or mPtrFrame are touched, because the binding class assigns those
        // fields.
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.recommend_chat));
        setMoreVisible(false);
        adapter = new UserListAdapter(R.layout.item_user_recommand, null);
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Child-view clicks are caught by an item touch listener on the RecyclerView and not by a
        // listener on the adapter.
        mRv.addOnItemTouchListener(itemChildClickListener);
        PtrHeaderView header = PtrHeaderView.create(this, mPtrFrame);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout opt) {
                // Load-more is turned off for the length of the refresh so a paging request cannot
                // start alongside it; onResult turns it back on when a non-null response arrives.
                adapter.setEnableLoadMore(false);
                loadUsers(true);
            }
        });
        adapter.setOnLoadMoreListener(this::refreshList);
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        adapter.setEmptyView(emptyView);
        mRv.setAdapter(adapter);
        // Posting waits until the frame is attached; autoRefresh then starts the first load
        // through onRefreshBegin, the same path as a manual pull.
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    /**
     * The previous request is cancelled first, so a late answer to an older call cannot overwrite
     * newer results. Paging uses the last loaded user's target_time as the cursor. A refresh, or
     * paging with an empty list, sends -1 instead. Both branches ask for 20 users.
     */
    private void loadUsers(final boolean refresh) {
        RxUtil.unsubscribe(request);
        UserInfo mLastUser = null;
        // Because of short-circuit evaluation, getLastData is only called when refresh is false.
        if (!refresh && (mLastUser = adapter.getLastData()) != null) {
            // refresh is false in this branch, so the direction sent is "UP".
            request = ApiHolder.getFeedApi()
                    .getRecommendUsers(mLastUser.target_time, refresh ? "DOWN" : "UP", 20)
                    .compose(RxUtil.<Messages.USERS_OBJ>ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                        @Override
                        @SuppressLint("SwitchIntDef")
                        public void onResult(Messages.USERS_OBJ response, int code) {
                            if (null != response) {
                                if (refresh) {
                                    adapter.setEnableLoadMore(true);
                                }
                                // A refresh that returns fewer than 20 users turns load-more off,
                                // so 12 users means no further page is ever requested. A short
                                // appended page does not stop paging: the next request comes back
                                // empty, and showEmpty(false) ends load-more.
                                if (null != response.data && null != response.data.result && response.data.result.size() > 0) {
                                    showUsers(refresh, response.data.result);
                                    if (refresh && response.data.result.size() < 20) {
                                        adapter.setEnableLoadMore(false);
                                    }
                                } else {
                                    showEmpty(refresh);
                                }
                            } else {
                                // A null response is mapped by code. 100 shows a toast and the
                                // empty state, 103 shows the network error text, and any other
                                // code shows the server error text.
                                switch (code) {
                                    case 100:
                                        showToast(getString(R.string.no_more_data));
                                        showEmpty(refresh);
                                        break;
                                    case 103:
                                        showError(refresh, getString(R.string.network_error_msg));
                                        break;
                                    default:
                                        showError(refresh, getString(R.string.server_error_msg));
                                        break;
                                }
                            }
                        }
                    });
        } else {
            // A cursor of -1 is used for the first page and whenever no last user is available.
            long mLastTime = -1L;
            // Handles the response exactly as the branch above does, differing only in the cursor
            // sent.
            request = ApiHolder.getFeedApi()
                    .getRecommendUsers(mLastTime, refresh ? "DOWN" : "UP", 20)
                    .compose(RxUtil.<Messages.USERS_OBJ>ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                        @Override
                        @SuppressLint("SwitchIntDef")
                        public void onResult(Messages.USERS_OBJ response, int code) {
                            if (null != response) {
                                if (refresh) {
                                    adapter.setEnableLoadMore(true);
                                }
                                if (null != response.data && null != response.data.result && response.data.result.size() > 0) {
                                    showUsers(refresh, response.data.result);
                                    if (refresh && response.data.result.size() < 20) {
                                        adapter.setEnableLoadMore(false);
                                    }
                                } else {
                                    showEmpty(refresh);
                                }
                            } else {
                                switch (code) {
                                    case 100:
                                        showToast(getString(R.string.no_more_data));
                                        showEmpty(refresh);
                                        break;
                                    case 103:
                                        showError(refresh, getString(R.string.network_error_msg));
                                        break;
                                    default:
                                        showError(refresh, getString(R.string.server_error_msg));
                                        break;
                                }
                            }
                        }
                    });
        }
    }

    final void loadMore() {
        loadUsers(false);
    }

    /**
     * Used as the adapter's load-more listener. It posts loadMore to the RecyclerView so the
     * request starts on a later turn of the main thread and not inside the adapter callback.
     */
    final void refreshList() {
        mRv.post(this::loadMore);
    }

    /**
     * A refresh replaces the whole list and closes the pull header. A page is appended through a
     * posted runnable, which also releases the load-more state.
     */
    public void showUsers(boolean refresh, List<UserInfo> result) {
        if (refresh) {
            adapter.setNewData(result);
            mPtrFrame.refreshComplete();
        } else {
            mRv.post(() -> appendUsers(result));
        }
    }

    /**
     * The tapped user is read from the activity's own adapter field, not from the adapter
     * argument. Tapping the avatar or the row opens that user's feed, with page_id 80000005 when
     * the user is the signed-in user and 80000004 otherwise. Tapping hello sends guests to
     * LoginActivity with request code 106, and everyone else into a private chat.
     */
    private final OnItemChildClickListener itemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onSimpleItemChildClick(final BaseQuickAdapter adapter, final View view, int position) {
            final UserInfo userInfo = (UserInfo) IMRecommendActivity.this.adapter.getItem(position);
            switch (view.getId()) {
                case R.id.sdv_avatar:
                case R.id.root:
                    Intent intent = new Intent(IMRecommendActivity.this, UserFeedActivity.class);
                    intent.putExtra("nickname", userInfo.nickname);
                    intent.putExtra("avatar", userInfo.avatar);
                    intent.putExtra("role_id", userInfo.role_id);
                    intent.putExtra("banner", userInfo.banner);
                    intent.putExtra("user_no",userInfo.user_no);
                    intent.putExtra("user_id", userInfo.user_id);
                    intent.putExtra("page_id", TextUtils.equals(userInfo.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004);
                    IMRecommendActivity.this.startActivity(intent);
                    break;
                case R.id.tv_hello:
                    EventLogger.logEvent("ChatList_recommend_hi", new Object[0]);
                    if (UserManager.isGuest()) {
                        IMRecommendActivity.this.startActivityForResult(new Intent(IMRecommendActivity.this, LoginActivity.class), 106);
                    } else {
                        // The user's details go into the chat library's cache before the private
                        // chat is opened.
                        cacheUserInfo(userInfo);
                        RongIM.getInstance().startPrivateChat(IMRecommendActivity.this, userInfo.user_id, userInfo.nickname);
                    }
                    break;
            }
        }
    };

    /**
     * toRongUserInfo prepends ImageLoader.baseUrl to relative avatar paths. For example, "u/1.jpg"
     * becomes baseUrl + "u/1.jpg". Any path that contains "http" anywhere is kept as it is.
     */
    private void cacheUserInfo(UserInfo userInfo) {
        // The UserInfo built here carries only the id, avatar and nickname; its other fields keep
        // their defaults.
        RongIM.getInstance().refreshUserInfoCache(ImManager.toRongUserInfo(new UserInfo()
                .setUser_id(userInfo.user_id)
                .setAvatar(userInfo.avatar)
                .setNickname(userInfo.nickname)));
    }

    private void appendUsers(List result) {
        adapter.addData(result);
        // Ends the current load-more cycle so the next page can be requested.
        adapter.loadMoreComplete();
    }

    /**
     * On a refresh error, the existing items stay and only the empty view's picture and text
     * change. On a paging error, load-more is marked failed. The toast is shown in both cases.
     */
    public void showError(boolean refresh, String errorMsg) {
        if (refresh) {
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(errorMsg);
            mPtrFrame.refreshComplete();
        } else {
            mRv.post(this::onLoadMoreFailed);
        }
        showToast(errorMsg);
    }

    final void onLoadMoreFailed() {
        adapter.loadMoreFail();
    }

    public void showEmpty(boolean refresh) {
        if (refresh) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.no_more_data));
            // The data list is cleared in place and the adapter is notified, so the empty view
            // appears after a refresh that finds no users.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else {
            // Marks load-more as ended, so no further pages are requested.
            mRv.post(this::onLoadMoreEnd);
        }
    }

    final void onLoadMoreEnd() {
        adapter.loadMoreEnd();
    }

    public void showToast(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the activity is torn down so no response callback touches its views
        // afterwards.
        RxUtil.unsubscribe(request);
        super.onDestroy();
    }

    // Hands up to five of the loaded users back to the caller.
    @Override
    public void finish() {
        // count becomes the smaller of 5 and the list size: 3 loaded users return 3, and 12 return
        // the first 5. With no users, no result is set and the caller gets the default result.
        List users = adapter.getData();
        if (null != users && users.size() > 0) {
            int count = 5;
            if (users.size() <= count) {
                count = users.size();
            }
            ArrayList<UserInfo> newUsers = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                UserInfo user = (UserInfo) users.get(i);
                newUsers.add(user);
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("user", newUsers);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
