/*
 * Shows a user's profile page: a collapsing header with avatar, banner, counts and call info sits
 * above a paged RecyclerView of that user's moments. onCreate reads the intent, builds the avatar
 * and moment presenters, wires the views and starts the first load. The moment presenter then
 * calls back through the MomentView methods (showMomentList, showEmptyState, showLoadError,
 * showUser and others) to fill the list and the header. When page_id is 80000005, which is also
 * the default, the profile comes from UserManager's current user and the page offers publishing,
 * banner changes and a notice menu; any other page_id uses the intent's user and offers follow,
 * report, chat and call. The app bar offset is shared state: it fades the header and toolbar and
 * gates pull-to-refresh and header taps.
 */
package com.calnotix.astraea.feed.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.SettingsUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.BeanSpanBuilder;
import com.calnotix.astraea.common.widgets.ConfirmDialog;
import com.calnotix.astraea.common.widgets.ImageSelectPopup;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.common.widgets.ScrollAwareBehavior;
import com.calnotix.astraea.common.widgets.audio.AudioPlayer;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridAdapter;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.eventlog.EventTracker;
import com.calnotix.astraea.eventlog.SecondaryEvents;
import com.calnotix.astraea.feed.adapter.MomentAdapter;
import com.calnotix.astraea.feed.data.MomentRepository;
import com.calnotix.astraea.feed.cache.MomentLocalSource;
import com.calnotix.astraea.feed.remote.MomentRemote;
import com.calnotix.astraea.feed.presenter.MomentContract;
import com.calnotix.astraea.feed.presenter.MomentPresenterImpl;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.ForbidBean;
import com.calnotix.astraea.model.entity.ImageBean;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.LiveInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.ReportInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.PayDialog;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.astraea.publish.view.PublishActivity;
import com.calnotix.astraea.publish.view.VideoGalleryActivity;
import com.calnotix.astraea.usercenter.contract.AvatarContract;
import com.calnotix.astraea.usercenter.presenter.AvatarPresenterImpl;
import com.calnotix.astraea.usercenter.views.MineInfoActivity;
import com.calnotix.astraea.usercenter.views.MyFansActivity;
import com.calnotix.astraea.usercenter.views.ReportActivity;
import com.calnotix.astraea.video.CallSignalManager;
import com.calnotix.astraea.video.VideoActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the moment view and the avatar view, so each of the two presenters drives the same
 * screen through its own contract.
 */
public class UserFeedActivity extends BaseTitleActivity
        implements MomentContract.MomentView, AvatarContract.AvatarView {


    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;
    @BindView(R.id.rv)
    RecyclerView mRecycler;
    @BindView(R.id.user_header_frame)
    FrameLayout mHeader;
    @BindView(R.id.divider)
    View mDivider;
    @BindView(R.id.user_header_iv_banner)
    SimpleDraweeView mBanner;
    @BindView(R.id.user_header_sdv_avatar)
    SimpleDraweeView mAvatar;
    @BindView(R.id.iv_gender)
    ImageView mHeaderIvGender;
    @BindView(R.id.user_header_tv_following)
    TextView mHeaderTvFollowing;
    @BindView(R.id.user_header_tv_fans)
    TextView mHeaderTvFans;
    @BindView(R.id.user_header_tv_moments)
    TextView mHeaderTvMoment;
    @BindView(R.id.header_tv_menu)
    ImageView mHeaderIvMenu;

    @BindView(R.id.user_header_tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.toolbar_tv_menu)
    ImageView mToolbarIvMenu;
    @BindView(R.id.user_header_tv_id)
    TextView mTvHeaderId;

    @BindView(R.id.follow)
    View mGroupFollow;

    @BindView(R.id.call)
    View mGroupCall;
    @BindView(R.id.frame_one_to_one)
    View mFrameCallInfo;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    @BindView(R.id.tv_area)
    TextView mTvArea;
    @BindView(R.id.tv_duration)
    TextView mTvDuration;
    @BindView(R.id.group_call_state)
    ViewGroup mGroupCallState;
    @BindView(R.id.tv_call_state)
    TextView mTvCallState;
    @BindView(R.id.iv_call_state)
    ImageView mIvCallState;
    @BindView(R.id.linear_area)
    View mLinearArea;
    @BindView(R.id.user_header_iv_vip)
    View mIvVip;
    @BindView(R.id.bottom_bar)
    View mBottomBar;
    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.chat)
    View mChatUser;


    /**
     * The two audio widths are passed to the adapter as a range for the audio bubble in each row.
     */
    @BindDimen(R.dimen.x300)
    int mAudioMaxWidth;
    @BindDimen(R.dimen.x200)
    int mAudioMinWidth;
    /**
     * The header is resized between these two heights by updateCallInfo, depending on whether call
     * info is shown.
     */
    @BindDimen(R.dimen.y1264)
    int mMaxHeaderHeight;
    @BindDimen(R.dimen.y1028)
    int mMinHeaderHeight;
    /**
     * Offset distance over which the header fades out and the toolbar fades in; updateHeaderAlpha
     * divides the app bar offset by it.
     */
    @BindDimen(R.dimen.y390)
    float mMaxCollapseHeight;
    /**
     * Size passed to BeanSpanBuilder for the price and fee-prompt spans.
     */
    @BindDimen(R.dimen.x40)
    int mBeanSize;

    private AvatarContract.AvatarPresenter avatarCropper;
    MomentAdapter momentAdapter;
    // 动态列表为空时显示
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    AudioPlayer audioPlayer;
    EventTracker feedTracker;
    /**
     * Moment last opened in the details screen; showMoment patches this same object when fresh
     * data comes back.
     */
    MomentInfo selectedMoment;
    private ProgressDialog progressDialog;
    MomentContract.MomentPresenter feedPresenter;
    private ConfirmDialog deleteDialog;
    private int roleId;
    private String avatarUrl;
    private String bannerUrl;
    private String nickname;
    private String userId;
    private String userNo;
    private LiveInfo liveInfo;
    private ImageSelectPopup moreMenu;
    private ImageSelectPopup imageMenu;
    private Dialog callFeeDialog;

    private PayDialog payDialog;
    /**
     * Data index of the moment whose locked atlas was tapped; showMomentUpdate replaces the list
     * entry at this index after payment.
     */
    private int clickedPosition;
    /**
     * Decides which of the two page modes is set up; see readIntentParams.
     */
    private int pageId;
    /**
     * Photo path restored from the saved state and handed to the avatar presenter, so a path
     * created before recreation is not lost.
     */
    private String savedOutputPath;
    /**
     * Photo path created by the avatar presenter when the banner menu is first built;
     * onSaveInstanceState stores it under "output".
     */
    private String outputPath;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feed);
        ButterKnife.bind(this);
        setMoreVisible(false);

        if (savedInstanceState != null) {
            // Reads the same "output" key that onSaveInstanceState writes.
            savedOutputPath = savedInstanceState.getString("output");
        }
        // Order matters here. readIntentParams sets pageId and userId, which the presenter
        // constructors and setupViews need. The presenters hand themselves back through
        // onResult and setPresenter, so feedPresenter and avatarCropper exist only after these
        // constructors run, and setupViews already calls feedPresenter.
        readIntentParams();
        // 上传头像
        new AvatarPresenterImpl(this, this, savedOutputPath);
        // 动态
        new MomentPresenterImpl(this, this, MomentRepository.getInstance(MomentLocalSource.getInstance(this), MomentRemote.getInstance()), pageId);
        // Created before setupViews because the adapter and refresh callbacks set up there log
        // through feedTracker.
        feedTracker = new SecondaryEvents();

        setupViews();
        // Attached only after setupViews, so the views the presenter may touch already exist.
        feedPresenter.attachView(this);

        // The error listener turns a playback IOException into a toast through showPlayFailure.
        audioPlayer = new AudioPlayer();
        audioPlayer.setErrorListener(this::showPlayFailure);
        // The first call passes refresh true, so showMomentList will replace the list rather than
        // append to it.
        feedPresenter.loadMoments(true, pageId, userId);
    }

    /**
     * The exception itself is dropped; only a short retry toast is shown.
     */
    void showPlayFailure(IOException e) {
        showMessage("播放失败，请重试", Toast.LENGTH_SHORT);
    }

    private void setupViews() {
        // The pay dialog's recharge action goes through onRechargeClick, which sends guests to
        // login first.
        payDialog = new PayDialog(this, this::onRechargeClick);

        // The divider view is shown only below Lollipop and hidden on Lollipop and later.
        mDivider.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);

        mGroupFollow.setVisibility(View.GONE);
        setToolbarTitle(nickname);
        mTvNickname.setText(nickname);
        showUserNo(userNo);
        // A nonzero roleId from the intent shows the VIP badge right away; showUser and
        // showRoleState can change it later.
        mIvVip.setVisibility(roleId != 0 ? View.VISIBLE : View.GONE);
        ImageLoader.load(mBanner, bannerUrl);
        ImageLoader.load(mAvatar, ImageLoader.resolveUrl(avatarUrl));
        // Each app bar move updates verticalOffset and the fade; refresh and header taps read that
        // state.
        mAppBarLayout.addOnOffsetChangedListener(this::updateHeaderAlpha);


        momentAdapter = new MomentAdapter(new ArrayList<MomentInfo>(), new NineGridAdapter<ImageInfo>() {
            @Override
            protected void bindImage(Context context, SimpleDraweeView view, ImageInfo data, boolean stub) {
                // Stub cells are aligned to the start at their natural scale; real cells are
                // center-cropped.
                view.getHierarchy().setActualImageScaleType(stub ? com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_START : com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
                ImageLoader.load(view, data.image_url);
            }

            @Override
            protected void onItemClick(Context context, int position, MomentInfo data, int subposition) {
                // For status 2, the atlas opens directly only when the viewer owns the moment or
                // data.pay is nonzero. Otherwise guests are sent to login and other users get the
                // pay dialog, with subposition kept as the data index to update after purchase.
                if (data.status == 2) {
                    if (TextUtils.equals(UserManager.getUser().user_id, data.user.user_id) || data.pay != 0) {
                        feedTracker.onPaidAtlasOpen();
                        openAtlas(position, data);
                    } else {
                        feedTracker.onLockedAtlasClick();
                        if (UserManager.isGuest()) {
                            showLoginRequired();
                        } else {
                            clickedPosition = subposition;
                            showPaidMoment(true, data);
                        }
                    }
                } else {
                    feedTracker.onFreeAtlasOpen();
                    openAtlas(position, data);
                }
            }
        }, AppSettings.isSuperUser(this));
        // The max width is passed first, then the min width.
        momentAdapter.setAudioWidthRange(mAudioMaxWidth, mAudioMinWidth);
        momentAdapter.setHeaderAndEmpty(true);
        // Load-more is posted rather than run inline; see postLayoutRefresh.
        momentAdapter.setOnLoadMoreListener(this::postLayoutRefresh);
        // One empty view is reused for both the empty state and the error state; showEmptyState
        // and showLoadError swap its icon and text.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        momentAdapter.setEmptyView(emptyView);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(momentAdapter);
        // With no item animator, notifyItemChanged on like and update redraws the row without a
        // change animation.
        mRecycler.setItemAnimator(null);
        mRecycler.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicking the row opens the details screen with request code 113 and remembers
                // the moment, so showMoment can write the returned counts back into it.
                MomentInfo item = (MomentInfo) momentAdapter.getItem(position);
                if (item != null) {
                    selectedMoment = item;
                    startActivityForResult(new Intent(UserFeedActivity.this, MomentDetailsActivity.class)
                            .putExtra("moment", selectedMoment), 113);
                }
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                final MomentInfo item = (MomentInfo) momentAdapter.getItem(position);
                switch (view.getId()) {
                    //播放短视频
                    case R.id.sdv_cover:
                        // The cover click passes the moment's video object straight to the player
                        // screen.
                        Intent intent = new Intent(UserFeedActivity.this, VideoActivity.class);
                        intent.putExtra("video", item.video);
                        startActivity(intent);
                        break;
                    case R.id.tv_menu:
                        showDeleteMomentDialog(item, position);
                        break;
                    case R.id.tv_xiajia:
                        // Both actions pass the current user id, the owner id, the moment id, its
                        // status and the data position, which the presenter can later give to
                        // removeMomentAt.
                        new AlertDialog.Builder(UserFeedActivity.this).setTitle("确定下架？")
                                .setPositiveButton("下架", (dialog, which) -> feedPresenter.takeDownMoment(
                                        UserManager.getUser().user_id, item.user.user_id, item.moment_id, item.status, position))
                                .setNeutralButton("永久删除", (dialog, which) -> feedPresenter.deleteMomentPermanently(
                                        UserManager.getUser().user_id, item.user.user_id, item.moment_id, item.status, position))
                                .setNegativeButton("取消", null).show();
                        break;

                    case R.id.frame_audio:
                        // A moment without audio or with an empty audio URL ignores the tap.
                        // Otherwise the same play call is made whether or not audio is playing;
                        // only the logged event differs.
                        if (item.audio != null && !TextUtils.isEmpty(item.audio.audio_url)) {
                            if (audioPlayer.isPlaying()) {
                                feedTracker.onAudioStop();
                            } else {
                                feedTracker.onAudioPlay();
                            }
                            audioPlayer.play(item.audio.audio_url, view.findViewById(R.id.iv_audio_anim));
                        }
                        break;

                    case R.id.iv_like:
                        ImageViewCheckBox iv = (ImageViewCheckBox) view;
                        // The like box is toggled locally first, and its new checked state tells
                        // the presenter whether this is a like or an unlike.
                        iv.toggle(2);
                        boolean like = iv.isChecked();
                        if (like) {
                            feedTracker.onLike();
                        }
                        feedPresenter.likeMoment(item, like);
                        // Adapter positions count header views, so the data position is shifted by
                        // the header count. For example, with the publish header added, data index
                        // 0 is adapter position 1.
                        momentAdapter.notifyItemChanged(momentAdapter.getHeaderLayoutCount() + position);
                        break;


                }

            }
        });

        // Another user's page: builds the follow and report menu, pull-to-refresh, the chat and
        // call buttons, and then fetches that user's profile.
        if (pageId != 80000005) {
            View.OnClickListener topClick = this::onFollowClick;

            View.OnClickListener bottomClick = this::onReportClick;

            // The current user's own role_id decides the menu: above 0 adds a blacklist entry
            // between follow and report, making three items instead of two.
            if (UserManager.getUser().role_id > 0) {
                moreMenu = new ImageSelectPopup(this, "关注", "加入黑名单", "举报", topClick, this::onBlacklistClick, bottomClick);
            } else {
                moreMenu = new ImageSelectPopup(this, "关注", "举报", topClick, bottomClick);
            }
            PtrHeaderView headerView = PtrHeaderView.create(this, mPtrFrame);
            mPtrFrame.setHeaderView(headerView);
            mPtrFrame.addPtrUIHandler(headerView);
            mPtrFrame.setPullToRefresh(pageId != 80000005);
            mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // showRefreshing(false) turns load-more off while the pull refresh runs; the
                    // reload then passes refresh true.
                    feedTracker.onFeedRefresh();
                    showRefreshing(false);
                    feedPresenter.loadMoments(true, pageId, userId);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pull-to-refresh starts only when the app bar is fully expanded (offset 0),
                    // so a pull on a collapsed header scrolls instead of refreshing.
                    return verticalOffset == 0 && super.checkCanDoRefresh(frame, content, header);
                }
            });

            mChatUser.setVisibility(View.VISIBLE);
            mGroupCall.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mBottomBar.getLayoutParams();
            // The bottom bar gets a scroll-aware behavior so it reacts to list scrolling inside
            // the coordinator layout.
            params.setBehavior(new ScrollAwareBehavior(this, null));
            mBottomBar.setLayoutParams(params);

            feedPresenter.loadUserInfo(userId);
        } else {
            mGroupFollow.setVisibility(View.GONE);
            moreMenu = new ImageSelectPopup(this, "动态消息", this::onNoticeClick);
            publishMenu = new ImageSelectPopup(this, "普通照片", "红包照片", "视频", this::onPublishNormalPhotoClick, this::onPublishRedPacketClick, this::onPublishVideoClick);
            mBottomBar.setVisibility(View.GONE);
            mGroupCall.setVisibility(View.GONE);
            momentAdapter.setMenuVisible(true);
            showUser(UserManager.getUser());
            updateCallInfo(roleId, UserManager.getUser().live);
            if (roleId > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.header_publish, mRecycler, false);
                // The publish header fetches forbid info and then opens the publish menu; see
                // onPickFromGalleryClick.
                view.setOnClickListener(this::onPickFromGalleryClick);
                momentAdapter.addHeaderView(view);
            }
        }
    }

    final void onRechargeClick(View v) {
        // Guests go to login (request code 106) instead of the recharge screen (115).
        if (UserManager.isGuest()) {
            showLoginRequired();
        } else {
            startActivityForResult(new Intent(this, RechargeActivity.class), 115);
        }
    }


    private int verticalOffset;


    /**
     * The offset is negative while collapsing. For example, with a collapse height of 400 px, an
     * offset of -200 gives 0.5 for both header and toolbar alpha. At -800 the ratio is 2, so
     * header alpha is clamped to 0 and toolbar alpha to 1. Header alpha reaches exactly 1 only at
     * offset 0, and the header tap handlers rely on that.
     */
    void updateHeaderAlpha(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        // verticalOffset is an int and mMaxCollapseHeight a float, so this is float division and
        // small offsets are not truncated to 0.
        float offset = Math.abs(verticalOffset / mMaxCollapseHeight);
        float alpha = 1 - offset;
        mHeader.setAlpha(alpha < 0 ? 0 : alpha);
        mToolbar.setAlpha(offset > 1 ? 1 : offset);
    }

    // 在列表布局之后再加载更多
    final void postLayoutRefresh() {
        // Posting to the RecyclerView runs loadMore in a later main-thread message instead of from
        // inside the adapter callback.
        mRecycler.post(this::loadMore);
    }

    final void loadMore() {
        feedTracker.onFeedLoadMore();
        // Passing false asks for the next page for the same page mode and user.
        feedPresenter.loadMoments(false, pageId, userId);
    }


    final void onFollowClick(View v) {
        // A follow status of 1 asks for confirmation first. Otherwise followUser runs at once and
        // the menu closes; the confirm path also calls followUser.
        if (feedPresenter.getFollowStatus() == 1) {
            showUnfollowDialog();
        } else {
            feedPresenter.followUser(userId);
            moreMenu.dismiss();
        }
    }

    final void onReportClick(View v) {
        // The report screen gets the viewed user's id and the source enum name as a string.
        startActivity(new Intent(this, ReportActivity.class).putExtra("user_id", userId)
                .putExtra("source", ReportInfo.Source.PERSONHOME.name()));
        moreMenu.dismiss();
    }


    final void onBlacklistClick(View v) {
        // The menu stays open until the blacklist dialog is confirmed; onBlacklistConfirm closes
        // it.
        showBlacklistDialog();
    }

    final void onNoticeClick(View v) {
        Intent intent = new Intent(this, NoticeActivity.class);
        intent.putExtra("page_id", 1);
        startActivity(intent);
        moreMenu.dismiss();
    }

    final void onPublishNormalPhotoClick(View v) {
        // Type 1 is a plain photo post. The menu closes only when publishing is allowed, so a
        // blocked user still sees it.
        if (checkPublishAllowed(false)) {
            openPublish(1);
            publishMenu.dismiss();
        }
    }

    private ImageSelectPopup publishMenu;


    void onPublishRedPacketClick(View view) {
        if (checkPublishAllowed(false)) {
            // Needs at least 3 moments on the current user's profile. For example, with 2 moments
            // the toast shows, the publish screen does not open and the menu stays open.
            if (UserManager.getUser().moments < 3) {
                ToastUtils.show(this, "请先至少发布3条普通照片动态", Toast.LENGTH_SHORT);
            } else {
                openPublish(2);
                publishMenu.dismiss();
            }
        }

    }

    void onPublishVideoClick(View view) {
        if (checkPublishAllowed(false)) {
            if (UserManager.getUser().moments < 3) {
                ToastUtils.show(this, "请先至少发布3条普通照片动态", Toast.LENGTH_SHORT);
            } else {
                // Uses request code 107, the same as openPublish, so a successful return from
                // either screen reloads the list in onActivityResult.
                startActivityForResult(new Intent(this, VideoGalleryActivity.class), 107);
                publishMenu.dismiss();
            }
        }

    }

    private void onPickFromGalleryClick(View view) {
        // Forbid info is requested each time the menu opens; checkPublishAllowed lets publishing
        // through while that info is still null.
        feedPresenter.loadForbidInfo();
        publishMenu.show();
    }


    private void updateCallInfo(int newRoleId, LiveInfo newLiveInfo) {
        // A role of 0 or below, or no live info, hides all call UI and shrinks the header to its
        // minimum height. liveInfo is left unchanged on this path.
        if (newRoleId <= 0 || newLiveInfo == null) {
            mGroupCall.setVisibility(View.GONE);
            mFrameCallInfo.setVisibility(View.GONE);
            mHeader.getLayoutParams().height = mMinHeaderHeight;
            mHeader.requestLayout();
            return;
        }
        liveInfo = newLiveInfo;
        mFrameCallInfo.setVisibility(View.VISIBLE);
        mGroupCall.setVisibility(View.VISIBLE);
        mTvPrice.setVisibility(View.VISIBLE);
        // The fee is formatted into a string resource, then turned into a span with the bean icon
        // at mBeanSize.
        String bean = getString(R.string.fee_standard, liveInfo.fee_standard);
        SpannableString span = BeanSpanBuilder.buildBeanSpan(getResources(), bean, mBeanSize);
        mTvPrice.setText(span);
        mTvDuration.setText(DateFormatter.formatDuration(liveInfo.durations));
        // live_status 0 and 1 pick the first two labels and backgrounds; any other value falls
        // through to the offline label and background.
        mTvCallState.setText(liveInfo.live_status == 0 ? "可撩" : liveInfo.live_status == 1 ? "在聊" : "离线");
        mGroupCallState.setBackgroundResource(liveInfo.live_status == 0 ? R.drawable.btn_call_state_free :
                liveInfo.live_status == 1 ? R.drawable.btn_call_state_living :
                        R.drawable.btn_call_state_offline);
        // Changing the LayoutParams height in place does not relayout by itself, so requestLayout
        // follows.
        mHeader.getLayoutParams().height = mMaxHeaderHeight;
        mHeader.requestLayout();
    }

    private void showUnfollowDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.unfollow_alert_title)
                .setMessage(R.string.unfollow_alert_msg)
                .setPositiveButton(R.string.ok, this::onUnfollowConfirm)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void onUnfollowConfirm(DialogInterface dialog, int button) {
        // Confirming unfollow calls the same followUser as following; the presenter decides which
        // action applies.
        feedPresenter.followUser(userId);
        dialog.dismiss();
        moreMenu.dismiss();

    }

    private void showBlacklistDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.blacklist_alert_title)
                .setMessage(R.string.blacklist_alert_msg)
                .setPositiveButton(R.string.ok, this::onBlacklistConfirm)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void onBlacklistConfirm(DialogInterface dialog, int button) {
        // The dialog and then the menu are dismissed after the request is handed to the presenter.
        feedPresenter.addToBlacklist(userId);
        dialog.dismiss();
        moreMenu.dismiss();

    }

    private void readIntentParams() {
        Intent intent = getIntent();
        // A missing page_id defaults to 80000005, the own-page mode. In that mode every header
        // field, including roleId, is overwritten from UserManager's current user, whatever the
        // intent carried.
        pageId = intent.getIntExtra("page_id", 80000005);
        roleId = intent.getIntExtra("role_id", 0);
        switch (pageId) {
            case 80000005:
                nickname = UserManager.getUser().nickname;
                avatarUrl = UserManager.getUser().avatar;
                userId = UserManager.getUser().user_id;
                bannerUrl = UserManager.getUser().banner;
                userNo = UserManager.getUser().user_no;
                roleId = UserManager.getUser().role_id;
                break;
            default:
                // Other pages take the profile fields from the intent; any extra that is missing
                // stays null and is handled by the views' empty checks.
                nickname = intent.getStringExtra("nickname");
                avatarUrl = intent.getStringExtra("avatar");
                bannerUrl = intent.getStringExtra("banner");
                userNo = intent.getStringExtra("user_no");
                userId = intent.getStringExtra("user_id");
                break;
        }

    }

    @Override
    public void showUser(UserInfo userInfo) {
        // nickname, avatarUrl and roleId are kept because chat, call and refreshImUserInfo read
        // them later.
        nickname = userInfo.nickname;
        roleId = userInfo.role_id;
        mHeaderTvFans.setText(String.valueOf(userInfo.fans));
        mHeaderTvFollowing.setText(String.valueOf(userInfo.follows));
        mHeaderTvMoment.setText(String.valueOf(userInfo.moments));
        mTvNickname.setText(userInfo.nickname);
        avatarUrl = userInfo.avatar;
        ImageLoader.load(mAvatar, ImageLoader.resolveUrl(avatarUrl));
        // Gender 1 and 2 pick the male and female icons; any other value hides the icon.
        if (userInfo.gender == 1) {
            mHeaderIvGender.setImageResource(R.drawable.male);
        } else if (userInfo.gender == 2) {
            mHeaderIvGender.setImageResource(R.drawable.female);
        } else {
            mHeaderIvGender.setVisibility(View.GONE);
        }
        // Call info and header height follow the fetched role and live info.
        updateCallInfo(userInfo.role_id, userInfo.live);
        if (TextUtils.isEmpty(userInfo.area)) {
            mLinearArea.setVisibility(View.GONE);
        } else {
            mLinearArea.setVisibility(View.VISIBLE);
            mTvArea.setText(userInfo.area);
        }


    }

    @Override
    public void onResult(MomentContract.MomentPresenter presenter) {
        // Called back from the MomentPresenterImpl constructor in onCreate; every feedPresenter
        // use depends on it.
        feedPresenter = presenter;
    }


    private void showDeleteMomentDialog(final MomentInfo info, final int position) {

        // 确认回调绑定了当前动态，每次都重新创建
        deleteDialog = new ConfirmDialog(this, getString(R.string.del), v -> onDeleteMomentConfirm(info, position, v));
        deleteDialog.show();

    }

    final void onDeleteMomentConfirm(MomentInfo info, int position, View v) {

        // Only the current user's id is passed as the actor; the position lets the presenter call
        // removeMomentAt afterwards.
        feedPresenter.deleteMoment(UserManager.getUser().user_id, info.moment_id, info.status, position);

    }

    private void openAtlas(int position, MomentInfo data) {
        // Here position is the tapped image's index, which the atlas screen uses as its starting
        // image.
        Intent intent = new Intent(UserFeedActivity.this, AtlasActivity.class)
                .putExtra("image_list", data.images)
                .putExtra("index", position);
        startActivity(intent);
    }

    @Override
    public void showMomentList(boolean refresh, List<MomentInfo> momentList) {
        // A refresh replaces the whole list and ends the pull animation. A page append is posted,
        // like loadMore, and closes the load-more state in appendMoments.
        if (refresh) {
            momentAdapter.setNewData(momentList);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(() -> appendMoments(momentList));
        }
    }

    void appendMoments(List movies) {
        momentAdapter.addData(movies);
        momentAdapter.loadMoreComplete();
    }

    @OnClick({R.id.frame_following, R.id.frame_fans})
    public void onClick(View view) {
        // Taps are ignored unless the header is fully opaque, which happens only with the app bar
        // fully expanded; a null header means views are not bound.
        if (mHeader == null || mHeader.getAlpha() != 1) {
            return;
        }
        switch (view.getId()) {
            case R.id.frame_following:
                Intent intent = new Intent(UserFeedActivity.this, MineInfoActivity.class);
                // Both screens get the viewed user's id, so they list that user's following or
                // fans rather than the current user's.
                intent.putExtra("page_id", 80000010);
                intent.putExtra("user_id", userId);
                startActivity(intent);
                break;
            case R.id.frame_fans:
                Intent intent2 = new Intent(UserFeedActivity.this, MyFansActivity.class);
                intent2.putExtra("page_id", 80000011);
                intent2.putExtra("user_id", userId);
                startActivity(intent2);
                break;
        }
    }

    @OnClick(R.id.chat)
    public void chatUser() {
        // Guests are sent to login with request code 106. An empty userId does nothing. Otherwise
        // the chat library's profile cache is refreshed before the private chat opens.
        if (UserManager.isGuest()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 106);
        } else {
            if (!TextUtils.isEmpty(userId)) {
                refreshImUserInfo();
                RongIM.getInstance().startPrivateChat(this, userId, nickname);
            }
        }

    }

    @OnClick({R.id.header_tv_menu, R.id.toolbar_tv_menu})
    public void showMenu() {
        // moreMenu is created in both branches of setupViews, so the null check only covers taps
        // before setup.
        if (moreMenu != null) {
            moreMenu.show();
        }
    }

    @OnClick(R.id.user_header_iv_banner)
    public void onClickBanner() {
        // Banner changes are allowed only on the own page with the header fully shown. The photo
        // path and popup are created once and reused; outputPath then goes into the saved state.
        if (pageId != 80000005 || mHeader == null || mHeader.getAlpha() != 1) {
            return;
        }
        if (imageMenu == null) {
            outputPath = avatarCropper.createPhotoPath();
            imageMenu = new ImageSelectPopup(this, Uri.fromFile(new File(outputPath)));
        }
        imageMenu.show();
    }

    @OnClick(R.id.user_header_sdv_avatar)
    public void onClickAvatar() {
        if (mHeader == null || mHeader.getAlpha() != 1) {
            return;
        }
        // The avatar opens in the atlas screen as a one-image list at 256×256, using the latest
        // avatarUrl.
        Intent intent = new Intent(this, AtlasActivity.class);
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(new ImageInfo(256, 256, avatarUrl));
        ImageBean bean = new ImageBean();
        bean.big = images;
        intent.putExtra("image_list", bean);
        startActivity(intent);
    }


    @OnClick(R.id.call)
    public void call() {
        // The event is logged before the liveInfo check, so it is recorded even when no call info
        // has been loaded yet.
        EventLogger.logEvent("Homepage_1");
        if (liveInfo == null) {
            return;
        }

        // When the call-fee prompt is enabled, the fee dialog is shown before calling. Otherwise the
        // call starts directly.
        if (SettingsUtils.isCallFeePromptEnabled(this)) {
            showCallFeeDialog(liveInfo.fee_standard);
        } else {
            startCall();
        }
    }


    private void showCallFeeDialog(long feeStandard) {
        // The dialog and its two button listeners are built once; the hint is rebuilt on each show
        // because the fee can differ.
        if (callFeeDialog == null) {
            callFeeDialog = new Dialog(this, R.style.Theme_Dialog);
            callFeeDialog.setContentView(R.layout.dialog_call_fee);
            callFeeDialog.findViewById(R.id.cancel).setOnClickListener(this::onCallFeeCancel);

            callFeeDialog.findViewById(R.id.ok).setOnClickListener(this::onCallFeeConfirm);
        }
        TextView tvHint = callFeeDialog.findViewById(R.id.hint);
        String hintString = getString(R.string.call_fee_prompt, feeStandard);
        tvHint.setText(BeanSpanBuilder.buildBeanSpan(getResources(), hintString, mBeanSize));
        callFeeDialog.show();
    }

    private void onCallFeeCancel(View view) {
        callFeeDialog.dismiss();

    }

    private void onCallFeeConfirm(View v) {
        // The call starts first, and the checkbox is read before dismissing, so the choice takes
        // effect even though the call is already starting.
        startCall();
        // Ticking the box turns off the call-fee prompt setting, which the call button
        // consults on later calls.
        boolean dontShowAgain = ((CheckBox) callFeeDialog.findViewById(R.id.cb)).isChecked();
        if (dontShowAgain) {
            SettingsUtils.setCallFeePromptEnabled(this, false);
        }
        callFeeDialog.dismiss();

    }

    private void startCall() {
        // The progress dialog stays until the listener reports onFinish or onError; an error also
        // shows its message as a toast.
        setLoading(true, "请稍后...");
        CallSignalManager.startCall(this, new CallSignalManager.CallListener() {
            @Override
            public void onFinish() {
                setLoading(false, "");
            }

            @Override
            public void onError(String errMsg) {
                setLoading(false, "");
                showMessage(errMsg, Toast.LENGTH_SHORT);
            }
        }, userId, nickname, userNo, avatarUrl);
    }

    @Override
    @OnClick({R.id.toolbar_iv_back, R.id.user_header_iv_back})
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.follow)
    public void onClickFollow() {
        feedPresenter.followUser(userId);
    }

    @Override
    public void showLoadError(boolean refresh, String err) {
        if (refresh) {
            // Only a refresh failure changes the empty view to the error icon and message. A
            // load-more failure is posted to the adapter. The toast shows in both cases.
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(err);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::onLoadMoreFailed);
        }
        ToastUtils.show(this, err, Toast.LENGTH_SHORT);
    }

    final void onLoadMoreFailed() {
        momentAdapter.loadMoreFail();
    }


    @Override
    public void showEmptyState(boolean refresh) {

        if (refresh) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.no_more_data));
            // The data list is cleared in place and the adapter notified, so the empty view with
            // the no-more-data text takes the list's place.
            momentAdapter.getData().clear();
            momentAdapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else {
            // An empty further page marks load-more as ended so no more pages are requested.
            mRecycler.post(this::showLoadMoreEnd);
        }

    }

    final void showLoadMoreEnd() {
        momentAdapter.loadMoreEnd();
    }


    @Override
    public void setLoading(boolean active, String msg) {
        // Each true call builds a new spinner dialog with the given message; false dismisses it
        // and clears the reference, and does nothing if none is open.
        if (active) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public void showPaidMoment(boolean active, MomentInfo info) {
        if (active) {
            // The pay listener is rebound on every show so the buy button pays for the moment just
            // tapped.
            payDialog.setPayListener(v -> onBuyMomentClick(info, v));
            payDialog.show(info.price, UserManager.getUser().total_balance, getString(R.string.pay_hint_moment));
        } else {
            payDialog.dismiss();
        }
    }

    void onBuyMomentClick(MomentInfo momentInfo, View v) {
        // Guests are checked again at pay time and sent to login instead of calling payMoment.
        if (UserManager.isGuest()) {
            showLoginRequired();
        } else {
            feedPresenter.payMoment(momentInfo);
        }
    }


    private void openPublish(int publishType) {
        // publish_type 1 is used for plain photos and 2 for red-packet photos, both with request
        // code 107.
        Intent intent = new Intent(this, PublishActivity.class)
                .putExtra("publish_type", publishType);
        startActivityForResult(intent, 107);
    }

    private boolean checkPublishAllowed(boolean justVideo) {
        ForbidBean forbid = feedPresenter.getForbidInfo();
        // Null forbid info lets publishing proceed. A forbid flag blocks with its message. With
        // justVideo set, a pay_moment_cnt of 3 or more also blocks, showing limit_msg.
        if (forbid != null) {
            if (forbid.forbid) {
                ToastUtils.show(UserFeedActivity.this, forbid.forbid_msg, Toast.LENGTH_SHORT);
                return false;
            } else if (justVideo && forbid.pay_moment_cnt >= 3) {
                ToastUtils.show(UserFeedActivity.this, forbid.limit_msg, Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRefreshRequested() {
        if (payDialog != null) {
            // The open pay dialog shows the current user's latest total_balance, so a recharge is
            // reflected before paying.
            payDialog.updateBalance(UserManager.getUser().total_balance);
        }

    }

    @Override
    public void showMessage(String message, int length) {
        ToastUtils.show(this, message, length);
    }

    @Override
    public void onMomentDeleted() {
        // Closes the confirm dialog from showDeleteMomentDialog; the row itself is removed through
        // removeMomentAt.
        deleteDialog.dismiss();
    }

    @Override
    public void showUserNo(String userNo) {
        this.userNo = userNo;
        // An empty or null number hides the id line instead of formatting an empty id.
        if (!TextUtils.isEmpty(this.userNo)) {
            mTvHeaderId.setVisibility(View.VISIBLE);
            mTvHeaderId.setText(getString(R.string.kankan_id, this.userNo));
        } else {
            mTvHeaderId.setVisibility(View.GONE);
        }
    }

    @Override
    public MomentInfo getCurrentMoment() {
        return momentAdapter.getLastData();
    }

    @Override
    public void showLoginRequired() {
        startActivityForResult(new Intent(this, LoginActivity.class), 106);
    }

    @Override
    public void showFollowState(boolean followed) {
        // The follow button is shown only while not following, and the menu's first entry switches
        // between unfollow and follow.
        mGroupFollow.setVisibility(followed ? View.GONE : View.VISIBLE);
        moreMenu.setGalleryText(followed ? "取消关注" : "关注");
    }

    @Override
    public void showRefreshing(boolean loadmore) {
        momentAdapter.setEnableLoadMore(loadmore);
    }

    @Override
    public void showMoment(MomentInfo moment) {
        // Nothing is updated unless a moment was opened from this list; fields are copied into
        // that same object so the adapter row keeps its reference.
        if (momentAdapter == null || moment == null|| selectedMoment == null) {
            return;
        }
        selectedMoment.like_count = moment.like_count;
        selectedMoment.like_status = moment.like_status;
        selectedMoment.comment_count = moment.comment_count;
        selectedMoment.images = moment.images;
        selectedMoment.pay = moment.pay;
        selectedMoment.reward = moment.reward;
        selectedMoment.reward_money = moment.reward_money;
        // indexOf returns -1 when the moment is no longer in the data list, for example after a
        // refresh, and then no row is redrawn.
        int position = momentAdapter.getData().indexOf(selectedMoment);
        if (position != -1) {
            momentAdapter.notifyItemChanged(position + momentAdapter.getHeaderLayoutCount());
        }
    }

    @Override
    public void showRoleState(boolean isRole) {
        mIvVip.setVisibility(isRole ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPhoto(Uri uri) {

        // Starts the system crop action at a 5:2 aspect with 540×220 output and data returned
        // inline; the result comes back with request code 102 through onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 540);
        intent.putExtra("outputY", 220);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onBannerUpdated(String url) {
        ImageLoader.load(mBanner, url);
    }

    @Override
    public void showMomentUpdate(MomentInfo info) {
        // Relies on clickedPosition set when the locked atlas was tapped; the header count again
        // shifts the data index to the adapter position.
        momentAdapter.getData().set(clickedPosition, info);
        momentAdapter.notifyItemChanged(clickedPosition + momentAdapter.getHeaderLayoutCount());
    }

    @Override
    public void removeMomentAt(int position){
        // The row is removed from the data list first, and then the shifted adapter position is
        // notified.
        momentAdapter.getData().remove(position);
        momentAdapter.notifyItemRemoved(momentAdapter.getHeaderLayoutCount() + position);
    }

    private void refreshImUserInfo() {

        // Skips the cache update if id, avatar or nickname is empty. An avatar with "http"
        // anywhere is used as is; otherwise ImageLoader.baseUrl is prepended, so "a/b.jpg" becomes
        // baseUrl followed by "a/b.jpg".
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(avatarUrl) && !TextUtils.isEmpty(nickname)) {
            io.rong.imlib.model.UserInfo rongUser = ImManager.toRongUserInfo(
                    new UserInfo()
                            .setUser_id(userId)
                            .setAvatar(avatarUrl.contains("http") ? avatarUrl : ImageLoader.baseUrl + avatarUrl)
                            .setNickname(nickname));
            RongIM.getInstance().refreshUserInfoCache(rongUser);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both presenters were handed in through onResult and setPresenter during onCreate and are
        // released here.
        feedPresenter.onReload();
        avatarCropper.onReload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the banner photo path so onCreate can pass it to the avatar presenter after
        // recreation.
        outState.putString("output", outputPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both presenters in turn. After that, a successful return with
        // request code 107, from publishing or the video gallery, reloads the first page.
        feedPresenter.onActivityResult(requestCode, resultCode, data);
        avatarCropper.handleActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 107) {
            feedPresenter.loadMoments(true, pageId, userId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Audio is released each time the activity stops, so playback does not continue off
        // screen.
        audioPlayer.release();
    }

    @Override
    public void setPresenter(AvatarContract.AvatarPresenter presenter) {
        // Called back from the AvatarPresenterImpl constructor in onCreate; onClickBanner,
        // onActivityResult and onDestroy use avatarCropper.
        this.avatarCropper = presenter;
    }
}
