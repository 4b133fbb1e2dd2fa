/*
 * Shows the home feed: a pull-to-refresh list of user snapshots with load-more paging, plus an
 * optional header holding a banner and a four-column grid of hot users, each entry with a call
 * button. The fragment is the view side of a presenter that hands itself back through onResult;
 * the fragment asks it for pages, and the results arrive through the MainFeedView methods
 * implemented here. Starting a call goes through a guest check, an optional fee prompt dialog and
 * a progress dialog that stays up until call signalling reports finish or error. Page-visit
 * logging is kept paired across tab visibility changes and pause/resume.
 */
package com.calnotix.astraea.feed.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.SettingsUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.adapter.CallStatusAdapter;
import com.calnotix.astraea.feed.presenter.MainFeedContract.MainFeedPresenter;
import com.calnotix.astraea.feed.presenter.MainFeedContract.MainFeedView;
import com.calnotix.astraea.feed.presenter.MainFeedPresenterImpl;
import com.calnotix.astraea.feed.cache.MainFeedLocalSource;
import com.calnotix.astraea.feed.data.MainFeedRepository;
import com.calnotix.astraea.feed.remote.MainFeedRemote;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.MainFeedBean;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.usercenter.views.WebEmbedActivity;
import com.calnotix.astraea.video.CallSignalManager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐
 */

public class MainFragment extends BaseFragment implements MainFeedView {


    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;

    /**
     * Status label color, chosen by live_status: 0 free, 1 living, any other value offline.
     */
    @BindColor(R.color.black)
    int mColorFree;
    @BindColor(R.color.call_state_living)
    int mColorLiving;
    @BindColor(R.color.call_duration)
    int mColorOffline;

    @BindDimen(R.dimen.x20)
    int mGridSpace;

    @BindDimen(R.dimen.x40)
    int mBeanSize;

    @BindString(R.string.status_free)
    String mTxtStatusFree;
    @BindString(R.string.status_live)
    String mTxtStatusLiving;
    @BindString(R.string.status_offline)
    String mTxtStatusOffline;


    /**
     * Main list adapter; after each full load, index 0 holds a placeholder entry with hot_type 99,
     * followed by the user snapshots.
     */
    private CallStatusAdapter adapter;

    private View emptyView;

    private ImageView emptyImage;
    private TextView emptyText;

    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    private RecyclerView hotRecycler;
    private BaseQuickAdapter<UserInfo> hotAdapter;
    private Drawable freeIcon;
    private Drawable livingIcon;
    private Drawable offlineIcon;
    private View headerView;
    /**
     * Source list for the banner; banner click positions map to it with an offset of one (see
     * handleBannerClick).
     */
    private List<UserInfo> bannerUsers;

    private MainFeedPresenter presenter;
    private Banner banner;
    private Dialog callFeeDialog;
    /**
     * Set only when the fragment pauses while visible, so onResume restarts page logging only for
     * a page that this pause ended.
     */
    private boolean pausedWhileVisible;

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    /**
     * The new presenter is not stored here. The field is set only through onResult, which must
     * have run before onViewCreated calls attachView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any views exist so that initViews can attach the listeners and the empty
        // view to it.
        adapter = new CallStatusAdapter(null);
        // Call button icons for the three live states, shared by every hot user row.
        freeIcon = getResources().getDrawable(R.drawable.call_free);
        livingIcon = getResources().getDrawable(R.drawable.call_living);
        offlineIcon = getResources().getDrawable(R.drawable.call_offline);

        //创建P层
        new MainFeedPresenterImpl(getContext(), MainFragment.this, MainFeedRepository.getInstance(MainFeedLocalSource.getInstance(getContext()), MainFeedRemote.getInstance()));
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
        initViews();
        // Posted so the automatic refresh starts after the frame is attached; autoRefresh runs the
        // handler's onRefreshBegin, which makes the first load.
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    private void initViews() {
        mRv.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        mRv.setLayoutManager(layoutManager);

        mRv.addOnItemTouchListener(new OnItemChildClickListener() {
            // Only rows whose item type is 0 open the profile; rows of any other type do nothing
            // on a plain click.
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //非功能节点点击->跳转至“关于Ta”(选择item类型后，跳转)
                if (MainFragment.this.adapter.getItem(position).getItemType() == 0) {
                    openUserFeed(MainFragment.this.adapter.getItem(position));
                }
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final UserInfo info = MainFragment.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.linear_selector:
                        EventLogger.logEvent("VideoList_4");
                        // Flips the channel between 0 and 1, e.g. 0 becomes 1 and shows the
                        // selector mark, then reloads from the top.
                        presenter.setChannel(1 - presenter.getChannel());
                        view.findViewById(R.id.iv_selector).setVisibility(presenter.getChannel() == 1 ? View.VISIBLE : View.GONE);
                        presenter.loadFeed(true, true);
                        break;

                    case R.id.linear_call:
                        EventLogger.logEvent("VideoList_3");
                        // Guests are sent to login instead of calling, and the return skips the
                        // rest of the handler.
                        if (UserManager.isGuest()) {
                            startLogin();
                            return;
                        }
                        // A call starts only for live_status 0 (free); the fee prompt appears
                        // unless the user turned it off from the dialog's checkbox.
                        if (info.live_status == 0) {
                            if (SettingsUtils.isCallFeePromptEnabled(getContext())) {
                                showCallFeeDialog(info);
                            } else {
                                startCall(info);
                            }
                        }
                        break;
                }
            }
        });
        // The header is also registered as a UI handler so that it follows the pull progress.
        PtrHeaderView headerView = PtrHeaderView.create(getContext(), mPtrFrame);
        mPtrFrame.setHeaderView(headerView);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.addPtrUIHandler(headerView);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //下拉刷新时不加载更多
                showRefreshing(false);
                presenter.loadFeed(true, false);
            }
        });
        // Load-more requests go through refreshListData, which posts loadFeed(false, false) so
        // that it runs after the adapter's callback returns.
        adapter.setOnLoadMoreListener(this::refreshListData);

        // Built once and reused; showError and showEmptyState only change its image and text.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);

        adapter.setEmptyView(emptyView);
        adapter.setHeaderAndEmpty(true);
        mRv.setAdapter(adapter);
    }

    void refreshListData() {
        mRv.post(this::loadFeedData);
    }

    void loadFeedData(){
        presenter.loadFeed(false, false);
    }

    private void showCallFeeDialog(final UserInfo info) {
        // The dialog and its cancel handler are built on first use only; the OK handler is
        // replaced on every show so that it captures the user passed this time.
        if (callFeeDialog == null) {
            callFeeDialog = new Dialog(getContext(), R.style.Theme_Dialog);
            callFeeDialog.setContentView(R.layout.dialog_call_fee);
            callFeeDialog.findViewById(R.id.cancel).setOnClickListener(this::onCallFeeCancel);
        }
        callFeeDialog.findViewById(R.id.ok).setOnClickListener(v -> onCallFeeConfirm(info, v));

        TextView hintView = callFeeDialog.findViewById(R.id.hint);
        String hint = getString(R.string.call_fee_prompt, info.fee_standard);
        SpannableString spanBuilder = new SpannableString(hint);
        Drawable d = getResources().getDrawable(R.drawable.bean);
        d.setBounds(0, 0, mBeanSize, mBeanSize);
        // The formatted prompt must contain the character 豆; its first occurrence is replaced by
        // the bean drawable, sized mBeanSize on each side.
        int start = hint.indexOf("豆");

        spanBuilder.setSpan(new ImageSpan(d), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        hintView.setText(spanBuilder);
        callFeeDialog.show();
    }

    private void onCallFeeCancel(View view)
    {
        callFeeDialog.dismiss();
    }

    void onCallFeeConfirm(UserInfo info, View view)
    {
        startCall(info);

        // The call has already started; a checked box turns the prompt off, so later calls go
        // straight to startCall.
        if (((CheckBox) callFeeDialog.findViewById(R.id.cb)).isChecked()) {
            SettingsUtils.setCallFeePromptEnabled(getContext(), false);
        }

        callFeeDialog.dismiss();
    }

    private void startCall(UserInfo info) {
        // Pushes the callee's name and avatar into the IM user cache before signalling starts.
        refreshRongUserInfo(info);
        // The progress dialog stays up until the listener reports finish or error, and both paths
        // dismiss it.
        showProgress(true, "请稍后...");
        CallSignalManager.startCall(getContext(), new CallSignalManager.CallListener() {
            @Override
            public void onFinish() {
                showProgress(false, "");
            }

            @Override
            public void onError(String message) {
                showProgress(false, "");
                showMessage(message);
            }
        }, info.user_id, info.nickname, info.user_no, info.avatar);
    }

    private void openUserFeed(UserInfo info) {
        Intent intent = new Intent(getContext(), UserFeedActivity.class);
        intent.putExtra("nickname", info.nickname);
        intent.putExtra("avatar", info.avatar);
        intent.putExtra("role_id", info.role_id);
        intent.putExtra("banner", info.banner);
        intent.putExtra("user_no", info.user_no);
        intent.putExtra("user_id", info.user_id);
        // Picks the page id by whether the profile belongs to the signed-in user.
        intent.putExtra("page_id", TextUtils.equals(info.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Banner auto-play and page logging follow tab visibility; banner is null until the first
        // feed has been shown.
        if (isVisibleToUser) {
            if (banner != null) banner.startAutoPlay();
            EventLogger.pageStart("首页");
        } else {
            if (banner != null) banner.stopAutoPlay();
            EventLogger.pageEnd("首页");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a visible page was started, so only then is it ended and the flag set.
        if (getUserVisibleHint()) {
            pausedWhileVisible = true;
            EventLogger.pageEnd("首页");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedWhileVisible && getUserVisibleHint()) {
            EventLogger.pageStart("首页");
        }
        // Cleared every time, so a later resume with no visible pause before it does not log a
        // start.
        pausedWhileVisible = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    public void refreshToTop() {
        // Both views can be null here, because unbinding sets them to null.
        if (mRv != null) {
            mRv.smoothScrollToPosition(0);
        }
        if (mPtrFrame != null) {
            mPtrFrame.post(mPtrFrame::autoRefresh);
        }
    }


    @OnClick({R.id.iv_search, R.id.frame_fuli})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                // Zero animation resources make the search screen appear without a transition.
                getActivity().overridePendingTransition(0, 0);
                break;

            case R.id.frame_fuli:
                BusProvider.getInstance().post(new RangeEvent(10006));
                break;
        }
    }


    @Override
    public void showMainFeed(MainFeedBean data) {

        // The header is built once, on the first feed; later calls only swap the new hot users
        // list into the existing hot adapter.
        if (banner == null || headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_banner, mRv, false);
            headerView.findViewById(R.id.header_hot).setOnClickListener(this::onHotUsersHeaderClick);
            hotRecycler = headerView.findViewById(R.id.rv_hot);
            final int space=getResources().getDimensionPixelSize(R.dimen.x45);
            hotRecycler.addItemDecoration(new GridSpacingItemDecoration(space,0,false,false,false));
            headerView.findViewById(R.id.header_hot).setOnClickListener(this::onHotUsersClick);

            banner = headerView.findViewById(R.id.banner);
            banner.setImageLoader(new ImageLoaderInterface() {

                @Override
                public View createImageView(Context context) {

                    return createDrawee(context);
                }

                @Override
                public void displayImage(Context context, Object path, View imageView) {
                    loadBannerImage(context, path, (SimpleDraweeView) imageView);
                }

                public void loadBannerImage(Context context, Object path, SimpleDraweeView view) {
                    // The banner images are the UserInfo objects passed to setImages, so each path
                    // is cast back and its banner URL is loaded.
                    ImageLoader.load(view, ((UserInfo) path).banner);
                }

                public SimpleDraweeView createDrawee(Context context) {
                    return (SimpleDraweeView) LayoutInflater.from(MainFragment.this.getContext()).inflate(R.layout.simple_drawee_image, null);
                }
            }).setIndicatorGravity(6).setOnBannerClickListener(this::handleBannerClick);

            // Clicking a name or avatar in the hot grid opens the profile; the call button goes
            // through the same guest, status and fee-prompt checks as the main list.
            hotRecycler.addOnItemTouchListener(new OnItemChildClickListener() {
                @Override
                public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    UserInfo info = hotAdapter.getItem(position);
                    switch (view.getId()) {
                        case R.id.tv_nickname:
                        case R.id.sdv_avatar:
                            openUserFeed(info);
                            break;
                        case R.id.linear_call:
                            EventLogger.logEvent("VideoList_2");
                            if (UserManager.isGuest()) {
                                startLogin();
                                return;
                            }
                            if (info.live_status == 0) {
                                if (SettingsUtils.isCallFeePromptEnabled(getContext())) {
                                    showCallFeeDialog(info);
                                } else {
                                    startCall(info);
                                }
                            }
                            break;
                    }
                }
            });
            // Hot users are laid out four per row.
            hotRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
            hotAdapter = new BaseQuickAdapter<UserInfo>(R.layout.item_main_hot, data.hot_avatar_users) {
                @Override
                protected void convert(BaseViewHolder helper, UserInfo item, int position) {
                    bindHotUser(helper, item, position);
                }

                protected void bindHotUser(BaseViewHolder helper, UserInfo info, int position) {
                    // Every state attribute uses the same three-way choice: 0 free, 1 living,
                    // anything else offline.
                    helper.setText(R.id.tv_nickname, info.nickname)
                            .setText(R.id.tv_state, info.live_status == 0 ? mTxtStatusFree
                                    : info.live_status == 1 ? mTxtStatusLiving : mTxtStatusOffline)
                            .setImageDrawable(R.id.iv_call, info.live_status == 0 ? freeIcon
                                    : info.live_status == 1 ? livingIcon : offlineIcon)
                            .setTextColor(R.id.tv_state, info.live_status == 0 ? mColorFree
                                    : info.live_status == 1 ? mColorLiving : mColorOffline)
                            .setBackgroundRes(R.id.linear_call, info.live_status == 0 ? R.drawable.btn_call_free
                                    : info.live_status == 1 ? R.drawable.btn_call_living : R.drawable.btn_call_offline)
                            .setText(R.id.tv_duration, DateFormatter.formatDuration(info.durations))
                            .addOnClickListener(R.id.tv_nickname)
                            .addOnClickListener(R.id.linear_call)
                            .addOnClickListener(R.id.sdv_avatar)
                            .setImageUrl(R.id.sdv_avatar, ImageLoader.resolveUrl(info.avatar));
                }
            };
            hotRecycler.setAdapter(hotAdapter);
        } else {
            hotAdapter.setNewData(data.hot_avatar_users);
        }

        // Rebuilds the list with the placeholder at index 0 followed by the snapshots, e.g. 10
        // snapshots give 11 items.
        List<UserInfo> users = new ArrayList<>();
        UserInfo draft = new UserInfo();
        draft.hot_type = 99;
        users.add(draft);
        users.addAll(data.user_snap_dtos);
        adapter.setNewData(users);

        // Ends the pull-to-refresh animation now that the data is shown.
        mPtrFrame.refreshComplete();

        bannerUsers = data.hot_banner_users;
        // Removed first so the header is never added twice; it is added back only when banner
        // users exist, so an empty or null list leaves no banner header.
        adapter.removeHeaderView(headerView);
        if (bannerUsers != null && bannerUsers.size() > 0) {
            banner.setImages(bannerUsers);

            adapter.addHeaderView(headerView);

            banner.start();
        }
    }

    private void onHotUsersHeaderClick(View view)
    {
        startActivity(new Intent(getContext(), HotUsersActivity.class));
    }
    private void onHotUsersClick(View view)
    {
        startActivity(new Intent(getContext(), HotUsersActivity.class));
    }

    void handleBannerClick(int position) {
        // Positions are treated as one-based: position 1 opens bannerUsers index 0, and position 0
        // is ignored. hot_type 0 opens the profile, 1 opens the href link, and any other value
        // does nothing.
        if (bannerUsers.size() > 0 && position > 0) {
            UserInfo item = bannerUsers.get(position - 1);
            EventLogger.logEvent("VideoList_1");
            switch (item.hot_type) {
                case 0: {
                    openUserFeed(item);
                    break;
                }
                case 1: {
                    openWebEmbed(item.href);
                    break;
                }
            }
        }
    }

    private void openWebEmbed(String url) {
        Intent intent = new Intent(getContext(), WebEmbedActivity.class);
        // The link is passed under the key video_url.
        intent.putExtra("video_url", url);
        startActivity(intent);
    }

    @Override
    public void showError(boolean isEmpty, String e) {

        // isEmpty chooses between a failure of the whole list, shown in the empty view, and a
        // failed page, shown through the load-more footer; the toast appears in both cases.
        if (isEmpty) {
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(e);
            mPtrFrame.refreshComplete();
        } else {
            mRv.post(this::showLoadMoreFail);
        }
        showMessage(e);
    }


     void showLoadMoreFail() {
        adapter.loadMoreFail();
    }

    @Override
    public void showEmptyState(boolean isForceRefresh) {
        // A forced refresh with no data shows the empty picture and text; otherwise paging is
        // marked as finished.
        if (isForceRefresh) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.fx_no_more_data));
            mPtrFrame.refreshComplete();
        } else {
            mRv.post(this::showLoadMoreEnd);
        }
    }

     void showLoadMoreEnd() {
        adapter.loadMoreEnd();
    }

    public void showProgress(boolean isShow, String hint) {
        if (isShow) {
            // A new dialog is created on every show; dismissing it also clears the field, so a
            // second dismiss does nothing.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(hint);
            progressDialog.setOwnerActivity(getActivity());
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    private void refreshRongUserInfo(UserInfo info) {  //刷新用户信息
        // An avatar that contains "http" is used as is. Otherwise it is prefixed, e.g. "a.jpg"
        // becomes baseUrl + "a.jpg".
        RongIM.getInstance().refreshUserInfoCache(ImManager.toRongUserInfo(new UserInfo().setUser_id(info.user_id).setAvatar(info.avatar.contains("http") ? info.avatar : ImageLoader.baseUrl + info.avatar).setNickname(info.nickname)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onReload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showUserSnaps(List<UserInfo> data, boolean isForceRefresh) {
        // Posted, so the adapter is updated from the list's message queue after the current
        // callback.
        mRv.post(() -> showUsers(isForceRefresh, data));
    }

    private void showUsers(boolean isForceRefresh, List<UserInfo> data) {
        // A forced refresh inserts the placeholder into the given list itself and replaces the
        // adapter data; otherwise the page is appended and the load-more state reset.
        if (isForceRefresh) {
            UserInfo draft = new UserInfo();
            draft.hot_type = 99;
            data.add(0, draft);
            adapter.setNewData(data);
        } else {
            adapter.addData(data);
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(getContext(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public UserInfo getCurrentUser() {
        return adapter.getLastData();
    }

    public void startLogin()
    {
        // Uses request code 106; the result reaches the presenter through onActivityResult.
        startActivityForResult(new Intent(getContext(), LoginActivity.class),106);
    }


    @Override
    public void showRefreshing(boolean refreshing) {
        // false disables load-more; onRefreshBegin relies on this during a pull refresh.
        adapter.setEnableLoadMore(refreshing);
    }

    @Override
    public void onResult(MainFeedPresenter p) {
        presenter = p;
    }


}
