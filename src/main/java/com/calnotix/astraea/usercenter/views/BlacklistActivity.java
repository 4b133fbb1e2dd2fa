/*
 * Shows the user's video blacklist in a paged RecyclerView and lets each row be removed. The first
 * page loads in onCreate, and loadMore fetches later pages keyed by the last row's target_time. A
 * removal calls blockLiveUser with state 0, drops the row and lowers the cached live_black_users
 * count, which finish returns to the caller. Two subscription slots, one per request kind, are
 * replaced on each new request and all cancelled in onDestroy. Later-page results reach the
 * adapter through Runnables posted to the list view.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.usercenter.adapter.UserAdapter;

import java.util.HashMap;
import java.util.List;

public class BlacklistActivity extends BaseTitleActivity {
    @BindView(R.id.rv)
    RecyclerView mRv;

    private UserAdapter adapter;
    private View emptyView;
    /**
     * Slot 0 holds the pending removal and slot 1 the pending page load. Each slot is unsubscribed
     * before it is reused.
     */
    private rx.Subscription[] requests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        ButterKnife.bind(this);
        setToolbarTitle("视频黑名单");
        setMoreVisible(false);
        requests = new rx.Subscription[2];
        adapter = new UserAdapter(R.layout.item_blacklist, null);

        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Only the remove button (tv_remove) reacts, and the row's user is looked up by the
        // clicked position.
        mRv.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter baseAdapter, View view, final int position) {
                final UserInfo userInfo = (UserInfo) BlacklistActivity.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_remove:
                        // A newer removal replaces an older one still in flight, and the older
                        // one's result is then dropped.
                        RxUtil.unsubscribe(BlacklistActivity.this.requests[0]);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("des_user_id", userInfo.user_id);
                        params.put("state", "0");
                        BlacklistActivity.this.requests[0] = ApiHolder.getMainApi()
                                .blockLiveUser(params)
                                .compose(RxUtil.ioMainTransformer())
                                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                                    @Override
                                    public void onResult(Messages.BOOL_OBJ bool_obj, int errorCode) {
                                        if (bool_obj != null) {
                                            if (bool_obj.data != null && bool_obj.data.result != null && bool_obj.data.result) {
                                                BlacklistActivity.this.showToast("移除视频黑名单成功");
                                                // The row removed is the one at the position
                                                // captured at click time.
                                                BlacklistActivity.this.adapter.remove(position);
                                                // The cached count is lowered only when live data
                                                // exists, and finish reports it back.
                                                if (UserManager.getUser().live != null) {
                                                    UserManager.getUser().live.live_black_users--;
                                                }
                                            } else {
                                                BlacklistActivity.this.showToast(bool_obj.message);
                                            }
                                        } else {

                                            BlacklistActivity.this.showToast(BlacklistActivity.this.getString(R.string.server_error_msg));
                                        }

                                    }
                                });
                        break;
                }

            }

        });

        adapter.setOnLoadMoreListener(BlacklistLoadMoreListener.create(this));
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.setEmptyView(emptyView);
        mRv.setAdapter(adapter);
        // Load-more stays off until the first page succeeds; onResult then turns it on.
        adapter.setEnableLoadMore(false);
        loadUsers(true);
    }

    final void reload() {
        mRv.post(BlacklistReloadTask.create(this));
    }

    final void loadMore() {
        loadUsers(false);
    }

    public void showToast(String content) {
        ToastUtils.show(this, content, 0);
    }

    private void loadUsers(final boolean init) {
        long fromTime;
        // The first page starts from -1 in direction DOWN. Later pages start from the last loaded
        // row's target_time in direction UP, and both ask for 10 rows. If the last row has
        // target_time 1500, the next request is (1500, UP, 10).
        if (init) {
            fromTime = -1;
        } else {
            fromTime = ((UserInfo) adapter.getLastData()).target_time;
        }

        RxUtil.unsubscribe(requests[1]);
        requests[1] = ApiHolder.getFeedApi()
                .getLiveBlacks(fromTime, init ? "DOWN" : "UP", 10)
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                    @Override
                    public void onResult(Messages.USERS_OBJ data, int errorCode) {
                        // A non-null result list counts as success even when it is empty. Only a
                        // missing body falls through to the error handling below.
                        if (data != null && data.data != null && data.data.result != null) {
                            if (init) {
                                adapter.setEnableLoadMore(true);
                            }
                            if (data.data.result.size() > 0) {
                                showUsers(init, data.data.result);
                            } else {
                                handleEmpty(init);
                            }
                            return;
                        }
                        // Error code 103 shows the network message; any other code shows the
                        // server message.
                        switch (errorCode) {
                            // network error
                            case 103:
                                showToast(getString(R.string.network_error_msg));
                                break;
                            default:
                                showToast(getString(R.string.server_error_msg));
                                break;
                        }
                        notifyLoadFailed(init);
                    }
                });

    }

    /**
     * A failed first page leaves the list unchanged; a failed later page posts BlacklistLoadTask.
     */
    private void notifyLoadFailed(boolean init) {
        if (!init) {
            mRv.post(BlacklistLoadTask.create(this));
        }
    }

    final void loadMoreFailed() {
        adapter.loadMoreFail();
    }

    /**
     * An empty first page clears any rows and refreshes the adapter; an empty later page posts
     * BlacklistInitTask.
     */
    private void handleEmpty(boolean init) {
        if (init) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        } else {
            mRv.post(BlacklistInitTask.create(this));
        }
    }

    final void loadMoreEnd() {
        adapter.loadMoreEnd();
    }

    /**
     * The first page replaces all rows; a later page is posted with BlacklistUpdateTask.
     */
    private void showUsers(boolean init, List<UserInfo> data) {
        if (init) {
            adapter.setNewData(data);
        } else {
            mRv.post(BlacklistUpdateTask.create(this, data));
        }
    }

    /**
     * Adds a page of rows and then marks the load-more as complete.
     */
    void appendData(List data) {
        adapter.addData(data);
        adapter.loadMoreComplete();
    }

    @Override
    public void finish() {
        // Returns the blacklist's total (the server's count less the removals here, or the loaded
        // rows when the user has no live data) under "size" with RESULT_OK (-1). It must be set
        // before super.finish.
        UserInfo user = UserManager.getUser();
        Intent result = new Intent().putExtra("size", user.live != null ? (int) user.live.live_black_users : adapter.getData().size());
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels both requests after super.onDestroy, so no result reaches the destroyed screen.
        super.onDestroy();
        RxUtil.unsubscribeAll(requests);
    }
}
