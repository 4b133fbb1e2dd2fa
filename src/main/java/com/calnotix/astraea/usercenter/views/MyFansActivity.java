/*
 * Shows a user's fans in a three-column grid, with pull-to-refresh and load-more paging. onCreate
 * reads the page_id and user_id extras. setupViews wires the adapter, the grid, item clicks and
 * the refresh handler, then posts an autoRefresh that starts the first fetch. fetchFans cancels
 * any pending request, asks the feed API for the page before or after a time cursor, and routes
 * the reply to showFans, showEmpty or showError. Those methods either replace the list and end the
 * pull, or post the load-more outcome to the RecyclerView. One subscription field is shared by
 * every request and is cancelled in onDestroy.
 */
package com.calnotix.astraea.usercenter.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.usercenter.adapter.FansAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝Activity（我的; TA的）
 */
public class MyFansActivity extends BaseTitleActivity{
    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;
    @BindView(R.id.rv)
    RecyclerView mRecycler;
    /**
     * Horizontal and vertical grid gaps in pixels, injected by the binding before setupViews reads
     * them.
     */
    @BindDimen(R.dimen.x130)
    int mGirdHorizontalSpacing;
    @BindDimen(R.dimen.y68)
    int mGirdVerticalSpacing;

    /**
     * When this is 80000012 (also the default), the page lists the signed-in user's fans; any
     * other value lists the fans of userId.
     */
    private int pageId;//页面标识（我的粉丝，TA的粉丝）
    /**
     * Read only when pageId is not 80000012; it stays null if the extra was not passed.
     */
    private String userId;//用户id（查看TA的粉丝时使用）

    private FansAdapter fansAdapter;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;

    /**
     * Holds only the latest request, because each fetch cancels and replaces it.
     */
    private rx.Subscription subscription;//请求订阅

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        ButterKnife.bind(this);
        // Launching without a page_id extra falls back to 80000012, so the page shows the
        // signed-in user's own fans.
        pageId = getIntent().getIntExtra("page_id", 80000012);
        userId = getIntent().getStringExtra("user_id");
        setupViews();
    }

    @SuppressLint("InflateParams")
    private void setupViews() {
        setToolbarTitle(pageId == 80000012 ? getString(R.string.mine_fans) : "TA的粉丝");
        setMoreVisible(false);
        // Starts empty; rows arrive with the first refresh.
        fansAdapter = new FansAdapter(R.layout.item_fans, new ArrayList());
        fansAdapter.setAvatarClickable(true);
        mPtrFrame.setPullToRefresh(true);
        mRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        mRecycler.addItemDecoration(new GridSpacingItemDecoration(mGirdHorizontalSpacing, mGirdVerticalSpacing, false, false, false));
        /*
         *点击进入用户个人动态页
         */
        mRecycler.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is looked up by adapter position and cast to UserInfo, so every adapter
                // item must be a UserInfo.
                UserInfo userInfo = (UserInfo) fansAdapter.getItem(position);
                Intent intent = new Intent(MyFansActivity.this, UserFeedActivity.class);
                intent.putExtra("nickname", userInfo.nickname);
                intent.putExtra("avatar", userInfo.avatar);
                intent.putExtra("role_id", userInfo.role_id);
                intent.putExtra("banner", userInfo.banner);
                intent.putExtra("user_id", userInfo.user_id);
                intent.putExtra("user_no", userInfo.user_no);
                // TextUtils.equals compares null ids without throwing.
                intent.putExtra("page_id", (TextUtils.equals(userInfo.user_id, UserManager.getUser().user_id)) ? 80000005 : 80000004); //自己：80000005；他人：80000004
                startActivity(intent);
            }
        });

        mRecycler.setAdapter(fansAdapter);

        // The same header view both draws the pull indicator and receives the frame's UI
        // callbacks, so it must be set and also added as a handler.
        final PtrHeaderView headerView = PtrHeaderView.create(this, mPtrFrame);
        mPtrFrame.setHeaderView(headerView);
        mPtrFrame.addPtrUIHandler(headerView);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 刷新时暂时关闭加载更多
                fansAdapter.setEnableLoadMore(false);
                // A refresh asks for the newest page: cursor -1, direction DOWN.
                fetchFans(true);
            }
        });

        // Load-more does not fetch at once; scheduleRefresh defers the fetch through a post to the
        // RecyclerView.
        fansAdapter.setOnLoadMoreListener(this::scheduleRefresh);

        // 设置空布局
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        // The view is inflated with a null parent, so it has no layout params until these are set
        // to fill the list area.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        // emptyText and emptyImage are kept so that showError and showEmpty can restyle this one
        // view as an error or an empty state.
        fansAdapter.setEmptyView(emptyView);

        // Posting waits until the frame is laid out; autoRefresh then calls onRefreshBegin, which
        // runs the first fetch.
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    final void scheduleRefresh() {
        mRecycler.post(this::loadMore);
    }

    final void loadMore() {
        fetchFans(false);
    }

    /**
     * 获取粉丝
     *
     * @param isRefresh true: 下拉刷新; false: 加载更多
     */
    private void fetchFans(final boolean isRefresh) {
        // Cancels the previous request before starting another, so a late reply from an older
        // request can't overwrite newer data.
        RxUtil.unsubscribe(subscription);
        // Load-more pages from the last shown item: if its target_time is 1500, the call is
        // getFans(1500, "UP", ...).
        long time = isRefresh ? -1 : fansAdapter.getLastData().target_time;
        String direction = isRefresh ? "DOWN" : "UP";
        String user_id = pageId == 80000012 ? UserManager.getUser().user_id : userId;

        subscription = ApiHolder.getFeedApi().getFans(time, direction, user_id, 0)
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                    @Override
                    @SuppressLint("SwitchIntDef")
                    public void onResult(Messages.USERS_OBJ object, int resultId) {
                        // A null object means the request failed, and resultId tells why.
                        if (object != null) {
                            if (isRefresh) {
                                // Turns load-more back on after onRefreshBegin switched it off.
                                fansAdapter.setEnableLoadMore(true);
                            }


                            // Null data, a null result or an empty list all lead to showEmpty.
                            if (object.data != null && object.data.result != null && object.data.result.size() > 0) {
                                showFans(isRefresh, object.data.result);
                            } else {
                                showEmpty(isRefresh);
                            }

                        } else {
                            // Code 100 shows a short toast and the empty state, code 103 shows the
                            // network message, and every other code shows the server message.
                            switch (resultId) {
                                case 100: // 没有更多数据
                                    showToast(getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                                    showEmpty(isRefresh);
                                    break;

                                case 103: // 网络错误
                                    showError(isRefresh, getString(R.string.network_error_msg));
                                    break;

                                default:
                                    showError(isRefresh, getString(R.string.server_error_msg));
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * A refresh replaces all rows and ends the pull; load-more rows are appended later, on a post
     * to the RecyclerView.
     */
    public void showFans(boolean isRefresh, List<UserInfo> list) {
        if (isRefresh) {
            fansAdapter.setNewData(list);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(() -> appendFans(list));
        }
    }

    /**
     * Adds the rows after the existing ones, then marks the load-more finished so that the next
     * one can fire.
     */
    void appendFans(List list) {
        fansAdapter.addData(list);
        fansAdapter.loadMoreComplete();
    }

    /**
     * On refresh, turns the empty view into an error view, re-enables load-more and ends the pull.
     * On load-more, marks the load-more failed. Both cases show a long toast.
     */
    public void showError(boolean isRefresh, String error) {
        if (isRefresh) {
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(error);
            fansAdapter.setEnableLoadMore(true);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::onLoadMoreFailed);
        }

        ToastUtils.show(this, error, Toast.LENGTH_LONG);
    }

    final void onLoadMoreFailed() {
        fansAdapter.loadMoreFail();
    }

    /**
     * On refresh, clears the list in place and notifies the adapter, so the empty view shows the
     * empty image and the no-more-data text. On load-more, posts loadMoreEnd, which stops further
     * paging.
     */
    public void showEmpty(boolean isRefresh) {
        if (isRefresh) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.no_more_data));
            fansAdapter.getData().clear();
            fansAdapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::finishLoadMore);
        }
    }

    final void finishLoadMore() {
        fansAdapter.loadMoreEnd();
    }

    public void showToast(String message, int duration) {
        ToastUtils.show(this, message, duration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a late reply from touching views after the activity is destroyed.
        RxUtil.unsubscribe(subscription);
    }
}
