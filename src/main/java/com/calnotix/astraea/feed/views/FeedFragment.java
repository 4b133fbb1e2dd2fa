/*
 * Shows a pull-to-refresh, pageable list of moments for one feed page, and sends the user from the
 * list to details, profile, video, atlas, login, recharge and payment screens. The fragment is the
 * view for a moment presenter: it asks the presenter to load, like, buy, take down or delete
 * moments, and the presenter calls the show and remove methods here to change the adapter. The
 * page number given to newInstance picks the analytics tracker, the empty-view height, whether
 * profile taps are ignored and whether the notice header can appear. Visibility hints and
 * resume/pause together drive page-start and page-end logging, and bus subscriptions clear and
 * reload the list on user or session events.
 */
package com.calnotix.astraea.feed.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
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

import com.teldalin.astraealib.AuthConfig;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.NetworkUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.AppLifecycleCallbacks;
import com.calnotix.astraea.common.AppState;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.common.widgets.audio.AudioPlayer;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridAdapter;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.eventlog.EventTracker;
import com.calnotix.astraea.eventlog.PrimaryEvents;
import com.calnotix.astraea.eventlog.SecondaryEvents;
import com.calnotix.astraea.feed.adapter.MomentAdapter;
import com.calnotix.astraea.feed.data.MomentRepository;
import com.calnotix.astraea.feed.cache.MomentLocalSource;
import com.calnotix.astraea.feed.remote.MomentRemote;
import com.calnotix.astraea.feed.presenter.MomentContract;
import com.calnotix.astraea.feed.presenter.MomentPresenterImpl;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.PayDialog;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.astraea.video.VideoActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be created through newInstance so onCreate finds its arguments; without them each value
 * read from the bundle keeps its default (page 0, null names and user id).
 */
public class FeedFragment extends BaseFragment implements MomentContract.MomentView {

    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;

    @BindView(R.id.rv)
    RecyclerView mRecycler;

    @BindDimen(R.dimen.x300)
    int mAudioMaxWidth;
    @BindDimen(R.dimen.x200)
    int mAudioMinWidth;

    /**
     * Assigned only in onResult; every use from onViewCreated on assumes that callback has already
     * run.
     */
    MomentContract.MomentPresenter presenter;

    MomentAdapter adapter;

    /**
     * Page id sent with every loadMoments call; 80000000 and 80000001 select the primary tracker,
     * while 80000004 and 80000005 ignore author taps and give the empty view wrap-content height.
     */
    int feedPage;
    String userId;

    private String feedName;
    private int feedFlags;

    /**
     * Mirrors the last setUserVisibleHint value; a pull-to-refresh that needs a domain check or a
     * login goes ahead only when it is true.
     */
    boolean userVisible;

    private NineGridAdapter<ImageInfo> imageGridAdapter;

    AudioPlayer audioPlayer;

    private ProgressDialog progressDialog;

    private PayDialog payDialog;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;

    /**
     * The moment whose details screen was last opened from a row tap; showMoment copies fresh
     * values into this same object so its row in the list shows them.
     */
    MomentInfo selectedMoment;

    private View noticeHeader;
    /**
     * Data index of the locked moment awaiting purchase, -1 until a locked atlas is tapped;
     * showMomentUpdate writes the bought moment back at this index.
     */
    private int pendingPosition = -1;
    /**
     * Chosen once in onCreate from feedPage and used for all tap, audio, like, refresh and
     * load-more logging.
     */
    EventTracker analytics;

    public static FeedFragment newInstance(int page, String feedName, int flags) {
        // Passes an empty user id, so feeds not tied to one user send "" rather than null to
        // loadMoments.
        return newInstance(page, feedName, "", flags);
    }

    public static FeedFragment newInstance(int page, String feedName, String userId, int flags) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putInt("feedPage", page);
        args.putString("feedName", feedName);
        args.putString("userId", userId);
        args.putInt("feedFlags", flags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            feedPage = args.getInt("feedPage");
            feedName = args.getString("feedName");
            userId = args.getString("userId");
            feedFlags = args.getInt("feedFlags");
        }

        // Only the two listed page ids get the primary tracker; any other value, including 0 when
        // arguments are missing, falls back to the secondary one.
        switch (feedPage) {
            case 80000000:
            case 80000001:
                analytics = new PrimaryEvents();
                break;
            default:
                analytics = new SecondaryEvents();
                break;
        }

        // The new presenter is not kept from this expression; the field is filled later through
        // onResult. The repositories are built on the application context rather than the
        // fragment's.
        new MomentPresenterImpl(getContext(), this, MomentRepository.getInstance(MomentLocalSource
                .getInstance(AstraeaApplication.getAppContext()), MomentRemote.getInstance()), feedPage);


        imageGridAdapter = new NineGridAdapter<ImageInfo>() {
            @Override
            protected void bindImage(Context context, SimpleDraweeView itemView, ImageInfo dataBean, boolean isSingle) {
                // A single image is shown from its start edge without cropping, while images in a
                // multi-image grid are centre-cropped to fill their cells.
                itemView.getHierarchy().setActualImageScaleType(isSingle ? com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_START : com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
                ImageLoader.load(itemView, dataBean.image_url);
            }

            @Override
            protected void onItemClick(Context context, int position, MomentInfo info, int index) {
                // For status 2 the atlas opens at once only for its author or when pay is
                // non-zero; anyone else is sent to login if a guest, or else to the pay dialog.
                if (info.status == 2) {
                    if (TextUtils.equals(UserManager.getUser().user_id, info.user.user_id) || info.pay != 0) {
                        analytics.onPaidAtlasOpen();//已购买的图集
                        openAtlas(position, info);
                    } else {
                        analytics.onLockedAtlasClick();//未购买的图集
                        if (UserManager.isGuest()) {
                            showLoginRequired();
                        } else {
                            // Recorded before the pay dialog opens so showMomentUpdate knows which
                            // row to replace once the presenter reports the purchase.
                            pendingPosition = index;
                            showPaidMoment(true, info);
                        }
                    }
                } else {
                    analytics.onFreeAtlasOpen();//所有免费的图集
                    openAtlas(position, info);
                }

            }
        };
        // Starts with an empty list that setNewData and addData fill later; the super-user setting
        // given here is re-applied through setOffShelf each time the page becomes visible.
        adapter = new MomentAdapter(new ArrayList<MomentInfo>(), imageGridAdapter,
                AppSettings.isSuperUser(getContext()));
        // onPayClick is handed to the dialog here; showPaidMoment separately sets a pay listener
        // bound to one moment each time it opens.
        payDialog = new PayDialog(getActivity(), this::onPayClick);
    }

    void onPayClick(View v) {
        if (UserManager.isGuest()) {
            showLoginRequired();
        } else {
            // Request code 115; its result is passed to the presenter in onActivityResult.
            startActivityForResult(new Intent(getContext(), RechargeActivity.class), 115);
        }
    }

    /**
     * Sends the moment's whole image list together with the tapped image's position so the atlas
     * opens on that image.
     */
    private void openAtlas(int position, MomentInfo info) {
        Intent intent = new Intent(getContext(), AtlasActivity.class);
        intent.putExtra("image_list", info.images);
        intent.putExtra("index", position);
        startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs onResult to have set presenter already; this attach and the bus registration are
        // undone in onDestroyView.
        presenter.attachView(this);
        BusProvider.getInstance().register(this);

        // A fresh player is made on each view creation; onStop releases it.
        audioPlayer = new AudioPlayer();
        audioPlayer.setErrorListener(this::onPlayError);

        // With no item animator, notifyItemChanged and notifyItemRemoved redraw rows without
        // change or removal animations.
        mRecycler.setItemAnimator(null);
        mRecycler.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the outer adapter field, since the listener's own adapter parameter hides
                // that name; a null item is ignored.
                MomentInfo info = FeedFragment.this.adapter.getItem(position);
                if (info != null) {
                    selectedMoment = info;
                    // selectedMoment is set first because showMoment later updates that same
                    // object; request code 113 returns through onActivityResult to the presenter.
                    startActivityForResult(new Intent(getContext(), MomentDetailsActivity.class)
                            .putExtra("moment", info), 113);
                }
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MomentInfo moment = FeedFragment.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.sdv_avatar: //跳转个人信息页
                    case R.id.tv_nickname:
                        // On pages 80000004 and 80000005 avatar and nickname taps do nothing.
                        if (feedPage == 80000004 || feedPage == 80000005) {
                            return;
                        }
                        analytics.onAvatarClick();//点击头像
                        Intent intent = new Intent(getContext(), UserFeedActivity.class);
                        intent.putExtra("nickname", moment.user.nickname);
                        intent.putExtra("avatar", moment.user.avatar);
                        intent.putExtra("role_id", moment.user.role_id);
                        intent.putExtra("banner", moment.user.banner);
                        intent.putExtra("user_no", moment.user.user_no);
                        intent.putExtra("user_id", moment.user.user_id);
                        // The profile page id is 80000005 when the moment's author is the
                        // logged-in user and 80000004 otherwise, the same two values this fragment
                        // treats as per-user pages.
                        if (TextUtils.equals(moment.user.user_id, UserManager.getUser().user_id)) { //我的主页
                            intent.putExtra("page_id", 80000005);
                        } else {//他人的主页
                            intent.putExtra("page_id", 80000004);
                        }
                        startActivity(intent);
                        break;
                    case R.id.sdv_cover:  //视频封面
                        Intent intent1 = new Intent(getContext(), VideoActivity.class);
                        intent1.putExtra("video", moment.video);
                        startActivity(intent1);
                        break;
                    case R.id.frame_audio://语音
                        if (moment.audio != null && !TextUtils.isEmpty(moment.audio.audio_url)) {
                            // Which event is logged depends on whether the player was playing
                            // before play is called.
                            if (audioPlayer.isPlaying()) {
                                analytics.onAudioStop();//停止播放语音
                            } else {
                                analytics.onAudioPlay();//播放语音
                            }
                            audioPlayer.play(moment.audio.audio_url, view.findViewById(R.id.iv_audio_anim));
                        }
                        break;
                    case R.id.iv_like:
                        ImageViewCheckBox likeButton = (ImageViewCheckBox) view;
                        // The checkbox state flips before the presenter is told. position is a
                        // data index, so the header count is added to get the adapter position:
                        // with the notice header shown, data index 2 is adapter position 3.
                        likeButton.toggle(2);
                        if (likeButton.isChecked()) {
                            analytics.onLike();
                        }
                        presenter.likeMoment(moment, likeButton.isChecked());
                        FeedFragment.this.adapter.notifyItemChanged(FeedFragment.this.adapter.getHeaderLayoutCount() + position);
                        break;
                    case R.id.tv_xiajia: //隐藏或删除动态
                        // Both choices send the current user id, the author id, the moment id, its
                        // status and its data index, the same kind of index removeMomentAt takes.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("确定下架？")
                                .setPositiveButton("下架", (dialog, which) -> onTakeDownConfirm(moment, position, dialog, which))
                                .setNeutralButton("永久删除", (dialog, which) -> onDeleteConfirm(moment, position, dialog, which))
                                .setNegativeButton("取消", null)
                                .show();
                        break;
                }
            }

            // dialog and which are unused; they only match the click listener signature.
            final void onTakeDownConfirm(MomentInfo moment, int position, DialogInterface dialog, int which) {
                presenter.takeDownMoment(UserManager.getUser().user_id, moment.user.user_id, moment.moment_id,
                        moment.status, position);
            }

            final void onDeleteConfirm(MomentInfo moment, int position, DialogInterface dialog, int which) {
                presenter.deleteMomentPermanently(UserManager.getUser().user_id, moment.user.user_id,
                        moment.moment_id, moment.status, position);
            }
        });
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(adapter);

        // The header view is both drawn by the frame and notified of pull progress through
        // addPtrUIHandler.
        PtrHeaderView ptrHeaderView = PtrHeaderView.create(getContext(), mPtrFrame);
        mPtrFrame.setHeaderView(ptrHeaderView);
        mPtrFrame.addPtrUIHandler(ptrHeaderView);
        mPtrFrame.setPullToRefresh(true);

        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // With the domain check on, a visible page re-fetches the domain before loading;
                // otherwise a valid auth config loads at once, and without one a visible page runs
                // the login check. A page that is not visible only ends the refresh so the header
                // closes.
                if (AppState.domainCheckEnabled) {
                    if (userVisible) {
                        AppLifecycleCallbacks.getInstance()
                                .fetchDomain(getContext().getApplicationContext(), this::onDomainResult);
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                } else {
                    if (AuthConfig.isValid()) {
                        analytics.onFeedRefresh();
                        // Turns adapter load-more off before the first page is requested.
                        showRefreshing(false);
                        presenter.loadMoments(true, feedPage, userId);
                        // Only this path updates the notice header; the login and domain paths go
                        // straight to loading.
                        showNoticeHeader();
                    } else if (userVisible) {
                        UserManager.checkLogin(this::onLoginResult);
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                }
            }

            final void onLoginResult(Boolean valid) {
                if (valid) {
                    showRefreshing(false);
                    presenter.loadMoments(true, feedPage, userId);
                } else {
                    mPtrFrame.refreshComplete();
                }
            }

            // On failure the message is the network error when offline and the server error
            // otherwise, shown with duration 1, the value of Toast.LENGTH_LONG.
            private void onDomainResult(Boolean success) {
                if (success) {
                    analytics.onFeedRefresh();
                    showRefreshing(false);
                    presenter.loadMoments(true, feedPage, userId);
                } else {
                    showMessage(NetworkUtils.isConnected() ? getContext().getString(R.string.server_error_msg)
                            : getContext().getString(R.string.network_error_msg), 1);
                    mPtrFrame.refreshComplete();
                }
            }
        });

        // Gives the adapter the two bound pixel widths, maximum first.
        adapter.setAudioWidthRange(mAudioMaxWidth, mAudioMinWidth);

        // Inflated without a parent, so layout params are set explicitly: wrap-content height on
        // the two per-user pages, full height elsewhere.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, feedPage == 80000004 || feedPage == 80000005 ?
                ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        // Page 80000001 has its own empty text; showEmptyState restores the same text after an
        // error has replaced it.
        emptyText.setText(getString(feedPage == 80000001 ? R.string.following_no_more_data : R.string.no_more_data));
        adapter.setEmptyView(emptyView);

        // Load-more requests are posted to the recycler rather than run inside the adapter's
        // callback.
        adapter.setOnLoadMoreListener(this::refreshList);

        // Posting delays the first automatic refresh until the frame has been attached and laid
        // out.
        mPtrFrame.post(mPtrFrame::autoRefresh);
    }

    void onPlayError(IOException e) {
        showMessage("播放失败，请重试", Toast.LENGTH_SHORT);
    }

    final void refreshList() {
        mRecycler.post(this::reloadFeed);
    }

    /**
     * false asks for the next page, which arrives through showMomentList or ends through
     * showEmptyState(false) or showLoadError.
     */
    final void reloadFeed() {
        analytics.onFeedLoadMore();
        presenter.loadMoments(false, feedPage, userId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed;
    }

    /**
     * Scrolls back only when the list is not already at the very top: the first visible position
     * is above 0, or the first child is partly scrolled off. Position 0 with top -40 scrolls;
     * position 0 with top 0 does not. The null checks cover calls made while views are not bound.
     */
    public void refresh() {
        if (mRecycler != null) {
            View v = mRecycler.getChildAt(0);
            int offset = layoutManager.findFirstVisibleItemPosition();
            if (adapter.getItemCount() > 0 && v != null && (offset > 0 || v.getTop() < 0)) {
                mRecycler.smoothScrollToPosition(0);
            }
        }
        if (mPtrFrame != null) {
            mPtrFrame.post(mPtrFrame::autoRefresh);
        }
    }

    @Override
    public void onResult(MomentContract.MomentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRefreshing(boolean result) {
        // The flag only decides whether the adapter may ask for more pages.
        adapter.setEnableLoadMore(result);
    }

    @Override
    public void onRefreshRequested() {
        // Refreshes the balance shown in the pay dialog from the user's current total.
        if (payDialog != null) {
            payDialog.updateBalance(UserManager.getUser().total_balance);
        }
    }

    @Override
    public void showMoment(MomentInfo info) {
        // selectedMoment must have been set by a row tap; its fields are changed in place so the
        // same object stays in the list, and indexOf then finds its data index to notify.
        if (adapter != null) {
            selectedMoment.like_count = info.like_count;
            selectedMoment.like_status = info.like_status;
            selectedMoment.comment_count = info.comment_count;
            selectedMoment.images = info.images;
            selectedMoment.pay = info.pay;
            selectedMoment.reward = info.reward;
            selectedMoment.reward_money = info.reward_money;
            int index = adapter.getData().indexOf(selectedMoment);
            if (index != -1) {
                adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void showMomentList(boolean refresh, List<MomentInfo> list) {
        // A refresh replaces the whole list and closes the pull header; a page append is posted,
        // then load-more is marked complete so the next page can be asked for.
        if (refresh) {
            adapter.setNewData(list);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(() -> appendMoments(list));
        }
    }

    void appendMoments(List list) {
        adapter.addData(list);
        adapter.loadMoreComplete();
    }

    @Override
    public void showLoadError(boolean refresh, String message) {
        // A first-page error swaps the empty view to the error image and message; a later-page
        // error puts the adapter in its load-more failure state. The toast follows in both cases,
        // subject to showMessage's visibility check.
        if (refresh) {
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(message);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::loadMoreFailed);
        }
        showMessage(message, Toast.LENGTH_SHORT);
    }

    final void loadMoreFailed() {
        adapter.loadMoreFail();
    }

    @Override
    public void showEmptyState(boolean firstPage) {
        // An empty first page clears the list in place and restores the empty view's default image
        // and text; on later pages load-more is marked as ended.
        if (firstPage) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(feedPage == 80000001 ? R.string.following_no_more_data : R.string.no_more_data));
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::loadMoreEnded);
        }
    }

    final void loadMoreEnded() {
        adapter.loadMoreEnd();
    }

    @Override
    public void setLoading(boolean loading, String message) {
        // Showing creates a new dialog each time; hiding dismisses it and drops the reference, and
        // a hide with no dialog does nothing.
        if (loading) {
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
    public void showPaidMoment(boolean show, MomentInfo info) {
        if (show) {
            // The listener is rebound on every show so the pay button buys the moment just tapped.
            payDialog.setPayListener(v -> onMomentPurchase(info, v));
            payDialog.show(info.price, UserManager.getUser().total_balance, getString(R.string.pay_hint_moment));
        } else {
            payDialog.dismiss();
        }
    }

    void onMomentPurchase(MomentInfo moment, View view) {
        if (UserManager.isGuest()) {
            showLoginRequired();
        } else {
            presenter.payMoment(moment);
        }
    }

    @Override
    public void showMessage(String message, int duration) {
        // Messages from a page the user cannot see are dropped.
        if (getUserVisibleHint()) {
            ToastUtils.show(getContext(), message, duration);
        }

    }

    @Override
    public void onMomentDeleted() {

    }

    @Override
    public void showUserNo(String userNo) {

    }

    @Override
    public void showUser(UserInfo user) {

    }

    @Override
    public MomentInfo getCurrentMoment() {
        // Hands the presenter the adapter's last data item.
        return (MomentInfo) adapter.getLastData();
    }


    @Override
    public void showLoginRequired() {
        // Request code 106; guest taps on paid content, recharge and purchase all end here.
        startActivityForResult(new Intent(getContext(), LoginActivity.class), 106);
    }

    @Override
    public void showFollowState(boolean visible) {

    }

    @Override
    public void showRoleState(boolean visible) {

    }

    @Override
    public void onBannerUpdated(String url) {

    }

    @Override
    public void showMomentUpdate(MomentInfo info) {
        // Replaces the row at pendingPosition, the data index recorded when the locked atlas was
        // tapped, then adds the header count for the adapter position.
        adapter.getData().set(pendingPosition, info);
        adapter.notifyItemChanged(pendingPosition + adapter.getHeaderLayoutCount());
    }

    @Override
    public void removeMomentAt(int position) {
        // position is a data index: removing index 4 notifies adapter position 4 with no header,
        // or 5 while the notice header is shown.
        adapter.getData().remove(position);
        adapter.notifyItemRemoved(adapter.getHeaderLayoutCount() + position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 106, 113 and 115 used here are all handled by the presenter, not by this
        // fragment.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the attach and bus registration made in onViewCreated.
        presenter.onReload();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player whenever the fragment stops.
        audioPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user is looking at logs a start here; pager pages that become visible
        // later are handled in setUserVisibleHint.
        if (getUserVisibleHint()) {
            updateVisibility(true);
        }
    }

    final void showNoticeHeader() {
        // Shown only on page 80000000 while the sync counter is positive; the header is inflated
        // once and reused, with its count, avatar and click handler refreshed on every call.
        if (feedPage == 80000000 && AppState.syncCounter > 0) {
            if (noticeHeader == null) {
                noticeHeader = LayoutInflater.from(getContext())
                        .inflate(R.layout.header_notice, null);
            }
            ((TextView) noticeHeader.findViewById(R.id.count))
                    .setText(getString(R.string.notice_num, AppState.syncCounter));
            ImageLoader.load((SimpleDraweeView) noticeHeader.findViewById(R.id.avatar),
                    ImageLoader.resolveUrl(AppState.notice.senderAvatar));
            noticeHeader.setOnClickListener(this::onNoticeClick);
            // hasHeader stops the same view being added twice, since this runs on refreshes,
            // resumes and bus events. If the first item was on screen, the list then scrolls to
            // the top so the new header is visible.
            if (mRecycler != null && adapter != null && !adapter.hasHeader(noticeHeader)) {
                adapter.addHeaderView(noticeHeader);
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    mRecycler.post(this::scrollToTop);
                }
            }
        }
    }

    void onNoticeClick(View v) {
        Intent intent = new Intent(getContext(), NoticeActivity.class);
        intent.putExtra("page_id", 2);
        startActivity(intent);
        // Clearing the counter stops showNoticeHeader from adding the header again; the posted
        // event with start 10005 reaches other subscribers, and this fragment's own handler
        // ignores it.
        AppState.syncCounter = 0;
        adapter.removeHeaderView(noticeHeader);
        BusProvider.getInstance().post(new RangeEvent(10005));
    }

    final void scrollToTop() {
        mRecycler.smoothScrollToPosition(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            updateVisibility(false);
        }
    }

    /**
     * true logs page start and re-applies the super-user flag and notice header; false logs page
     * end. Nothing is logged without a feed name.
     */
    public void updateVisibility(boolean visible) {
        if (visible) {
            if (feedName != null) {
                EventLogger.pageStart(feedName);
                adapter.setOffShelf(AppSettings.isSuperUser(getContext()));
            }
            showNoticeHeader();
        } else {
            if (feedName != null) {
                EventLogger.pageEnd(feedName);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Before resume, onResume logs the start itself; this branch covers visibility changes of
        // a page that is already resumed.
        if (isResumed()) {
            updateVisibility(isVisibleToUser);
        }
    }

    /**
     * Only server-sourced user updates reset the list; clearing before refresh keeps old rows off
     * screen while the new first page loads.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUserInfoChanged(UserUpdateEvent event) {
        if (event.fromServer) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            refresh();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLogout(RangeEvent event) {
        // Start value 10000 clears and reloads like a server user update; 10004 only re-checks the
        // notice header; other values, such as 10005, are ignored.
        if (event.start == 10000) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            refresh();
        } else if (event.start == 10004) {
            showNoticeHeader();
        }
    }
}
