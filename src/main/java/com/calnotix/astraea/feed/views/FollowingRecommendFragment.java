/*
 * Shows a vertical list of recommended users with pull-to-refresh and a follow button on each row.
 * A pull, scrollToTop, or the automatic refresh posted at the end of onViewCreated each call
 * refreshUsers, which fetches the list and replaces the adapter data. Tapping a row opens that
 * user's feed. Tapping the follow control sends guests to login; for others it posts a follow
 * request behind a progress dialog and then marks the row as followed. The requests array holds
 * the in-flight calls, refresh in slot 0 and follow in slot 1, and each new request cancels the
 * one before it in its slot.
 */
package com.calnotix.astraea.feed.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.adapter.FollowingRecommendAdapter;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;
import rx.Subscription;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 推荐关注界面
 */
public class FollowingRecommendFragment extends BaseFragment {
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;

    @BindDimen(R.dimen.x20)
    int mSpace;
    private FollowingRecommendAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Slot 0 holds the list refresh and slot 1 the follow request. RxUtil.unsubscribe is called on
     * a slot before it is reused, so only the latest request of each kind delivers a result.
     */
    private Subscription[] requests = new Subscription[2];

    public static FollowingRecommendFragment newInstance() {
        return new FollowingRecommendFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PtrHeaderView headerView = PtrHeaderView.create(getContext(), mPtrFrame);
        mPtrFrame.setHeaderView(headerView);
        mPtrFrame.addPtrUIHandler(headerView);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshUsers();
            }
        });


        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with null data and load-more off, because the list comes only from
        // refreshUsers and is replaced whole each time.
        adapter = new FollowingRecommendAdapter(null);
        adapter.setEnableLoadMore(false);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The row's UserInfo is captured here so the follow callback changes the same
                // object the adapter holds.
                final UserInfo user = (UserInfo) FollowingRecommendFragment.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.linear_follow:
                        if (UserManager.isGuest()) {
                            startActivity(new Intent(getContext(), LoginActivity.class));
                        } else {//关注用户
                            showProgress(true, "请稍候...");
                            // Cancels an earlier follow still in flight, so after two quick taps
                            // only the second response updates the list.
                            RxUtil.unsubscribe(requests[1]);
                            // Only user_id is copied into the request body.
                            final UserInfo data = new UserInfo().setUser_id(user.user_id);
                            EventLogger.logEventById(4001);
                            requests[1] = ApiHolder.getMainApi().followUser(data)
                                    .compose(RxUtil.ioMainTransformer())
                                    .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                                        @Override
                                        public void onResult(Messages.BOOL_OBJ result, int status) {
                                            showProgress(false, "");
                                            if (result != null) {
                                                // Only an explicit true in data.result counts as
                                                // success. A false or null flag shows the server's
                                                // message instead.
                                                if (result.data != null && result.data.result != null && result.data.result) {
                                                    showToast("关注成功");
                                                    // The button changes by setting follow_status to 1
                                                    // on the shared object and redrawing the row. The
                                                    // row index is offset by the header count: position
                                                    // 2 with one header redraws adapter position 3.
                                                    user.follow_status = 1;
                                                    FollowingRecommendFragment.this.adapter.notifyItemChanged(position + FollowingRecommendFragment.this.adapter.getHeaderLayoutCount());
                                                } else {
                                                    showToast(result.message);
                                                }
                                            } else {
                                                // isAdded guards getString, which needs an attached
                                                // fragment, because the response can arrive after
                                                // the fragment has left.
                                                if (isAdded())
                                                    showToast(getString(R.string.server_error_msg));
                                            }
                                        }
                                    });
                        }
                        break;
                }
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openUserFeed((UserInfo) FollowingRecommendFragment.this.adapter.getItem(position));
            }
        });
        // Posting waits until the frame has been laid out before starting the refresh. The refresh
        // ends in onRefreshBegin and the first load.
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    private void openUserFeed(UserInfo user) {
        final Intent intent = new Intent(getContext(), UserFeedActivity.class);
        intent.putExtra("nickname", user.nickname);
        intent.putExtra("avatar", user.avatar);
        intent.putExtra("role_id", user.role_id);
        intent.putExtra("banner", user.banner);
        intent.putExtra("user_no", user.user_no);
        intent.putExtra("user_id", user.user_id);
        // page_id is 80000005 when the tapped user is the logged-in user and 80000004 otherwise.
        intent.putExtra("page_id", TextUtils.equals(user.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004);
        startActivity(intent);
    }

    private void refreshUsers() {
        // Cancelling the previous refresh first means that a second pull before the first returns
        // discards the first response.
        RxUtil.unsubscribe(requests[0]);
        requests[0] = ApiHolder.getFeedApi()
                .getRecommendUsers(8)
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                    @Override
                    public void onResult(Messages.USERS_OBJ result, int status) {
                        // The pull header is closed before the result is checked, so it stops
                        // spinning on success, on a server message and on a null result alike.
                        mPtrFrame.refreshComplete();
                        if (result != null) {
                            if (result.data != null && result.data.result != null) {
                                setUsers(result.data.result);
                            } else {
                                showToast(result.message);
                            }
                        } else {
                            if (isAdded())
                                showToast(getString(R.string.server_error_msg));
                        }
                    }
                });
    }

    public void showProgress(boolean show, String message) {
        if (show) {
            // Each show builds a fresh dialog and stores it. Hiding dismisses whichever dialog is
            // stored and clears the field, so a hide with nothing stored does nothing.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setOwnerActivity(getActivity());
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void setUsers(List<UserInfo> users) {
        adapter.setNewData(users);
    }

    private void showToast(String message) {
        // Toasts are dropped once the fragment is detached, since getContext would then have no
        // attached context to give.
        if (isAdded()) {
            ToastUtils.show(getContext(), message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed;
    }

    @Override
    public void onDestroyView() {
        // Cancels the list refresh and closes any progress dialog before the views are released.
        RxUtil.unsubscribe(requests[0]);
        showProgress(false, "");
        super.onDestroyView();
    }

    public void scrollToTop() {
        // Both views are null-checked because this can be called while no view exists. When the
        // views are there, it scrolls to the top and then runs a fresh refresh.
        if (mRecyclerView != null)
            mRecyclerView.smoothScrollToPosition(0);
        if (mPtrFrame != null) {
            mPtrFrame.post(mPtrFrame::autoRefresh);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume report only when the visibility hint is true, and setUserVisibleHint
        // reports only while resumed, so starts and ends pair up. For example, a resumed, visible
        // page that is swiped away logs pageEnd once, and pausing it afterwards logs nothing.
        if (getUserVisibleHint()) {
            reportPageStat(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            reportPageStat(true);
        }
    }

    public void reportPageStat(boolean resume) {
        if (resume) {
            EventLogger.pageStart("推荐关注");
        } else {
            EventLogger.pageEnd("推荐关注");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            reportPageStat(isVisibleToUser);
        }
    }
}
