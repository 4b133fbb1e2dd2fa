/*
 * Shows a paged list of the evaluations received by the user whose id arrives in the "user_id"
 * extra, and closes at once when that extra is empty. A pull-to-refresh frame loads the first
 * page, and that refresh starts by itself after layout; the adapter's load-more callback fetches
 * later pages. Both paths go through loadEvaluations, which keeps one feed request alive in
 * subscriptions[0], cancelling any earlier one. The result then goes to showEvaluations,
 * handleEmptyResult or onLoadFailed, depending on whether the page had entries. Load-more is off
 * at start and during each refresh, and only a refresh result turns it back on.
 */
package com.calnotix.astraea.usercenter.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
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
import com.calnotix.astraea.model.entity.LiveEvaluateInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.usercenter.adapter.RatingAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class RatingActivity extends BaseTitleActivity {

    @BindView(R.id.rv)
    RecyclerView mRecycler;
    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;

    private TextView emptyText;
    private RatingAdapter evaluateAdapter;
    private View emptyView;
    private String userId;
    /**
     * Slot 0 holds the active feed request; the whole array is released in onDestroy.
     */
    private rx.Subscription[] subscriptions = new rx.Subscription[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        ButterKnife.bind(this);
        setToolbarTitle("收到的评价");
        findViewById(R.id.toolbar_iv_back).setVisibility(View.GONE);
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        evaluateAdapter = new RatingAdapter();
        evaluateAdapter.setEnableLoadMore(false);
        // Inflated with the RecyclerView as parent but not attached, so its layout params suit the
        // list; the adapter shows it whenever it has no data.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, mRecycler, false);
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyText.setText(getString(R.string.rating_no_more_data));
        evaluateAdapter.setEmptyView(emptyView);
        PtrHeaderView headerView = PtrHeaderView.create(this, mPtrFrame);
        mPtrFrame.setHeaderView(headerView);
        mPtrFrame.addPtrUIHandler(headerView);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Load-more stays off while a refresh runs so the two cannot overlap; the refresh
                // result turns it back on.
                evaluateAdapter.setEnableLoadMore(false);
                loadEvaluations(true);
            }
        });
        // The callback goes through scrollToTop, which posts loadMore, so the fetch starts outside
        // the adapter's own callback.
        evaluateAdapter.setOnLoadMoreListener(this::scrollToTop);
        mRecycler.setAdapter(evaluateAdapter);
        // Posting defers autoRefresh until the frame is attached and laid out, so the first page
        // loads through the visible refresh header.
        mPtrFrame.post(mPtrFrame::autoRefresh);

    }

    final void scrollToTop() {
        mRecycler.post(this::loadMore);
    }

    final void loadMore() {
        loadEvaluations(false);
    }

    /**
     * refresh=true asks for the newest page with direction "DOWN" and time -1; refresh=false asks
     * "UP" from the target_time of the last shown entry, 10 entries per page. Example: if the last
     * entry has target_time 1500, the call is getEvaluations(1500, userId, "UP", 10).
     */
    private void loadEvaluations(final boolean refresh) {
        long targetTime = -1;

        // when loading more, continue from the last loaded entry
        if (!refresh) {
            LiveEvaluateInfo info = evaluateAdapter.getData().get(evaluateAdapter.getData().size() - 1);
            if (info != null)
                targetTime = info.target_time;
        }

        // Cancelling the previous request first means a late response from it cannot overwrite the
        // page just asked for.
        RxUtil.unsubscribe(subscriptions[0]);

        subscriptions[0] = ApiHolder.getFeedApi()
                .getEvaluations(targetTime, userId, refresh ? "DOWN" : "UP", 10)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.EVALUATION_OBJ>() {
                    @Override
                    public void onResult(Messages.EVALUATION_OBJ result, int id) {
                        if (refresh)
                            evaluateAdapter.setEnableLoadMore(true);
                        if (result != null) {
                            // A response whose data or result is null counts as a failure and
                            // shows its own message; a null response falls back to the generic
                            // server error string.
                            if (result.data != null && result.data.result != null) {
                                // A non-empty page is shown; an empty one means there is nothing
                                // more, so load-more stays off until the next refresh.
                                if (result.data.result.size() > 0)
                                    showEvaluations(refresh, result.data.result);
                                else {
                                    evaluateAdapter.setEnableLoadMore(false);
                                    handleEmptyResult(refresh);
                                }
                            } else
                                onLoadFailed(refresh, result.message);
                        } else
                            onLoadFailed(refresh, getString(R.string.server_error_msg));
                    }
                });
    }

    /**
     * Ends whichever indicator is active: the pull header after a refresh, otherwise the load-more
     * footer, marked as failed.
     */
    private void onLoadFailed(boolean refresh, String message) {
        showToast(message);
        if (refresh)
            mPtrFrame.refreshComplete();
        else
            mRecycler.post(evaluateAdapter::loadMoreFail);
    }

    /**
     * An empty refresh clears the list so the empty view appears; an empty later page only marks
     * the end of the list.
     */
    private void handleEmptyResult(boolean refresh) {
        if (refresh) {
            evaluateAdapter.getData().clear();
            evaluateAdapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else
            mRecycler.post(this::showLoadMoreEnd);
    }

    final void showLoadMoreEnd() {
        evaluateAdapter.loadMoreEnd();
    }

    /**
     * A refresh replaces the data at once; a later page is appended on the next message-loop turn,
     * like the other load-more updates that go through mRecycler.post.
     */
    private void showEvaluations(boolean refresh, List<LiveEvaluateInfo> evaluations) {
        if (refresh) {
            evaluateAdapter.setNewData(evaluations);
            mPtrFrame.refreshComplete();
        } else
            mRecycler.post(() -> appendEvaluations(evaluations));
    }

    /**
     * Appends the page and returns the load-more footer to its idle state so reaching the end
     * again can ask for the next page.
     */
    private void appendEvaluations(List evaluations) {
        evaluateAdapter.addData(evaluations);
        evaluateAdapter.loadMoreComplete();
    }

    public void showToast(String toast) {
        ToastUtils.show(this, toast, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running so its callback cannot touch views after the activity
        // is gone.
        RxUtil.unsubscribeAll(subscriptions);
    }
}
