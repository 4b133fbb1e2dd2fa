/*
 * Shows one page of a user listing, where the layout, spacing, header and column count depend on
 * the pageType argument, with pull-to-refresh and load-more. It is the view side of a presenter
 * pair: pulls and load-more go to presenter.loadUsers, and the presenter answers through
 * onUsersLoaded, showLoadError, showEmptyState and setLoadMoreEnabled. Tapping a user opens their
 * feed. Tapping the call control logs an event, sends guests to login, and otherwise starts a
 * video call, first showing a fee prompt while that setting is on. The presenter must be set
 * through setPresenter before onViewCreated, which attaches the view to it.
 */
package com.calnotix.astraea.feed.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemClickListener;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.SettingsUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.oss.BeanSpanBuilder;
import com.calnotix.astraea.common.widgets.EdgeSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.adapter.MainUsersAdapter;
import com.calnotix.astraea.feed.cache.UserInfoCache;
import com.calnotix.astraea.feed.contract.MainUsersContract.MainUsersPresenter;
import com.calnotix.astraea.feed.contract.MainUsersContract.MainUsersView;
import com.calnotix.astraea.feed.data.UserRepository;
import com.calnotix.astraea.feed.presenter.MainUsersPresenterImpl;
import com.calnotix.astraea.feed.remote.UserRemote;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.video.CallSignalManager;
import com.calnotix.astraea.model.entity.UserInfo;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;

import java.util.List;

public class MainUsersFragment extends BaseFragment implements MainUsersView {
    @BindView(R.id.fr_main_ptr)
    PtrFrameLayout mPtrFrame;
    @BindView(R.id.fr_main_rv)
    RecyclerView mRecycler;


    private MainUsersPresenter presenter;

    @BindDimen(R.dimen.x15)
    int mLatestHorizontalSpacing;
    @BindDimen(R.dimen.y40)
    int mLatestVerticalSpacing;

    @BindDimen(R.dimen.x20)
    int mHotHorizontalSpacing;
    @BindDimen(R.dimen.y40)
    int mHotVerticalSpacing;

    @BindDimen(R.dimen.x40)
    int mBeanSize;

    private MainUsersAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener;

    private ProgressDialog progressDialog;

    private View emptyView;
    private TextView emptyTextView;
    private ImageView emptyImageView;
    /**
     * pageType stays 0 and pageName stays null when no arguments were given. A pageType of 0 falls
     * to the default two-column layout.
     */
    private int pageType;
    private String pageName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt("pageType");
            pageName = bundle.getString("pageName");
        }
        // This method does not keep the presenter it builds. The presenter field is assigned only
        // in setPresenter, and onViewCreated depends on that field being set.
        new MainUsersPresenterImpl(this,
                getContext(),
                pageType,
                UserRepository.getInstance(
                        UserInfoCache.getInstance(getContext()), UserRemote.getInstance()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
        int layoutId = R.layout.item_hot_users;
        // pageType 80000013 uses item_latest_users with the latest spacing, 80000015 uses
        // item_meinv_users with edge spacing, and any other value uses item_hot_users with the hot
        // spacing.
        switch (pageType) {
            case 80000013:
                layoutId = R.layout.item_latest_users;
                mRecycler.addItemDecoration(new GridSpacingItemDecoration(mLatestHorizontalSpacing, mLatestVerticalSpacing, false, false, true));
                break;
            case 80000015:
                layoutId = R.layout.item_meinv_users;
                mRecycler.addItemDecoration(new EdgeSpacingItemDecoration(mHotVerticalSpacing));
                break;
            default:
                mRecycler.addItemDecoration(new GridSpacingItemDecoration(mHotHorizontalSpacing, mHotVerticalSpacing, false, false, false));
                break;
        }
        adapter = new MainUsersAdapter(layoutId, null, pageType);
        if (pageType == 80000015) {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        } else {
            // 80000015 gets a vertical list. Every other value gets a grid, with three columns for
            // 80000013 and two otherwise; for example, 80000014 gives two.
            final int columnCount = pageType == 80000013 ? 3 : 2;
            layoutManager = new GridLayoutManager(getContext(), columnCount);
        }
        mRecycler.setLayoutManager(layoutManager);
        // Turns off item animations, so data replacements and appends show without animated
        // changes.
        mRecycler.setItemAnimator(null);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll events are forwarded to scrollListener only when one has been set.
                if (scrollListener != null)
                    scrollListener.onScrolled(recyclerView, dx, dy);
            }
        });
        mRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                final UserInfo user = MainUsersFragment.this.adapter.getItem(position);
                openUserFeed(user);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final UserInfo model = MainUsersFragment.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.btn_call:
                    case R.id.linear_call:
                        final String eventId = pageType == 80000015 ? "VideoList_5" : "VideoList_2";
                        EventLogger.logEvent(eventId);
                        if (UserManager.isGuest()) {
                            openLogin();
                        } else {
                            // A call starts only when live_status is 0. For any other value the
                            // tap does nothing beyond the event logged above.
                            if (model.live_status == 0) {
                                // While the fee prompt setting is on, the dialog is shown and the
                                // call waits for its OK button.
                                if (SettingsUtils.isCallFeePromptEnabled(getContext())) {
                                    showCallFeeDialog(model);
                                } else {
                                    startCall(model);
                                }
                            }
                        }
                        break;
                }
            }
        });
        mRecycler.setAdapter(adapter);
        final PtrHeaderView headerView = PtrHeaderView.create(getContext(), mPtrFrame);
        mPtrFrame.setHeaderView(headerView);
        mPtrFrame.addPtrUIHandler(headerView);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Load-more is turned off during a refresh so the two loads do not overlap. The
                // presenter turns it back on through setLoadMoreEnabled.
                adapter.setEnableLoadMore(false);
                presenter.loadUsers(true, false);
            }
        });
        // The empty view is inflated without a parent, so it is given match-parent params
        // explicitly. showLoadError and showEmptyState later swap its image and text.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyTextView = emptyView.findViewById(R.id.empty_tv);
        emptyImageView = emptyView.findViewById(R.id.empty_iv);
        emptyTextView.setText(getString(R.string.main_no_more_data));
        adapter.setEmptyView(emptyView);
        adapter.setOnLoadMoreListener(this::postLoadMore);
        // Only 80000013 and 80000014 get a header view; every other page type has none.
        if (pageType == 80000013) {
            final View headerHorizontal = LayoutInflater.from(getContext()).inflate(R.layout.header_main_latest, mRecycler, false);
            adapter.addHeaderView(headerHorizontal);
        } else if (pageType == 80000014) {
            final View headerHorizontal = LayoutInflater.from(getContext()).inflate(R.layout.header_hot_user, mRecycler, false);
            adapter.addHeaderView(headerHorizontal);
        }
        // Posting defers the automatic refresh until the frame is laid out. It then runs
        // onRefreshBegin, which loads the first page.
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    private Dialog callFeeDialog;

    private void showCallFeeDialog(UserInfo model) {
        // The dialog and its cancel listener are created once and then reused.
        if (callFeeDialog == null) {
            callFeeDialog = new Dialog(getContext(), R.style.Theme_Dialog);
            callFeeDialog.setContentView(R.layout.dialog_call_fee);
            callFeeDialog.findViewById(R.id.cancel).setOnClickListener(this::dismissCallFeeDialog);

        }
        // The OK listener is replaced on every show because it captures the user tapped this time.
        // Without this, it would keep calling the first user.
        callFeeDialog.findViewById(R.id.ok).setOnClickListener(v -> confirmCall(model, v));
        final TextView hintTv = callFeeDialog.findViewById(R.id.hint);
        final long fee = model.fee_standard;
        // fee_standard is formatted into the prompt string, and BeanSpanBuilder then styles that
        // text using mBeanSize.
        final String hintText = getString(R.string.call_fee_prompt, fee);
        hintTv.setText(BeanSpanBuilder.buildBeanSpan(getResources(), hintText, mBeanSize));
        callFeeDialog.show();
    }

    private void dismissCallFeeDialog(View view) {
        callFeeDialog.dismiss();
    }

    private void confirmCall(UserInfo model, View view) {
        startCall(model);
        //选中，不再提示，设置更新呼叫时的提示
        CheckBox cb = callFeeDialog.findViewById(R.id.cb);
        // Ticking the box turns the setting off, so later calls skip the dialog and go straight to
        // startCall.
        if (cb.isChecked()) {
            SettingsUtils.setCallFeePromptEnabled(getContext(), false);
        }
        callFeeDialog.dismiss();
    }

    private void startCall(UserInfo model) {
        //刷新im用户信息
        refreshImUserInfo(model);
        // The progress dialog stays up until CallSignalManager reports onFinish or onError. Both
        // end in finishLoading, and only the error path shows a toast with its message.
        showProgress(true, "请稍后...");
        CallSignalManager.startCall(getContext(), new CallSignalManager.CallListener() {
            @Override
            public void onFinish() {
                finishLoading(true, "");
            }

            @Override
            public void onError(String msg) {
                finishLoading(false, msg);
            }
        }, model.user_id, model.nickname, model.user_no, model.avatar);
    }

    final void postLoadMore() {
        // The load-more callback is posted to the recycler so the presenter call runs after the
        // current scroll or layout pass.
        mRecycler.post(this::loadMoreUsers);
    }

    final void loadMoreUsers() {
        presenter.loadUsers(false, false);
    }

    final void finishLoading(boolean success, String message) {
        showProgress(false, "");
        if (!success)
            showToast(message);
    }

    /**
     * 刷新IM用户信息
     */
    private void refreshImUserInfo(final UserInfo model) {
        // Avatars containing "http" are used as they are. Others are joined to baseUrl.
        final UserInfo data = new UserInfo()
                .setUser_id(model.user_id)
                .setAvatar(model.avatar.contains("http") ? model.avatar : ImageLoader.baseUrl + ImageLoader.encodePath(model.avatar))
                .setNickname(model.nickname);
        // The rebuilt UserInfo goes into RongIM's user cache, so the cached entry for this user
        // carries the nickname and the resolved avatar.
        RongIM.getInstance().refreshUserInfoCache(ImManager.toRongUserInfo(data));
    }


    public void openLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // Login is started for a result with request code 106.
        startActivityForResult(intent, 106);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_users;
    }

    public void scrollToTop() {
        if (mRecycler != null) {
            View topView = mRecycler.getChildAt(0);
            final int firstVisible = layoutManager.findFirstVisibleItemPosition();
            // Scrolls only when there are items and the list is not already at the top. For
            // example, first visible 0 with the top child at -12 scrolls, while first visible 0
            // with the top child at 0 does not. The refresh below runs either way.
            if (adapter.getItemCount() > 0 && topView != null && (firstVisible > 0 || topView.getTop() < 0)) {
                mRecycler.smoothScrollToPosition(0);
            }
        }
        if (mPtrFrame != null) {
            mPtrFrame.post(mPtrFrame::autoRefresh);
        }
    }


    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        adapter.setEnableLoadMore(enabled);
    }

    @Override
    public void onUsersLoaded(final boolean refresh, final List<UserInfo> users) {
        // A refresh replaces the data and closes the pull header. A load-more page is appended in
        // a posted task so the adapter is not changed inside the pass that asked for it, and
        // loadMoreComplete then lets the next load-more fire.
        if (refresh) {
            adapter.setNewData(users);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(() -> appendUsers(users));
        }
    }

    private void appendUsers(List<UserInfo> users) {
        adapter.addData(users);
        adapter.loadMoreComplete();
    }

    @Override
    public void showLoadError(boolean refresh, String msg) {
        // A failed refresh keeps the existing rows and only turns the empty view into an error
        // state showing the message. A failed load-more marks the footer as failed in a posted
        // task. Both cases show a toast with the message.
        if (refresh) {
            emptyImageView.setImageResource(R.drawable.error);
            emptyTextView.setText(msg);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(() -> loadMoreFailed());
        }
        showToast(msg);
    }

    final void loadMoreFailed() {
        adapter.loadMoreFail();
    }


    @Override
    public void showEmptyState(boolean refresh) {
        // An empty refresh clears the adapter list in place and notifies the adapter, so the empty
        // view appears with the empty image. An empty load-more ends load-more in a posted task.
        if (refresh) {
            emptyImageView.setImageResource(R.drawable.empty);
            emptyTextView.setText(getString(R.string.main_no_more_data));
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(() -> loadMoreEnd());
        }
    }

    final void loadMoreEnd() {
        adapter.loadMoreEnd();
    }

    public void showProgress(boolean show, String message) {
        if (show) {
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

    @Override
    public void showToast(String message) {
        // Toasts appear only while the user visibility hint is true, unlike the attached-only
        // check in the recommend list.
        if (getUserVisibleHint())
            ToastUtils.show(getContext(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public UserInfo getLastUser() {
        // Exposes the adapter's last item through the view contract.
        return adapter.getLastData();
    }

    private void openUserFeed(UserInfo user) {
        final Intent intent = new Intent(getContext(), UserFeedActivity.class);
        intent.putExtra("nickname", user.nickname);
        intent.putExtra("avatar", user.avatar);
        intent.putExtra("role_id", user.role_id);
        intent.putExtra("banner", user.banner);
        intent.putExtra("user_no", user.user_no);
        intent.putExtra("user_id", user.user_id);
        // page_id is 80000005 for the logged-in user's own feed and 80000004 for anyone else.
        intent.putExtra("page_id", TextUtils.equals(user.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004);
        startActivity(intent);
    }

    @Override
    public void setPresenter(MainUsersPresenter presenter) {
        this.presenter = presenter;
    }

    public void reportPageStat(boolean resume) {
        // No page events are logged when no pageName was given.
        if(TextUtils.isEmpty(pageName)) return;
        if (resume) {
            EventLogger.pageStart(pageName);
        } else {
            EventLogger.pageEnd(pageName);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Paired with onPause and onResume, so pageStart and pageEnd are logged once per change of
        // the visible, resumed state.
        if (isResumed()) {
            reportPageStat(isVisibleToUser);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
       // presenter.onReload runs after the base class has torn down the view.
       presenter.onReload();
    }
}
