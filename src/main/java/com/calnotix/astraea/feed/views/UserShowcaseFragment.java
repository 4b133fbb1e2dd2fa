/*
 * Shows a two-column grid of users with pull-to-refresh and load-more paging, acting as the view
 * side of a user-list presenter contract. onCreate reads feedPage, pageName and userId from the
 * arguments and builds a presenter, which hands itself back through onResult. onViewCreated binds
 * that presenter, wires the grid, refresh header and empty view, then posts a first refresh.
 * Refreshes call loadUsers(true, feedPage) and page loads call loadUsers(false, feedPage). The
 * presenter answers through onUsersLoaded, onError and showNoMoreData, whose refresh flag chooses
 * between ending the pull and finishing load-more on the next frame. userVisible, updated in
 * setUserVisibleHint, decides whether a refresh may ask for login or a domain fetch, and drives
 * page start and end logging.
 */
package com.calnotix.astraea.feed.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;

import com.teldalin.astraealib.AuthConfig;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.NetworkUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.AppLifecycleCallbacks;
import com.calnotix.astraea.common.AppState;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.adapter.UserNameAdapter;
import com.calnotix.astraea.feed.comment.UserListContract;
import com.calnotix.astraea.feed.data.UserRepository;
import com.calnotix.astraea.feed.cache.UserInfoCache;
import com.calnotix.astraea.feed.remote.UserRemote;
import com.calnotix.astraea.feed.presenter.UserShowcasePresenter;
import com.calnotix.astraea.model.entity.UserInfo;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UserShowcaseFragment extends BaseFragment implements UserListContract.UserListView {
    UserListContract.UserListPresenter presenter;
    private UserNameAdapter adapter;
    /**
     * Holds the last value passed to setUserVisibleHint and starts false, so until the fragment is
     * shown, a refresh that would need a domain fetch or a login check ends at once without
     * loading.
     */
    boolean userVisible;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    private String userId;
    private String pageName;
    /**
     * Passed to every loadUsers call and matched against fixed values to choose which events are
     * logged; it stays 0 when no arguments are set.
     */
    int feedPage;
    @BindView(R.id.rv)
    RecyclerView mRecycler;
    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;
    @BindColor(R.color.discovery_bg)
    int mBgColor;
    @BindDimen(R.dimen.x16)
    int mGirdLayoutSpacing;



    /**
     * The values go into the fragment's arguments Bundle, which Android keeps across recreation;
     * onCreate reads them back under the same keys.
     */
    public static UserShowcaseFragment newInstance(int feedPage, String pageName, String userId) {
        UserShowcaseFragment fragment = new UserShowcaseFragment();
        Bundle params = new Bundle();
        params.putInt("feedPage", feedPage);
        params.putString("pageName", pageName);
        params.putString("userId", userId);
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments feedPage stays 0 and pageName and userId stay null.
        if (bundle != null) {
            feedPage = bundle.getInt("feedPage");
            pageName = bundle.getString("pageName");
            userId = bundle.getString("userId");
        }
        // The presenter object is not kept here. The presenter field is assigned only in
        // onResult, and onViewCreated dereferences it, so onResult must have been called by then.
        new UserShowcasePresenter(
                getContext(),
                this,
                UserRepository.getInstance(
                        UserInfoCache.getInstance(getContext()), UserRemote.getInstance()
                ),
                userId);
        // Starts with an empty list; a refresh replaces the rows through setNewData and each page
        // load appends to them.
        adapter = new UserNameAdapter(R.layout.item_user_showcase, new ArrayList<>());
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.bindView(this);
        mRecycler.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row through the fragment's own adapter field, not the listener's
                // adapter parameter.
                UserInfo user = UserShowcaseFragment.this.adapter.getItem(position);
                switch (view.getId()) {
                    // Only a tap on the cover child opens the user's feed; other child ids do
                    // nothing.
                    case R.id.sdv_cover:
                        // Only these two feedPage values log a click event; any other page opens
                        // the feed without logging.
                        switch (feedPage) {
                            case 80000002:
                                EventLogger.logEventById(2004);
                                break;
                            case 80000006:
                                EventLogger.logEventById(3014);
                                break;
                        }

                        Intent intent = new Intent(getContext(), UserFeedActivity.class);
                        intent.putExtra("nickname", user.nickname);
                        intent.putExtra("avatar", user.avatar);
                        intent.putExtra("banner", user.banner);
                        intent.putExtra("user_no", user.user_no);
                        intent.putExtra("role_id", user.role_id);
                        intent.putExtra("user_id", user.user_id);
                        // Equal ids mean the signed-in user's own feed and give 80000005,
                        // otherwise 80000004; TextUtils.equals also counts two nulls as equal.
                        intent.putExtra("page_id", TextUtils.equals(user.user_id, UserManager.getUser().user_id) ?
                                80000005 : 80000004);
                        startActivity(intent);
                        break;
                }

            }
        });
        // Two columns, with the same spacing value passed for both directions.
        mRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        RecyclerView.ItemDecoration decor = new GridSpacingItemDecoration(mGirdLayoutSpacing, mGirdLayoutSpacing,
                true, true, true);
        mRecycler.addItemDecoration(decor);
        mRecycler.setAdapter(adapter);
        mRecycler.setBackgroundColor(mBgColor);
        // The header is both set as the header view and added as a UI handler, so it receives the
        // pull and refresh state changes.
        PtrHeaderView ptrHeader = PtrHeaderView.create(getContext(), mPtrFrame);
        mPtrFrame.setHeaderView(ptrHeader);
        mPtrFrame.addPtrUIHandler(ptrHeader);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            //拉刷新
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With domain checking on, a visible fragment fetches the domain first and
                // handleLoginFinished continues the refresh; a hidden one ends the pull at once.
                if (AppState.domainCheckEnabled) {
                    if (!userVisible) {
                        mPtrFrame.refreshComplete();
                        return;
                    } else {
                        AppLifecycleCallbacks.getInstance()
                                .fetchDomain(getContext().getApplicationContext(), this::handleLoginFinished);
                    }
                } else {
                    // setLoadMoreEnabled(false) turns load-more off before the refresh request is sent.
                    if (AuthConfig.isValid()) {
                        trackEvent(2002);
                        setLoadMoreEnabled(false);
                        presenter.loadUsers(true, feedPage);
                        return;
                    } else if (userVisible) {
                        UserManager.checkLogin(this::handleLoginResult);
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                }
            }

            // On success this repeats the direct refresh path. On failure it chooses the toast by
            // connectivity (connected gives the server error text, otherwise the network error
            // text) and ends the pull itself, because no presenter callback follows.
            private void handleLoginResult(Boolean result) {
                if (result) {
                    trackEvent(2002);
                    setLoadMoreEnabled(false);
                    presenter.loadUsers(true, feedPage);
                } else {
                    if (NetworkUtils.isConnected()) {
                        showMessage(getContext().getString(R.string.server_error_msg), Toast.LENGTH_LONG);
                    } else {
                        showMessage(getContext().getString(R.string.network_error_msg), Toast.LENGTH_LONG);
                    }
                    mPtrFrame.refreshComplete();
                }
            }

            // Unlike handleLoginResult, this logs no event on success and shows no message on
            // failure.
            final void handleLoginFinished(Boolean success) {
                if (success) {
                    setLoadMoreEnabled(false);
                    presenter.loadUsers(true, feedPage);
                } else {
                    mPtrFrame.refreshComplete();
                }
            }
        });


        // Load-more goes through scheduleLoad, so loadNextPage runs from the recycler's message
        // queue and not inside the adapter's callback.
        adapter.setOnLoadMoreListener(this::scheduleLoad);
        // Inflated without a parent, so full-size layout params are set by hand; onError and
        // showNoMoreData later change its image and text.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        adapter.setEmptyView(emptyView);
        // Posted to the frame's queue, so the first refresh begins after onViewCreated has
        // returned.
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    final void scheduleLoad() {
        mRecycler.post(this::loadNextPage);
    }

    final void loadNextPage() {
        // Event 2003 is logged only for feedPage 80000002 (see trackEvent); the request then asks
        // for the next page, not a refresh.
        trackEvent(2003);
        presenter.loadUsers(false, feedPage);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed;
    }

    public void scrollToTopAndRefresh() {
        if (adapter.getItemCount() > 0) {
            mRecycler.smoothScrollToPosition(0);
        }
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    @Override
    public void onResult(UserListContract.UserListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUsersLoaded(boolean refresh, List<UserInfo> users) {
        // A refresh replaces every row and closes the header; a page result is appended on the
        // next frame, where appendData also marks load-more complete.
        if (refresh) {
            adapter.setNewData(users);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(() -> appendData(users));
        }
    }

    void appendData(List list) {
        adapter.addData(list);
        adapter.loadMoreComplete();
    }

    @Override
    public void onError(boolean refresh, String hint) {
        // A failed refresh puts the error image and hint into the empty view and ends the pull,
        // while a failed page load marks load-more as failed; both cases then toast the hint.
        if (refresh) {
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(hint);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::onLoadMoreFailed);
        }
        ToastUtils.show(getContext(), hint, Toast.LENGTH_SHORT);
    }

    final void onLoadMoreFailed() {
        adapter.loadMoreFail();
    }

    @Override
    public void showNoMoreData(boolean isNoMoreData) {
        // True is treated as an empty refresh: the rows are cleared, the empty view gets the empty
        // image and no-more-data text, and the pull ends. False ends load-more on the next frame.
        if (isNoMoreData) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.no_more_data));
            // Clears the adapter's backing list in place, so notifyDataSetChanged is what redraws
            // the grid.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::onLoadMoreEnded);
        }
    }

    final void onLoadMoreEnded() {
        adapter.loadMoreEnd();
    }

    @Override
    public UserInfo getLastUser() {
        return adapter.getLastData();
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        adapter.setEnableLoadMore(enabled);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Notifies the presenter on every view teardown; the next onViewCreated binds the new view
        // again.
        presenter.onReload();
    }

    @Override
    public void showMessage(String message, int duration) {
        ToastUtils.show(getContext(), message, duration);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only on a change, so repeated hints with the same value neither refresh again nor
        // log duplicate page start or end events.
        if (userVisible != isVisibleToUser) {
            userVisible = isVisibleToUser;
            if (isVisibleToUser) {
                // An automatic refresh happens only when the list is empty and isRefreshing() returns false.
                if (adapter.getData().size() == 0 && !mPtrFrame.isRefreshing()) {
                    mPtrFrame.post(mPtrFrame::autoRefresh);
                }
                EventLogger.pageStart(pageName);
            } else {
                EventLogger.pageEnd(pageName);
            }
        }
    }

    /**
     * Only feedPage 80000002 logs these ids; every other page ignores the event.
     */
    private void trackEvent(int eventId) {
        switch (feedPage) {
            case 80000002:
                EventLogger.logEventById(eventId);
                break;
        }
    }
}
