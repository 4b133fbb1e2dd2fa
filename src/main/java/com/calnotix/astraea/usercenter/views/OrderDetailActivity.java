/*
 * Lists account detail entries in a vertical list, with pull-to-refresh and load-more paging.
 * onCreate wires the adapter, the empty view and the refresh handler, then posts an autoRefresh
 * that starts the first fetch. fetchOrderDetails cancels any pending request and asks the API for
 * the page before or after a time cursor. The reply goes to showOrders, showEmpty or
 * finishRefresh, each of which ends the pull or posts the load-more outcome to the RecyclerView.
 * One subscription field is shared by all requests and is cancelled in onDestroy.
 */
package com.calnotix.astraea.usercenter.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.OrderDetail;
import com.calnotix.astraea.usercenter.adapter.OrderAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细
 */
public class OrderDetailActivity extends BaseTitleActivity {
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;

    private OrderAdapter orderAdapter;
    private View emptyView;

    /**
     * Holds only the latest request, because each fetch cancels and replaces it.
     */
    private rx.Subscription subscription;//请求订阅

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        setToolbarTitle("明细");
        setMoreVisible(false);
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts empty; entries arrive with the first refresh.
        orderAdapter = new OrderAdapter(this, R.layout.item_order_detail, new ArrayList());

        // Inflated with a null parent, so it gets explicit fill-parent params before the adapter
        // shows it when there is no data.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        orderAdapter.setEmptyView(emptyView);

        // Load-more is deferred through a post to the RecyclerView before loadMore fetches the
        // next page.
        orderAdapter.setOnLoadMoreListener(this::scheduleRefresh);
        mRv.setAdapter(orderAdapter);

        final PtrHeaderView headerView = PtrHeaderView.create(this, mPtrFrame);
        mPtrFrame.setHeaderView(headerView);
        mPtrFrame.addPtrUIHandler(headerView);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 刷新时暂时关闭加载更多
                orderAdapter.setEnableLoadMore(false);
                fetchOrderDetails(true);
            }
        });
        // Posting waits until the frame is laid out; autoRefresh then calls onRefreshBegin, which
        // runs the first fetch.
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    final void scheduleRefresh() {
        mRv.post(this::loadMore);
    }

    final void loadMore() {
        fetchOrderDetails(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels the request before the base teardown, so no reply reaches the views afterward.
        RxUtil.unsubscribe(subscription);
        super.onDestroy();
    }

    /**
     * 获取账户明细
     *
     * @param isRefresh true: 下拉刷新; false: 加载更多
     */
    private void fetchOrderDetails(final boolean isRefresh) {
        // A refresh uses cursor -1 with DOWN. Load-more uses the last entry's target_time with UP,
        // for example 1500 and UP.
        long time = isRefresh ? -1 : orderAdapter.getLastData().target_time;
        String direction = isRefresh ? "DOWN" : "UP";

        // Cancels the previous request, so only the newest reply updates the list.
        RxUtil.unsubscribe(subscription);
        subscription = ApiHolder.getFeedApi().getOrderHistoryDetail(time, direction, 0)
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.DETAIL_OBJ>() {
                    @Override
                    public void onResult(Messages.DETAIL_OBJ object, int resultId) {
                        if (object != null) {

                            // A response whose data or result is null shows the server's message.
                            // It then ends the refresh (re-enabling load-more) or marks load-more
                            // failed.
                            if (object.data == null || object.data.result == null) {
                                showToast(object.message, Toast.LENGTH_LONG);
                                finishRefresh(isRefresh);
                                return;
                            }

                            if (isRefresh) {
                                // Turns load-more back on after onRefreshBegin switched it off.
                                orderAdapter.setEnableLoadMore(true);
                            }

                            // An empty result list shows the empty state, unlike a null result,
                            // which is handled above.
                            if (object.data.result.size() > 0) {
                                showOrders(isRefresh, object.data.result);
                            } else {
                                showEmpty(isRefresh);
                            }

                        } else {
                            // A null object means the request failed: code 103 gets the network
                            // message, and every other code gets the server message.
                            switch (resultId) {
                                case 103: // 网络错误
                                    showToast(getString(R.string.network_error_msg), Toast.LENGTH_LONG);
                                    break;

                                default:
                                    showToast(getString(R.string.server_error_msg), Toast.LENGTH_LONG);
                                    break;
                            }

                            // Whatever the error, the pull is ended, or the load-more is marked
                            // failed, so the list does not stay stuck loading.
                            finishRefresh(isRefresh);
                        }
                    }
                });
    }

    /**
     * A refresh re-enables load-more and ends the pull. A load-more is marked failed, posted to the
     * RecyclerView like the other load-more outcomes.
     */
    private void finishRefresh(boolean isRefresh) {
        if (isRefresh) {
            orderAdapter.setEnableLoadMore(true);
            mPtrFrame.refreshComplete();
        } else {
            mRv.post(this::onLoadMoreFailed);
        }
    }

    /**
     * Lets the adapter show its load-more failure state.
     */
    final void onLoadMoreFailed() {
        orderAdapter.loadMoreFail();
    }

    /**
     * On refresh, clears the rows in place so the empty view appears, then ends the pull. On
     * load-more, posts loadMoreEnd, which stops further paging.
     */
    private void showEmpty(boolean isRefresh) {
        if (isRefresh) {
            orderAdapter.getData().clear();
            orderAdapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else {
            mRv.post(this::finishLoadMore);
        }
    }

    final void finishLoadMore() {
        orderAdapter.loadMoreEnd();
    }

    /**
     * A refresh replaces all rows and ends the pull; load-more rows are appended on a post to the
     * RecyclerView.
     */
    private void showOrders(boolean isRefresh, List<OrderDetail> list) {
        if (isRefresh) {
            orderAdapter.setNewData(list);
            mPtrFrame.refreshComplete();
        } else {
            mRv.post(() -> appendOrders(list));
        }
    }

    /**
     * Adds the rows after the existing ones, then marks the load-more finished so that the next
     * one can fire.
     */
    void appendOrders(List list) {
        orderAdapter.addData(list);
        orderAdapter.loadMoreComplete();
    }

    private void showToast(String message, int duration) {
        ToastUtils.show(this, message, duration);
    }
}
