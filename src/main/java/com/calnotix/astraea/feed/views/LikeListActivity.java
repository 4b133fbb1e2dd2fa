/*
 * Lists the users who liked one moment, given by the moment_id extra, as a paged list. loadLikes
 * serves both the first load and each further page: a refresh asks with time -1 and DOWN, and a
 * further page asks with the last item's target_time and UP. Each result goes to showUsers,
 * showEmpty or showError. On refresh these replace the rows or the shared empty view; otherwise
 * they update the adapter's load-more state. Only one request is held: it is cancelled before each
 * new load and in onDestroy. Tapping a row opens that user's feed.
 */
package com.calnotix.astraea.feed.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.adapter.UserTimeAdapter;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Subscription;

import java.util.List;

public class LikeListActivity extends BaseTitleActivity {

    @BindView(R.id.rv)
    RecyclerView mRecycler;
    private UserTimeAdapter adapter;
    private String momentId;
    /**
     * Holds the single in-flight load, replaced on each loadLikes call.
     */
    private Subscription request;

    /**
     * One view, reused for both the empty and the error state by swapping its image and text.
     */
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);
        ButterKnife.bind(this);
        setMoreVisible(false);

        momentId = getIntent().getStringExtra("moment_id");
        int count = getIntent().getIntExtra("like_count", 0);
        // The moment's like count; a missing or zero count leaves the base title unchanged.
        if (count > 0) {
            setToolbarTitle("点赞" + count);
        }

        adapter = new UserTimeAdapter(R.layout.item_like_list, null);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        mRecycler.addOnItemTouchListener(
                new OnItemChildClickListener() {
                    @Override
                    public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // Reads from the activity's adapter field, which the callback parameter of
                        // the same name shadows.
                        UserInfo item = LikeListActivity.this.adapter.getItem(position);

                        switch (view.getId()) {
                            case R.id.root: {
                                Intent intent = new Intent(LikeListActivity.this, UserFeedActivity.class);
                                intent.putExtra("nickname", item.nickname);
                                intent.putExtra("avatar", item.avatar);
                                intent.putExtra("role_id", item.role_id);
                                intent.putExtra("banner", item.banner);
                                intent.putExtra("user_id", item.user_id);
                                // page_id takes one of two values, depending on whether the tapped
                                // user is the signed-in user.
                                intent.putExtra("page_id", TextUtils.equals(item.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004);
                                startActivity(intent);
                            }
                            break;
                        }
                    }
                }
        );

        mRecycler.setAdapter(adapter);


        // Posting defers the load to the next pass of the main loop instead of starting it inside
        // the adapter's callback.
        adapter.setOnLoadMoreListener(this::scheduleRefresh);


        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        adapter.setEmptyView(emptyView);


        // The first load runs as a refresh.
        loadLikes(true);
    }


    final void scheduleRefresh() {
        mRecycler.post(this::loadMore);
    }

    final void loadMore() {
        loadLikes(false);
    }

    private void loadLikes(final boolean refresh) {
        // Cancelling first means a slower earlier response can never overwrite a newer one.
        RxUtil.unsubscribe(request);
        // For a further page the last loaded UserInfo is the cursor, so this path needs at least
        // one item in the adapter; e.g. a last target_time of 1500 requests with time 1500 and UP.
        long time = refresh ? -1 : ((UserInfo) adapter.getLastData()).target_time;
        request = ApiHolder.getFeedApi().getMomentLikeUsers(time, momentId, refresh ? "DOWN" : "UP", 0)
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                    @Override
                    public void onResult(Messages.USERS_OBJ result, int stateCode) {
                        // A non-empty list is shown and an empty one is treated as no data; a
                        // result missing at any level falls through to the state code.
                        if (result != null && result.data != null && result.data.result != null) {
                            if (result.data.result.size() > 0) {
                                showUsers(refresh, result.data.result);
                            } else {
                                showEmpty(refresh);
                            }

                        } else {
                            // State code 100 shows a no_more_data toast and the empty state, 103
                            // reports the network error message, and any other code reports the
                            // server error message.
                            switch (stateCode) {
                                case 100:
                                    showToast(getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                                    showEmpty(refresh);
                                    break;
                                case 103:
                                    showError(refresh, getString(R.string.network_error_msg));
                                    break;
                                default:
                                    showError(refresh, getString(R.string.server_error_msg));
                            }
                        }
                    }


                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending load so that no result handler touches this activity's views after
        // it is destroyed.
        RxUtil.unsubscribe(request);
    }

    public void showError(boolean refresh, String msg) {

        // On refresh the error shows in the empty view; on a further page the adapter's load-more
        // footer is marked failed. In both cases a toast follows.
        if (refresh) {

            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(msg);


        } else {
            mRecycler.post(this::showLoadMoreFailed);
        }

        showToast(msg, Toast.LENGTH_SHORT);
    }

    final void showLoadMoreFailed() {
        adapter.loadMoreFail();
    }

    public void showEmpty(boolean refresh) {
        if (refresh) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.no_more_data));
            // Clearing the backing list directly does not notify the adapter, so
            // notifyDataSetChanged is needed; without it the old rows would stay visible.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();

        } else {
            mRecycler.post(this::showNoMoreData);
        }
    }


    final void showNoMoreData() {
        adapter.loadMoreEnd();
    }

    public void showUsers(boolean refresh, List<UserInfo> data) {
        // A refresh replaces all rows, while a further page is appended on the next main-loop
        // pass.
        if (refresh) {

            adapter.setNewData(data);
        } else {

            mRecycler.post(() -> appendUsers(data));
        }
    }

    private void appendUsers(List result) {
        adapter.addData(result);
        // Ends the loading state so the adapter can ask for the next page.
        adapter.loadMoreComplete();
    }

    private void showToast(String msg, int length) {
        ToastUtils.show(this, msg, length);
    }
}
