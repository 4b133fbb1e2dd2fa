/*
 * Runs one side of a two-person video call, together with its gift and fee overlays. onCreate
 * reads the call parameters and creates the presenter. It then starts the local preview, joins the
 * channel, builds the views and wires the click streams. RTC engine callbacks are posted to the UI
 * thread, and RxBus command messages arrive on the main thread. surfaceViews holds one renderer
 * per uid. The local and remote renderers trade places between the full-screen mUserContainer and
 * the small mSelfContainer. onDestroy undoes the setup in reverse: it leaves the channel, stops
 * the preview and the YUV preprocessing, and removes the presenter as event handler.
 */
package com.calnotix.astraea.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.oss.BezierUtil;
import com.calnotix.astraea.im.AstraeaCommandMessage;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.GiftInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.RechargeActivity;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoChatActivity extends BaseActivity implements VideoChatContract.View2 {
    /**
     * Renderer views keyed by uid. The local view is stored in setupRtc and re-keyed in
     * switchLocalUid. A remote view is added in showRemoteVideo only while fewer than two entries
     * exist.
     */
    private final HashMap<Integer, SoftReference<SurfaceView>> surfaceViews = new HashMap<>();
    @BindView(R.id.btn_follow)
    Button mBtnFollow;
    @BindView(R.id.bottom_bar)
    ViewGroup mBottomBar;
    @BindView(R.id.user_info_container)
    ViewGroup mUserInfoContainer;
    /**
     * Width added to mUserInfoContainer to make room for mBtnFollow; see showUserInfo.
     */
    @BindDimen(R.dimen.x132)
    int mBtnFollowTotal;
    @BindView(R.id.mute_audio)
    ImageView mBtnMuteAudio;
    @BindView(R.id.mute_video)
    ImageView mBtnMuteVideo;
    @BindView(R.id.self_preview_container)
    ViewGroup mSelfContainer;
    @BindView(R.id.user_preview_container)
    ViewGroup mUserContainer;
    @BindView(R.id.activity_video_chat)
    ViewGroup mRootView;
    @BindView(R.id.overlay)
    ViewGroup mOverLay;
    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.tv_id)
    TextView mTvID;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_call_fee)
    TextView mTvCallFee;
    @BindView(R.id.tv_tip_fee)
    TextView mTvTipFee;
    @BindView(R.id.linear_fee)
    View mGroupCallFee;
    @BindView(R.id.linear_tip)
    ViewGroup mViewGroupTip;
    @BindView(R.id.group_gift_anim)
    ViewGroup mViewGroupGiftAnim;
    @BindView(R.id.gifts_anim)
    SimpleDraweeView mSdvGiftAnim;
    @BindView(R.id.switch_camera)
    View mBtnSwitchCamera;
    @BindView(R.id.extra_menu)
    View mBtnExtraMenu;
    /**
     * Step for the vertical offsets of the extra-menu buttons in animateExtraItems.
     */
    @BindDimen(R.dimen.x140)
    int mExtraItemSize;
    @BindView(R.id.gifts)
    View mBtnPay;
    @BindView(R.id.rv_history)
    RecyclerView mRvHistory;
    @BindView(R.id.end_call)
    View mEndCall;
    /**
     * Size of the small video window's children, together with mItemHeight.
     */
    @BindDimen(R.dimen.x380)
    int mItemWidth;
    @BindDimen(R.dimen.y570)
    int mItemHeight;
    /**
     * Full height the gift-history list grows to when expanded.
     */
    @BindDimen(R.dimen.y220)
    int mGiftHistoryHeight;

    /**
     * Rest positions of the call-fee group and the gift-animation group, captured once after the
     * first layout in initViews. They are the start and end points of the gift flight in showGift.
     */
    float callFeeX;
    float callFeeY;
    float giftAnimX;
    float giftAnimY;

    /**
     * Running sum of count × price of every gift shown in this call, displayed in mTvTipFee.
     */
    private long tipFeeTotal;

    private String channelName;
    private String channelKey;
    /**
     * Uid the local renderer is stored under. It starts as the parsed user_no and becomes the uid
     * reported by onJoinChannelSuccess.
     */
    private int localUserId;
    /**
     * Uid of the shown remote user. It stays 0 until someone joins, and onDestroy checks it to
     * choose the call message.
     */
    private int remoteUserId;
    private boolean audioMuted;
    private boolean videoMuted;
    /**
     * Set by command 10005 and cleared by 10006 from the peer; swaps read it to decide where
     * remotePlaceholderView goes.
     */
    private boolean remoteVideoMuted;
    private boolean extraMenuExpanded;
    /**
     * True while the local renderer sits in the small mSelfContainer. It is set when the remote
     * video arrives and flipped by swapVideoViews, and every placeholder placement reads it.
     */
    private boolean remoteInSelfView;
    /**
     * True while mOverLay is gone and toggleSelfOverlay has emptied the small window; swaps are
     * refused in that state.
     */
    private boolean overlayShown;
    private boolean giftHistoryExpanded;
    /**
     * Value 1 marks the receiving side; it is also passed to CallPresenter.
     */
    private int pageId;
    private View placeholderView;
    private View remotePlaceholderView;

    private VideoChatContract.Presenter presenter;
    private CommandInfo callee;
    private boolean isReceiver;
    private AgoraYuvEnhancer yuvEnhancer = null;

    private GiftsMenu giftsMenu;

    /**
     * Surface taken out of the small window while the overlay is hidden, and put back when the
     * overlay is shown again.
     */
    private SurfaceView savedSelfView;
    private GiftCountAdapter giftHistoryAdapter;
    /**
     * Together with userInfoWidth, the two ends of the user-info width animation: the width with
     * the follow button and the plain width.
     */
    private int followTargetWidth;
    private int userInfoWidth;
    /**
     * Kept so that a new tap can cancel a running expand or collapse.
     */
    private ValueAnimator giftHistoryAnimator;

    @Override
    protected void onCreate(Bundle r) {
        super.onCreate(r);
        setContentView(R.layout.activity_video_chat);
        // Raised here and cleared in onDestroy, so CallSignalManager can tell that a call screen
        // is open.
        CallSignalManager.getInstance(this).inCall = true;
        ButterKnife.bind(this);
        // Registers for the RxBus events handled in onCallBack; onDestroy unregisters.
        BusProvider.getInstance().register(this);
        // keep screen on during the call
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // read parameters from intent
        readIntentExtras();
        if (callee == null) return;
        // instantiate presenter
        new CallPresenter(this, this, channelName, callee, pageId);
        setupRtc();
        initViews();
        bindClicks();
        startCall();
    }

    /**
     * pageId 1 marks the receiving side. If the channel, key or callee is missing, finish() is
     * requested and callee is left null, so onCreate stops there.
     */
    private void readIntentExtras() {
        channelName = getIntent().getStringExtra("channel");
        channelKey = getIntent().getStringExtra("channel_key");
        pageId = getIntent().getIntExtra("page_id", 0);
        callee = getIntent().getParcelableExtra("user");
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(channelKey) || callee == null) {
            showMessage("呼叫失败，请重试");
            callee = null;
            finish();
        } else {
            isReceiver = pageId == 1;
        }
    }

    private void setupRtc() {
        final AstraeaApplication application = (AstraeaApplication) getApplication();
        // Creates the call controller that getRtcManager, getRtcEngine, getUserState and
        // getCallManager all reach through the application, so this must run before any of them.
        application.initCallController();
        // The presenter receives engine events until onDestroy removes it.
        getCallManager().addHandler(presenter);

        // video raw data enhancement
        yuvEnhancer = new AgoraYuvEnhancer(getApplicationContext());
        // Ended by StopPreProcess in onDestroy.
        yuvEnhancer.StartPreProcess();

        final RtcWorkerThread player = getRtcManager();
        player.configEngine(30, "", "AES-128-XTS");

        // An empty user_no becomes 0; a non-numeric one makes Integer.valueOf throw
        // NumberFormatException.
        getUserState().userNo = TextUtils.isEmpty(UserManager.getUser().user_no) ? 0 : Integer.valueOf(UserManager.getUser().user_no);
        localUserId = getUserState().userNo;
        // creates the local video renderer view
        final SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        getRtcEngine().setupLocalVideo(new VideoCanvas(
                surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // The local view starts full screen in mUserContainer, so it is not layered as a media
        // overlay; -1 is MATCH_PARENT.
        surface.setZOrderMediaOverlay(false);
        mUserContainer.removeAllViews();
        mUserContainer.addView(surface, 0, new ViewGroup.LayoutParams(-1, -1));
        player.preview(true, surface, 0);
        // Joins with the parsed user number. The uid later reported in onJoinChannelSuccess
        // replaces this map key.
        player.joinChannel(channelKey, channelName, getUserState().userNo);
        surfaceViews.put(localUserId, new SoftReference<>(surface));

    }

    private void initViews() {
        // Opaque black views laid over the local and the remote video while muted.
        placeholderView = new View(this);
        placeholderView.setBackgroundColor(0xFF000000);
        remotePlaceholderView = new View(this);
        remotePlaceholderView.setBackgroundColor(0xFF000000);
        mTvID.setText(getString(R.string.lailiao_id, callee.user_no));
        mTvNickname.setText(callee.nickname);
        ImageLoader.load(mSdvAvatar, ImageLoader.getUri(callee.avatar));
        // Only the receiver gets the horizontal gift-history list, and only the caller gets the
        // gifts menu and pay button. So giftHistoryAdapter is null on the caller and giftsMenu is
        // null on the receiver.
        if (isReceiver) {
            mBtnPay.setVisibility(View.GONE);
            mRvHistory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            giftHistoryAdapter = new GiftCountAdapter(R.layout.item_gift_history, null);
            giftHistoryAdapter.setEnableLoadMore(false);
            mRvHistory.setAdapter(giftHistoryAdapter);
        } else {
            mBtnPay.setVisibility(View.VISIBLE);
            giftsMenu = new GiftsMenu(this, new GiftsMenu.GiftsListener() {
                @Override
                public void onGiftConfirmed(GiftInfo gift) {
                    presenter.onGiftSelected(gift);
                }

                @Override
                public void onTopUp() {
                    // Request code 115 is handled in onActivityResult and shared with the recharge
                    // dialog.
                    startActivityForResult(new Intent(VideoChatActivity.this, RechargeActivity.class), 115);
                }

                @Override
                public void onSheetDismissed() {
                    // Brings back the bottom bar that showGiftsMenu(true) hid.
                    mBottomBar.setVisibility(View.VISIBLE);
                }
            });
        }
        // Each listener removes itself on the first layout, so only the rest positions are kept.
        // showGift later moves mViewGroupGiftAnim, and a later capture could record a mid-flight
        // position.
        mGroupCallFee.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mGroupCallFee.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                callFeeX = mGroupCallFee.getX();
                callFeeY = mGroupCallFee.getY();
            }
        });
        mViewGroupGiftAnim.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewGroupGiftAnim.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                giftAnimX = mViewGroupGiftAnim.getX();
                giftAnimY = mViewGroupGiftAnim.getY();
            }
        });
    }

    /**
     * Each control goes through an RxView click stream with throttleFirst: the first tap in each
     * 500 or 300 ms window is handled and the rest are dropped. The 300 ms window on the extra
     * menu outlasts its 250 ms rotation, so a second toggle cannot start mid-rotation.
     */
    private void bindClicks() {
        // toggle overlay
        com.jakewharton.rxbinding.view.RxView.clicks(mUserContainer)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::toggleSelfOverlay, Throwable::printStackTrace);
        // end the call
        com.jakewharton.rxbinding.view.RxView.clicks(mEndCall)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::finishCallFromEnd, Throwable::printStackTrace);
        // switch windows
        com.jakewharton.rxbinding.view.RxView.clicks(mSelfContainer)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::swapVideoViewsFromClick, Throwable::printStackTrace);
        // toggle extra buttons
        com.jakewharton.rxbinding.view.RxView.clicks(mBtnExtraMenu)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onExtraMenuClick, Throwable::printStackTrace);
        com.jakewharton.rxbinding.view.RxView.clicks(mBtnMuteAudio)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onMuteAudioClick, Throwable::printStackTrace);
        com.jakewharton.rxbinding.view.RxView.clicks(mBtnMuteVideo)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onMuteVideoClick, Throwable::printStackTrace);
        com.jakewharton.rxbinding.view.RxView.clicks(mBtnSwitchCamera)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onSwitchCameraClick, Throwable::printStackTrace);
        com.jakewharton.rxbinding.view.RxView.clicks(mViewGroupTip)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onGiftHistoryClick, Throwable::printStackTrace);
    }

    /**
     * Expands or collapses the receiver's gift list by animating its height. Does nothing while
     * the adapter is absent or holds no data.
     */
    void onGiftHistoryClick(Void aVoid) {
        if (giftHistoryAdapter != null && giftHistoryAdapter.getData().size() > 0) {
            // cancel() also runs onAnimationEnd below, which flips giftHistoryExpanded, so the new
            // run starts from the other end.
            if (giftHistoryAnimator != null && giftHistoryAnimator.isRunning()) {
                giftHistoryAnimator.cancel();
            }
            int initial = giftHistoryExpanded ? mGiftHistoryHeight : 0;
            // Runs from initial to its opposite. With mGiftHistoryHeight 300, a collapsed list
            // goes 0 → 300 and an expanded one goes 300 → 0.
            giftHistoryAnimator = ValueAnimator.ofInt(initial, mGiftHistoryHeight - initial);
            giftHistoryAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag flips only when a run ends. The list is made GONE after a collapse
                    // and its adapter refreshed after an expand.
                    giftHistoryExpanded = !giftHistoryExpanded;
                    mRvHistory.setVisibility(giftHistoryExpanded ? View.VISIBLE : View.GONE);
                    if (giftHistoryExpanded) {
                        mRvHistory.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Visible from the first frame, so the growing height can be seen.
                    mRvHistory.setVisibility(View.VISIBLE);
                }
            });
            giftHistoryAnimator.setDuration(300).addUpdateListener(this::updateGiftHistoryHeight);
            giftHistoryAnimator.start();
        }
    }

    /**
     * Applies each animated value as the list height. requestLayout is needed because changing
     * LayoutParams alone does not re-measure the view.
     */
    private void updateGiftHistoryHeight(ValueAnimator valueAnimator) {
        final int value = (int) valueAnimator.getAnimatedValue();
        final ViewGroup.LayoutParams params = mRvHistory.getLayoutParams();
        params.height = value;
        mRvHistory.requestLayout();
    }

    private void startCall() {
        // Both sides load gifts, with the flag true only for the caller; only the receiver calls
        // presenter.onStart here.
        presenter.loadGifts(!isReceiver);
        presenter.loadPeerInfo(callee.user_id);
        if (isReceiver) {
            presenter.onStart();
        }
    }

    @Override
    public void showGiftList(List<GiftInfo> data) {
        // giftHistoryAdapter exists only on the receiver, created in initViews.
        giftHistoryAdapter.setNewData(data);
    }

    @Override
    public void showBalance(long balance) {
        // Only the caller has a gifts menu, so on the receiver balance and menu updates are
        // ignored.
        if (giftsMenu != null) {
            giftsMenu.updateBalance(balance);
        }
    }

    @Override
    public void showGiftsMenu(boolean show) {
        if (giftsMenu != null) {
            if (show) {
                // The bar stays hidden while the sheet is open; onSheetDismissed shows it again.
                mBottomBar.setVisibility(View.GONE);
                giftsMenu.show();
            } else {
                giftsMenu.dismiss();
            }
        }
    }

    @Override
    public void showGiftHistory(List<GiftInfo> history) {
        if (giftsMenu != null) {
            giftsMenu.setGifts(history);
        }
    }

    @Override
    public void showUserInfo(UserInfo user) {
        // The ID and avatar come from callee, and the nickname from the loaded user.
        mTvID.setText(getString(R.string.lailiao_id, callee.user_no));
        mTvNickname.setText(user.nickname);
        ImageLoader.load(mSdvAvatar, ImageLoader.getUri(callee.avatar));
        // Unless follow_status is 1, the info box is widened by mBtnFollowTotal and the follow
        // button fades in. An unlaid box reads width 0, so the widening waits for the first
        // layout. Example: width 400 with mBtnFollowTotal 132 animates 400 → 532.
        if (user.follow_status != 1) {
            userInfoWidth = mUserInfoContainer.getWidth();
            if (userInfoWidth == 0) {
                mUserInfoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mUserInfoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        userInfoWidth = mUserInfoContainer.getWidth();
                        followTargetWidth = userInfoWidth + mBtnFollowTotal;
                        animateFollowWidth(userInfoWidth, followTargetWidth);
                    }
                });
            } else {
                followTargetWidth = userInfoWidth + mBtnFollowTotal;
                animateFollowWidth(userInfoWidth, followTargetWidth);
            }
        }
    }

    @Override
    public void showText(String text) {
        // Skipped once finish() has been called.
        if (!isFinishing()) {
            mTvTime.setText(text);
        }
    }

    @Override
    public void showTextStatus(String text) {
        // The text is set only when it changes.
        if (!TextUtils.equals(mTvCallFee.getText(), text)) {
            mTvCallFee.setText(text);
        }
    }

    @Override
    public void showLoading() {
        // Shows a dialog with a cancel button and a recharge button; the message is filled with
        // the user's total_balance. Recharge opens RechargeActivity with request code 115.
        new AlertDialog.Builder(this)
                .setNegativeButton("取消", VideoChatActivity::dismissDialog)
                .setPositiveButton("去充值", this::onRechargeClick)
                .setTitle("余额不足")
                .setMessage(getString(R.string.not_enough_money_dialog, UserManager.getUser().total_balance))
                .show();
    }

    /**
     * Pops the gift in with an overshoot once its image has loaded, flies it into the call-fee
     * group, then adds its fee. The group is made visible (still at scale 0) first: Fresco loads
     * nothing into a drawee that is not shown.
     */
    @Override
    public void showGift(final GiftInfo gift) {
        mViewGroupGiftAnim.setVisibility(View.VISIBLE);
        ImageLoader.loadWithListener(mSdvGiftAnim, gift.href, new BaseControllerListener<Object>() {

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                // Runs only once the image is set, so the pop shows a loaded picture. The
                // overshoot tension of 4 makes the gift swell past scale 1 before it settles.
                mViewGroupGiftAnim.animate()
                        .setDuration(1200)
                        .scaleX(1)
                        .scaleY(1)
                        .setInterpolator(new OvershootInterpolator(4))
                        .withEndAction(() -> animateGift(gift))
                        .start();
            }

            private void animateGift(final GiftInfo gift) {
                // Curve from the gift group's rest point to the call-fee group's point. It is
                // built with the point (giftAnimX, callFeeY), which shares the start's x and the
                // target's y.
                BezierUtil.BezierEvaluator evaluator = new BezierUtil.BezierEvaluator(new PointF(giftAnimX, callFeeY));
                final ValueAnimator animator = ValueAnimator
                        .ofObject(evaluator, new PointF(giftAnimX, giftAnimY), new PointF(callFeeX, callFeeY));
                animator.setDuration(700);
                // When the flight ends, the group goes back to its rest point, invisible and at
                // scale 0, ready for the next gift. Only then is the fee added.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // reset gift view
                        mViewGroupGiftAnim.setScaleX(0);
                        mViewGroupGiftAnim.setScaleY(0);
                        mViewGroupGiftAnim.setX(giftAnimX);
                        mViewGroupGiftAnim.setY(giftAnimY);
                        mViewGroupGiftAnim.setVisibility(View.INVISIBLE);
                        addGiftFee(gift);
                    }
                });
                animator.addUpdateListener(this::updateGiftPosition);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
            }

            private void updateGiftPosition(ValueAnimator animation) {
                // Positions are cut to whole pixels. Scale falls from 1 to 0 with the animated
                // fraction, so at fraction 0.5 the gift is at half size.
                final PointF pos = (PointF) animation.getAnimatedValue();
                mViewGroupGiftAnim.setX((int) pos.x);
                mViewGroupGiftAnim.setY((int) pos.y);
                mViewGroupGiftAnim.setScaleY(1 - animation.getAnimatedFraction());
                mViewGroupGiftAnim.setScaleX(1 - animation.getAnimatedFraction());
                mViewGroupGiftAnim.invalidate();
            }
        });
    }

    @Override
    public void finishCall() {
        // Goes through the end-call button's click listener installed by RxView.clicks. A
        // presenter-driven end therefore runs finishCallFromEnd under the same throttle.
        mEndCall.callOnClick();
    }

    @Override
    public void onRemoteUserJoined(int uid) {
        // Engine callbacks are posted to the UI thread before they touch views.
        runOnUiThread(() -> showRemoteVideo(uid));
    }

    void showRemoteVideo(int uid) {
        // Ignores a uid that is already shown, and adds a remote view only while the map holds
        // just one entry.
        if (isFinishing() || surfaceViews.containsKey(uid)) return;
        if (surfaceViews.size() < 2) {
            presenter.onStop();
            remoteUserId = uid;
            // Creates a SurfaceView to render the video.
            final SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
            surfaceViews.put(uid, new SoftReference<>(surface));
            surface.setZOrderMediaOverlay(false);

            // The remote canvas is bound to the joined uid and shown full screen in
            // mUserContainer.
            getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));

            // It starts showing the remote video in the remote view.
            mUserContainer.removeAllViews();
            mUserContainer.addView(surface, 0, new ViewGroup.LayoutParams(-1, -1));

            // The local renderer moves into the small window as a media overlay, so its surface
            // draws above the full-screen remote surface.
            mSelfContainer.removeAllViews();
            final SurfaceView selfView = surfaceViews.get(localUserId).get();
            selfView.setZOrderMediaOverlay(true);
            mSelfContainer.addView(selfView, 0, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
            remoteInSelfView = true;
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid) {
        runOnUiThread(() -> switchLocalUid(uid));
    }

    void switchLocalUid(int newUid) {
        if (isFinishing()) return;
        // Moves the local entry to the reported uid; if nothing is stored under localUserId,
        // nothing changes. After the move, local audio is unmuted and the speakerphone turned on.
        final SoftReference<SurfaceView> surfaceRef = surfaceViews.remove(localUserId);
        if (surfaceRef != null) {
            surfaceViews.put(newUid, surfaceRef);
            localUserId = newUid;
            final RtcEngine engine = getRtcEngine();
            engine.muteLocalAudioStream(false);
            engine.setEnableSpeakerphone(true);
        }
    }

    @Override
    public void onUserOffline(int uid) {
        runOnUiThread(() -> removeRemoteVideo(uid));
    }

    void removeRemoteVideo(int uid) {
        if (isFinishing()) return;
        final SoftReference<SurfaceView> reference = surfaceViews.remove(uid);
        if (reference != null) {
            // With one entry or none left, only the local view remains, so the call ends.
            // notifyCallEnd is sent only while presenter.isActive().
            if (surfaceViews.size() <= 1) {
                // end call
                ToastUtils.show(this, getString(R.string.video_chat_handoff), Toast.LENGTH_SHORT);
                if (presenter.isActive())
                    CallSignalManager.getInstance(getApplicationContext()).notifyCallEnd(callee, isReceiver);
                finish();
            } else {
                mSelfContainer.removeAllViews();
                mUserContainer.removeAllViews();
                // Otherwise the local view alone goes back full screen.
                mUserContainer.addView(surfaceViews.get(localUserId).get(), 0, new ViewGroup.LayoutParams(-1, -1));
            }
        }
    }

    @Override
    public void showMessage(String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    void showError(int event, Object[] args) {
        // Only engine error events count, and only when both of the first two arguments are
        // non-null. Both are then shown, the call is hung up with false and the screen closes.
        if (event != EngineEventHandler.EVENT_TYPE_ON_ERROR) return;
        if (args[0] != null && args[1] != null) {
            showMessage("视频通话出现异常，错误码：" + args[0] + " " + args[1]);
            presenter.hangUp(false);
            finish();
        }
    }

    @Override
    public void setPresenter(VideoChatContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        CallSignalManager.getInstance(this).inCall = false;
        // A null callee means readIntentExtras already called finish() before any engine or
        // presenter setup, so only the bus registration and inCall are undone.
        if (callee == null) return;
        // Only the caller sends a call message. It sends 1000 with cost 0 when no remote user ever
        // joined, and otherwise 1002 with the presenter's elapsed time.
        if (!isReceiver) {
            int cmd = 1000;
            long cost = 0;
            if (remoteUserId != 0) {
                cmd = 1002;
                cost = presenter.getElapsedTime();
            }
            ImManager.sendCallMessage(callee.user_id, cmd, cost);
        }
        presenter.onReload();
        savedSelfView = null;

        final RtcWorkerThread worker = getRtcManager();
        worker.leaveChannel(channelName);
        // Stops the local preview started in setupRtc.
        worker.preview(false, null, 0);

        if (yuvEnhancer != null) {
            yuvEnhancer.StopPreProcess();
        }
        getCallManager().removeHandler(presenter);
        surfaceViews.clear();
    }

    @Override
    public void showEngineEvent(int event, Object... args) {
        runOnUiThread(() -> showError(event, args));
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both top-up paths use request code 115. The "price" extra (0 if absent) is added to
        // presenter.getRemainingTime() and stored as the balance. The menu then shows what remains
        // after call and tip fees.
        if (resultCode == RESULT_OK && requestCode == 115) {
            long recharge = data.getLongExtra("price", 0);
            presenter.setBalance(recharge + presenter.getRemainingTime());
            showBalance(presenter.getRemainingTime() - presenter.getCallFee() - presenter.getTipFee());
        }
    }

    final void toggleSelfOverlay(Void aVoid) {
        toggleSelfOverlay();
    }

    @Override
    public void onBackPressed() {
        // Leaving takes two presses. With lastBackPressTime 0 the first press only shows the
        // toast, a press 1 500 ms later leaves, and a press 2 500 ms later only repeats the toast.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show(this, "再按一次挂断视频", Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reverse of animateFollowWidth, run by hideControls once the follow button has faded: the
     * button is hidden and the box shrinks back to userInfoWidth.
     */
    final void collapseUserInfo() {
        mBtnFollow.setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofInt(followTargetWidth, userInfoWidth);
        animator.setDuration(250);
        animator.addUpdateListener(this::updateUserInfoWidthSmooth);
        animator.start();
    }

    final void finishCallFromEnd(Void aVoid) {
        presenter.hangUp(true);
        finish();
    }

    final void swapVideoViewsFromClick(Void aVoid) {
        swapVideoViews();
    }

    /**
     * Runs as the toggle's start action, before extraMenuExpanded flips, so it reads the old
     * state. Collapsed buttons are shown and moved up; expanded ones move back down by the same
     * amounts. With mExtraItemSize 100, the switch-camera, mute-audio and mute-video buttons move
     * 110, 220 and 330 px, stacking above the menu button.
     */
    final void animateExtraItems() {
        if (!extraMenuExpanded) {
            mBtnMuteAudio.setVisibility(View.VISIBLE);
            mBtnSwitchCamera.setVisibility(View.VISIBLE);
        }
        mBtnSwitchCamera.animate().setDuration(250)
                .translationYBy(extraMenuExpanded ? mExtraItemSize * 1.1f : -mExtraItemSize * 1.1f)
                .start();
        mBtnMuteAudio.animate().setDuration(250)
                .translationYBy(extraMenuExpanded ? mExtraItemSize * 2.2f : -mExtraItemSize * 2.2f)
                .start();
        if (!isReceiver) {
            mBtnMuteVideo.setVisibility(View.VISIBLE);
            mBtnMuteVideo.animate().setDuration(250)
                    .translationYBy(extraMenuExpanded ? mExtraItemSize * 3.3f : -mExtraItemSize * 3.3f)
                    .start();
        }
    }

    /**
     * End action of the rotation. It flips the state and hides the buttons only after they have
     * slid back.
     */
    final void onExtraMenuToggled() {
        extraMenuExpanded = !extraMenuExpanded;
        if (!extraMenuExpanded) {
            mBtnMuteAudio.setVisibility(View.GONE);
            mBtnSwitchCamera.setVisibility(View.GONE);
            if (!isReceiver) {
                mBtnMuteVideo.setVisibility(View.GONE);
            }
        }
    }

    private void onExtraMenuClick(Void aVoid) {
        toggleExtraMenu();
    }

    private void toggleExtraMenu() {
        mBtnExtraMenu.animate().setDuration(250)
                .rotationBy(extraMenuExpanded ? -180f : 180f)
                .withStartAction(this::animateExtraItems)
                .withEndAction(this::onExtraMenuToggled)
                .start();
    }

    void onMuteAudioClick(Void aVoid) {
        // The flag is flipped inside the call, so the engine receives the new state.
        getRtcEngine().muteLocalAudioStream(audioMuted = !audioMuted);
        mBtnMuteAudio.setImageResource(audioMuted ? R.drawable.enable_mic : R.drawable.close_mic);
    }

    void onMuteVideoClick(Void aVoid) {
        videoMuted = !videoMuted;
        // The black placeholder covers whichever container holds the local renderer.
        final ViewGroup container = remoteInSelfView ? mSelfContainer : mUserContainer;
        if (videoMuted)
            container.addView(placeholderView, -1, -1);
        else
            container.removeView(placeholderView);

        getRtcEngine().muteLocalVideoStream(videoMuted);
        mBtnMuteVideo.setImageResource(videoMuted ? R.drawable.enable_video : R.drawable.close_video);
        // The peer is sent 10005 when this side mutes video and 10006 when it unmutes. onCallBack
        // handles the same codes by adding or removing remotePlaceholderView.
        ImManager.sendCommandMessage(new AstraeaCommandMessage(videoMuted
                ? 10005
                : 10006), callee.user_id);
    }

    private void onSwitchCameraClick(Void aVoid) {
        getRtcEngine().switchCamera();
    }

    @OnClick({R.id.btn_follow, R.id.gifts})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gifts:
                if (giftsMenu != null) {
                    // An empty gifts menu is reloaded before it is shown. On the receiver
                    // giftsMenu is null, so showGiftsMenu does nothing.
                    if (giftsMenu.hasNoGifts()) {
                        presenter.loadGifts(!isReceiver);
                    }
                }
                showGiftsMenu(true);
                break;
            case R.id.btn_follow:
                presenter.followPeer(callee.user_id);
                break;
        }
    }

    /**
     * Widens the info box from start to end, then fades the follow button in from alpha 0 over 250
     * ms.
     */
    private void animateFollowWidth(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(250);
        animator.addUpdateListener(this::updateUserInfoWidth);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBtnFollow.setAlpha(0F);
                mBtnFollow.setVisibility(View.VISIBLE);
                mBtnFollow.animate().alpha(1F).setDuration(250).start();
            }
        });
        animator.start();
    }

    @Override
    public void hideControls() {
        // Fades the follow button out, then collapseUserInfo shrinks the box.
        mBtnFollow.animate().alpha(0F).setDuration(250).withEndAction(this::collapseUserInfo).start();
    }

    /**
     * Applies each animated value as the info box width; requestLayout re-measures it.
     */
    void updateUserInfoWidth(ValueAnimator valueAnimator) {
        final int value = (int) valueAnimator.getAnimatedValue();
        final ViewGroup.LayoutParams params = mUserInfoContainer.getLayoutParams();
        params.width = value;
        mUserInfoContainer.requestLayout();
    }

    /**
     * Same as updateUserInfoWidth; collapseUserInfo uses it.
     */
    void updateUserInfoWidthSmooth(ValueAnimator valueAnimator) {
        final int value = (int) valueAnimator.getAnimatedValue();
        final ViewGroup.LayoutParams params = mUserInfoContainer.getLayoutParams();
        params.width = value;
        mUserInfoContainer.requestLayout();
    }

    /**
     * Hiding empties the small window but keeps its surface; showing rebuilds the window.
     */
    private void toggleSelfOverlay() {
        if (overlayShown) {
            // Restores the placeholder over the small window if the video it shows is muted.
            // A cover added while the small window was hidden is dropped, so it is not added twice.
            mSelfContainer.removeAllViews();
            if (videoMuted && remoteInSelfView)
                mSelfContainer.addView(placeholderView, mItemWidth, mItemHeight);
            if (remoteVideoMuted && !remoteInSelfView)
                mSelfContainer.addView(remotePlaceholderView, mItemWidth, mItemHeight);
            if (savedSelfView != null) {
                mSelfContainer.addView(savedSelfView, 0, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
                savedSelfView = null;
            }

            mOverLay.setVisibility(View.VISIBLE);
        } else {
            // Index 0 holds the surface, because every path that fills the small window inserts
            // the surface at index 0. Before a remote user joins the window is empty, so null is
            // saved and nothing is restored.
            savedSelfView = (SurfaceView) mSelfContainer.getChildAt(0);
            mSelfContainer.removeAllViews();
            mOverLay.setVisibility(View.GONE);
        }
        overlayShown = !overlayShown;
    }

    void showToast(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    private void swapVideoViews() {
        // Refused while toggleSelfOverlay has emptied the small window.
        if (overlayShown) return;
        final SurfaceView localView = surfaceViews.get(localUserId).get();
        final SurfaceView remoteView = surfaceViews.get(remoteUserId).get();

        // The parent of the local renderer decides the direction: whichever view is in the small
        // window goes full screen, and the other shrinks.
        final boolean isLocal = localView.getParent() == mSelfContainer;
        mUserContainer.removeAllViews();
        mSelfContainer.removeAllViews();
        // Placeholders are added first and surfaces are inserted at index 0 after them, so each
        // placeholder follows its surface in the child list. The small window's surface is always
        // the media overlay.
        if (isLocal) {
            if (videoMuted)
                mUserContainer.addView(placeholderView, -1, -1);
            if (remoteVideoMuted)
                mSelfContainer.addView(remotePlaceholderView, mItemWidth, mItemHeight);
            localView.setZOrderMediaOverlay(false);
            mUserContainer.addView(localView, 0, new ViewGroup.LayoutParams(-1, -1));
            remoteView.setZOrderMediaOverlay(true);
            mSelfContainer.addView(remoteView, 0, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
            remoteInSelfView = false;
        } else {
            if (videoMuted)
                mSelfContainer.addView(placeholderView, mItemWidth, mItemHeight);
            if (remoteVideoMuted)
                mUserContainer.addView(remotePlaceholderView, -1, -1);

            localView.setZOrderMediaOverlay(true);
            mSelfContainer.addView(localView, 0, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
            remoteView.setZOrderMediaOverlay(false);
            mUserContainer.addView(remoteView, 0, new ViewGroup.LayoutParams(-1, -1));
            remoteInSelfView = true;
        }
    }

    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    void onRechargeClick(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(this, RechargeActivity.class), 115);
    }

    /**
     * Time of the last back press that only showed the warning toast; 0 until then.
     */
    private long lastBackPressTime;

    public void addGiftFee(GiftInfo gift) {
        // Example: 3 gifts at price 10 add 30 to the total. On the receiver, a history entry with
        // the same giftNo has its count raised and its row refreshed, offset by the header count.
        // A gift not in the list changes only the total.
        tipFeeTotal += gift.count * gift.price;
        mTvTipFee.setText(String.valueOf(tipFeeTotal));
        if (isReceiver) {
            List<GiftInfo> data = giftHistoryAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                GiftInfo info = data.get(i);
                if (TextUtils.equals(info.giftNo, gift.giftNo)) {
                    info.count += gift.count;
                    giftHistoryAdapter.notifyItemChanged(i + giftHistoryAdapter.getHeaderLayoutCount());
                    return;
                }
            }
        }
    }

    /**
     * These four accessors read the application's call controller, which exists only after
     * initCallController in setupRtc.
     */
    public RtcWorkerThread getRtcManager() {
        AstraeaApplication application = (AstraeaApplication) getApplication();
        return application.getCallController();
    }

    public RtcEngine getRtcEngine() {
        AstraeaApplication application = (AstraeaApplication) getApplication();
        return application.getCallController().getEngine();
    }

    public EngineState getUserState() {
        AstraeaApplication application = (AstraeaApplication) getApplication();
        return application.getCallController().getEngineState();
    }

    public EngineEventHandler getCallManager() {
        AstraeaApplication application = (AstraeaApplication) getApplication();
        return application.getCallController().getEventHandler();

    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onCallBack(AstraeaCommandMessage cmd) {
        // Command codes arriving on the bus. 103 and 104 end the call when they concern this
        // callee or this channel. 10004 plays a received gift. 10005 and 10006 add or remove the
        // peer's placeholder over the container holding the remote renderer.
        switch (cmd.code) {
            case 103: {
                // Only a hang-up from this callee counts; notifyCallEnd is sent only while
                // presenter.isActive().
                if (cmd.income_user != null && TextUtils.equals(cmd.income_user.user_id, callee.user_id)) {
                    if (presenter.isActive())
                        CallSignalManager.getInstance(getApplicationContext()).notifyCallEnd(callee, isReceiver);
                    showMessage("对方已挂断");
                    finish();
                }
                break;
            }
            case 104: {
                if (TextUtils.equals(cmd.channel_name, channelName)) {
                    if (isReceiver)
                        ImManager.sendCommandMessage(cmd, callee.user_id);
                    showMessage("视频中断");
                    finish();
                }
                break;
            }
            case 10004:
                if (cmd.gift != null) {
                    showGift(cmd.gift);
                }
                break;
            case 10005:
                remoteVideoMuted = true;
                (remoteInSelfView ? mUserContainer : mSelfContainer)
                        .addView(remotePlaceholderView, -1, -1);
                break;
            case 10006:
                remoteVideoMuted = false;
                (remoteInSelfView ? mUserContainer : mSelfContainer)
                        .removeView(remotePlaceholderView);
                break;
        }
    }
}
