/*
 * Runs the screen of a one-to-one video call. It joins an RTC channel, places the local and remote
 * SurfaceViews in a full-screen container and a small window, and reacts to engine callbacks, IM
 * command messages and button taps. onCreate takes the current CallInfo. onViewCreated then wires
 * a CallPresenter, starts the local preview and the channel join, builds the views for the call
 * direction, and starts the presenter's loading. Engine callbacks move to the UI thread and keep a
 * uid-keyed map of surfaces matched to who is in the channel, while flags such as
 * localInSelfContainer, overlayShown and the mute flags decide where surfaces and black covers go.
 * Each end path here sets a CallInfo state and then posts CallEvent.FINISH on the bus, and
 * onDestroy leaves the channel and removes the engine handler.
 */
package com.calnotix.astraea.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.jakewharton.rxbinding.view.RxView;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.event.CallEvent;
import com.calnotix.astraea.common.event.UserKickOffEvent;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.BezierUtil;
import com.calnotix.astraea.im.AstraeaCommandMessage;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.GiftInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.RechargeActivity;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements VideoChatContract.View2, through which the presenter pushes timer text, fees, gifts,
 * balance and peer info. Engine callbacks arrive through the same interface and are re-posted to
 * the UI thread before any view is touched.
 */
public class VideoChatFragment extends CallFragment implements VideoChatContract.View2 {

    public static VideoChatFragment newInstance() {
        return new VideoChatFragment();
    }

    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_id)
    TextView mTvID;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_call_fee)
    TextView mTvCallFee;
    @BindView(R.id.linear_fee)
    View mGroupCallFee;
    @BindView(R.id.gifts_anim)
    SimpleDraweeView mSdvGiftAnim;
    @BindView(R.id.group_gift_anim)
    ViewGroup mViewGroupGiftAnim;
    @BindView(R.id.tv_tip_fee)
    TextView mTvTipFee;
    @BindView(R.id.tip_arrow)
    View mTipArrow;
    @BindView(R.id.linear_tip)
    ViewGroup mViewGroupTip;
    @BindView(R.id.rv_history)
    RecyclerView mRvHistory;
    @BindView(R.id.btn_follow)
    Button mBtnFollow;
    @BindView(R.id.gifts)
    View mBtnPay;

    @BindView(R.id.mute_audio)
    ImageView mBtnMuteAudio;
    @BindView(R.id.switch_camera)
    View mBtnSwitchCamera;
    @BindView(R.id.mute_video)
    ImageView mBtnMuteVideo;
    @BindView(R.id.end_call)
    View mEndCall;
    @BindView(R.id.bottom_bar)
    ViewGroup mBottomBar;
    @BindView(R.id.extra_menu)
    View mBtnExtraMenu;
    /**
     * True while the mute and camera buttons are shown above the extra menu button. It is flipped
     * only when the rotation ends in toggleExtraMenu, so while the animation runs it still holds
     * the old state.
     */
    private boolean extraMenuExpanded;

    /**
     * Local mute flags, each flipped by its own button. videoMuted also decides where blackCover
     * is re-added when views are swapped or the small window is restored.
     */
    private boolean audioMuted;
    private boolean videoMuted;

    @BindView(R.id.user_preview_container)
    ViewGroup mUserContainer;
    @BindView(R.id.self_preview_container)
    ViewGroup mSelfContainer;
    @BindView(R.id.overlay)
    ViewGroup mOverLay;
    /**
     * True when the local surface sits in the small mSelfContainer and the remote surface fills
     * mUserContainer. onRemoteJoined and swapViews set it, and it picks which container receives a
     * black cover.
     */
    private boolean localInSelfContainer;
    /**
     * Despite its name, this is true while toggleSelfPreview has hidden the small window and the
     * overlay. swapViews does nothing in that state.
     */
    private boolean overlayShown;
    /**
     * Set by onPeerVideoOff and cleared by onPeerVideoOn. swapViews and toggleSelfPreview read it
     * to re-add peerBlackCover after a move.
     */
    private boolean peerVideoMuted;

    @BindDimen(R.dimen.y570)
    int mItemHeight;
    @BindDimen(R.dimen.x380)
    int mItemWidth;
    @BindDimen(R.dimen.y220)
    int mGiftHistoryHeight;
    @BindDimen(R.dimen.x200)
    int mTipFansMinWidth;
    @BindDimen(R.dimen.x260)
    int mTipReceiverMinWidth;
    @BindDimen(R.dimen.x132)
    int mBtnFollowTotal;

    @BindView(R.id.activity_video_chat)
    ViewGroup mRootView;
    @BindView(R.id.user_info_container)
    ViewGroup mUserInfoContainer;

    private CallInfo callSession;
    /**
     * Black views laid over a muted stream: blackCover over the local surface and peerBlackCover
     * over the remote one. Each is a single instance and can have only one parent, so the
     * containers are emptied before a cover is placed elsewhere.
     */
    private View blackCover;
    private View peerBlackCover;
    /**
     * The surface taken out of the small window while it is hidden. toggleSelfPreview puts it back
     * and clears this field.
     */
    private SurfaceView hiddenSurface;

    /**
     * Running total of count times price over every gift that finished its fly animation, shown in
     * mTvTipFee.
     */
    private long tipFee;
    private GiftsMenu giftsMenu;
    private boolean giftHistoryShown;
    private GiftCountAdapter giftAdapter;
    private ValueAnimator giftHistoryAnimator;
    /**
     * Positions captured once, after the first layout, in initViews. A gift flies from the gift
     * group's position to the fee group's position and is then reset to the gift position.
     */
    float callFeeX, callFeeY;
    float giftAnimX, giftAnimY;
    private int localUid, remoteUid;
    @BindDimen(R.dimen.x140)
    int mExtraItemSize;
    private VideoChatContract.Presenter presenter;

    private int userInfoCollapsedWidth;
    private int followExpandedWidth;

    /**
     * Maps an engine uid to its renderer surface. It holds the local surface from initLocalVideo
     * and one remote surface per joined uid. A uid already present makes onRemoteJoined do
     * nothing, and an unknown uid makes onRemoteLeft ignore the event.
     */
    private final HashMap<Integer, SoftReference<SurfaceView>> surfaceViews = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so every later step works on the call that CallManager holds when the
        // fragment is created.
        callSession = CallManager.getInstance().getCallInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The steps below read presenter, which this class assigns only in setPresenter, so this
        // construction comes before them.
        new CallPresenter(getContext(), this, callSession);
        // CONNECT holds until onRemoteJoined switches to CHAT. onRemoteLeft ends the call only
        // when the state is CHAT.
        callSession.setState(CallInfo.CallState.CONNECT);
        // Registers for UserKickOffEvent. onDestroyView unregisters.
        BusProvider.getInstance().register(this);
        initLocalVideo();
        initViews();
        bindClicks();
        initPresenter();
    }

    private void initLocalVideo() {
        // The presenter becomes a channel event handler before joinChannel is called below, and
        // onDestroy removes it.
        getChannelManager().addHandler(presenter);
        // Configuration Settings.
        final RtcWorkerThread conf = getCallController();
        conf.configEngine(30, "", "AES-128-XTS");
        // The local user number parsed from the profile, or 0 when it is empty. A value that is
        // not a decimal integer makes Integer.valueOf throw. The same number is the uid passed to
        // joinChannel.
        getLocalUserState().userNo = TextUtils.isEmpty(UserManager.getUser().user_no) ? 0 : Integer.valueOf(UserManager.getUser().user_no);
        this.localUid = getLocalUserState().userNo;
        // The local surface starts full-screen in mUserContainer with media-overlay z-order off,
        // since no remote stream exists yet. onRemoteJoined later moves it to the small window.
        final SurfaceView localView = RtcEngine.CreateRendererView(getContext());
        getRtcEngine().setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        localView.setZOrderMediaOverlay(false);
        mUserContainer.removeAllViews();
        mUserContainer.addView(localView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        conf.preview(true, localView, 0);
        conf.joinChannel(callSession.token, callSession.channel, getLocalUserState().userNo);
        // Keyed by the number used to join. updateLocalUid re-keys it to the uid the engine
        // reports after joining.
        surfaceViews.put(localUid, new SoftReference<>(localView));
        // While this activity is in front, the volume keys adjust the voice-call stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    private void initViews() {
        blackCover = new View(getContext());
        blackCover.setBackgroundColor(Color.BLACK);
        peerBlackCover = new View(getContext());
        peerBlackCover.setBackgroundColor(Color.BLACK);

        // The header is filled from the CallInfo peer first, and showUserInfo refreshes it once
        // peer info loads.
        mTvID.setText(getString(R.string.lailiao_id, callSession.peer.user_no));
        mTvNickname.setText(callSession.peer.nickname);
        ImageLoader.load(mSdvAvatar, ImageLoader.getUri(callSession.peer.avatar));

        // Incoming calls get a received-gift history list and the tip arrow, and outgoing calls
        // get the gift menu and the pay button. So giftAdapter is non-null only for incoming calls
        // and giftsMenu only for outgoing ones, and the methods that use them test for null.
        if (callSession.incoming) {
            mViewGroupTip.setMinimumWidth(mTipReceiverMinWidth);
            mBtnPay.setVisibility(View.GONE);
            mTipArrow.setVisibility(View.VISIBLE);
            mRvHistory.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            giftAdapter = new GiftCountAdapter(R.layout.item_gift_history, null);
            giftAdapter.setEnableLoadMore(false);
            mRvHistory.setAdapter(giftAdapter);
        } else {
            mViewGroupTip.setMinimumWidth(mTipFansMinWidth);
            mBtnPay.setVisibility(View.VISIBLE);
            mTipArrow.setVisibility(View.GONE);
            giftsMenu = new GiftsMenu(getContext(), new GiftsMenu.GiftsListener() {

                @Override
                public void onGiftConfirmed(GiftInfo gift) {
                    presenter.onGiftSelected(gift);
                }

                @Override
                public void onTopUp() {
                    // Request code 115 is shared with onRechargeClick and is the only code
                    // onActivityResult acts on.
                    startActivityForResult(new Intent(getContext(), RechargeActivity.class), 115);
                }

                @Override
                public void onSheetDismissed() {
                    // Brings back the bottom bar that showGiftsMenu(true) hid.
                    mBottomBar.setVisibility(View.VISIBLE);
                }
            });
        }

        mGroupCallFee.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout, so the fee group's position is
                // captured once and later layout changes do not update callFeeX and callFeeY.
                mGroupCallFee.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                callFeeX = mGroupCallFee.getX();
                callFeeY = mGroupCallFee.getY();
            }
        });

        mViewGroupGiftAnim.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A one-shot capture of the gift group's resting position, which animateGift
                // returns the group to after each flight.
                mViewGroupGiftAnim.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                giftAnimX = mViewGroupGiftAnim.getX();
                giftAnimY = mViewGroupGiftAnim.getY();
            }
        });
    }

    /**
     * Rx-based click binding
     */
    private void bindClicks() {
        // throttleFirst passes the first tap and drops any further tap within the window: 500 ms
        // for the video areas and end call, 300 ms for the menu buttons. A double tap therefore
        // does not toggle twice. Errors are only printed.
        RxView.clicks(mUserContainer)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::onUserContainerClick, Throwable::printStackTrace);

        RxView.clicks(mEndCall)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::onEndCallClick, Throwable::printStackTrace);

        RxView.clicks(mSelfContainer)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::onSelfContainerClick, Throwable::printStackTrace);

        RxView.clicks(mBtnExtraMenu)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onExtraMenuClick, Throwable::printStackTrace);

        RxView.clicks(mBtnMuteAudio)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onMuteAudioClick, Throwable::printStackTrace);

        RxView.clicks(mBtnMuteVideo)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onMuteVideoClick, Throwable::printStackTrace);

        RxView.clicks(mBtnSwitchCamera)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onSwitchCameraClick, Throwable::printStackTrace);

        RxView.clicks(mViewGroupTip)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(this::onGiftTipClick, Throwable::printStackTrace);
    }

    private void onUserContainerClick(Void aVoid) {
        toggleSelfPreview();
    }

    private void onEndCallClick(Void aVoid) {
        // The state is set before the FINISH event is posted.
        callSession.setState(CallInfo.CallState.END_BY_SELF);
        finishCall();
    }

    private void onSelfContainerClick(Void aVoid) {
        swapViews();
    }

    private void onExtraMenuClick(Void aVoid) {
        rotateExtraMenu();
    }

    private void onMuteAudioClick(Void aVoid) {
        // Flips the local audio state and sends it to the engine. The icon shows enable_mic while
        // muted and close_mic otherwise.
        audioMuted = !audioMuted;
        getRtcEngine().muteLocalAudioStream(audioMuted);
        mBtnMuteAudio.setImageResource(audioMuted ? R.drawable.enable_mic : R.drawable.close_mic);
    }

    private void onMuteVideoClick(Void aVoid) {
        videoMuted = !videoMuted;
        getRtcEngine().muteLocalVideoStream(videoMuted);
        // The cover goes over whichever container holds the local surface at this moment.
        final ViewGroup container = localInSelfContainer ? mSelfContainer : mUserContainer;
        if (videoMuted) {
            // Appended after the surface at index 0, so it is drawn above the surface and fills
            // the container.
            container.addView(blackCover, -1, -1);
        } else {
            container.removeView(blackCover);
        }
        mBtnMuteVideo.setImageResource(videoMuted ? R.drawable.enable_video : R.drawable.close_video);
        // Sends command 10005 to the peer's user id when muting and 10006 when unmuting.
        ImManager.sendCommandMessage(new AstraeaCommandMessage(videoMuted ? 10005 : 10006), callSession.peer.user_id);
    }

    private void onSwitchCameraClick(Void aVoid) {
        getRtcEngine().switchCamera();
    }

    private void onGiftTipClick(Void aVoid) {
        // Only an incoming call with at least one history entry toggles the list; any other tap is
        // ignored.
        if (giftAdapter != null && giftAdapter.getData().size() > 0) {
            // Cancelling still fires onAnimationEnd, which flips giftHistoryShown. So a tap during
            // an opening run marks the list as shown, and the new run goes from full height down
            // to 0.
            if (giftHistoryAnimator != null && giftHistoryAnimator.isRunning()) {
                giftHistoryAnimator.cancel();
            }
            // Runs opposite to the current state. If mGiftHistoryHeight were 220 px and the list
            // were shown, start is 220 and end is 220 - 220 = 0. If the list were hidden, the run
            // goes from 0 to 220.
            final int start = giftHistoryShown ? mGiftHistoryHeight : 0;
            final int end = mGiftHistoryHeight - start;
            giftHistoryAnimator = ValueAnimator.ofInt(start, end);

            giftHistoryAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start so the growing height is drawn. After a collapse,
                    // onAnimationEnd sets it to GONE.
                    mRvHistory.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    giftHistoryShown = !giftHistoryShown;
                    mRvHistory.setVisibility(giftHistoryShown ? View.VISIBLE : View.GONE);
                    if (giftHistoryShown) {
                        // Redraws after opening, so counts raised by addGiftTip while the list was
                        // collapsed show up.
                        mRvHistory.getAdapter().notifyDataSetChanged();
                    }
                }
            });
            giftHistoryAnimator
                    .setDuration(300)
                    .addUpdateListener(this::updateGiftHistoryHeight);
            giftHistoryAnimator.start();
        }
    }

    /**
     * Applies the animated value as the list height on each frame and requests a layout pass so it
     * takes effect.
     */
    private void updateGiftHistoryHeight(ValueAnimator animation) {
        int h = (int) animation.getAnimatedValue();
        mRvHistory.getLayoutParams().height = h;
        mRvHistory.requestLayout();
    }

    private void initPresenter() {
        // loadGifts receives true for outgoing calls. presenter.onStart runs only for incoming
        // calls, and onRemoteJoined calls presenter.onStop when the peer's stream arrives.
        presenter.loadGifts(!callSession.incoming);
        presenter.loadPeerInfo(callSession.peer.user_id);
        if (callSession.incoming) {
            presenter.onStart();
        }
    }

    @Override
    public void finishCall() {
        // Only posts CallEvent.FINISH. In this class the channel and the preview are released in
        // onDestroy.
        BusProvider.getInstance().post(CallEvent.FINISH);
    }


    /**
     * show gift send history
     *
     * @param history history
     */
    @Override
    public void showGiftList(List<GiftInfo> history) {
        // Relies on giftAdapter, which exists only for incoming calls.
        giftAdapter.setNewData(history);
    }

    /**
     * add the gift's value to the tip total
     *
     * @param giftInfo gift info
     */
    public void addGiftTip(GiftInfo giftInfo) {
        // Adds count times price to the total, so 3 gifts priced 20 add 60.
        tipFee += giftInfo.count * giftInfo.price;
        mTvTipFee.setText(String.valueOf(tipFee));
        // On incoming calls the history row with the same giftNo has its count raised, and only
        // that row is redrawn. Its position is offset by the adapter's header count. A gift with
        // no matching row changes only the total.
        if (callSession.incoming) {
            final List<GiftInfo> data = giftAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                GiftInfo data1 = data.get(i);
                if (TextUtils.equals(data1.giftNo, giftInfo.giftNo)) {
                    data1.count += giftInfo.count;
                    giftAdapter.notifyItemChanged(i + giftAdapter.getHeaderLayoutCount());
                    return;
                }
            }
        }
    }

    @Override
    public void onRemoteUserJoined(int remoteUid) {
        // Views may only be changed on the UI thread, so the work is posted there.
        getActivity().runOnUiThread(() -> onRemoteJoined(remoteUid));
    }

    private void onRemoteJoined(int remoteUid) {
        // The runnable can run after the fragment is detached, and isAdded keeps it away from
        // views then.
        if (!isAdded()) return;
        if (surfaceViews.containsKey(remoteUid))
            return; // already in set, nothing to do.

        // Calls presenter.onStop and moves the state to CHAT before the layout changes.
        presenter.onStop();
        callSession.setState(CallInfo.CallState.CHAT);
        this.remoteUid = remoteUid;
        final SurfaceView remoteView = RtcEngine.CreateRendererView(getContext());
        surfaceViews.put(remoteUid, new SoftReference<>(remoteView));
        remoteView.setZOrderMediaOverlay(false);
        // Binds the remote uid's stream to the new surface, which then replaces everything in the
        // full-screen container.
        getRtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, remoteUid));
        mUserContainer.removeAllViews();
        mUserContainer.addView(remoteView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mSelfContainer.removeAllViews();
        // The local surface, found by localUid, moves into the small window with media-overlay
        // z-order on, so it draws above the full-screen remote surface.
        final SurfaceView selfView = surfaceViews.get(localUid).get();
        selfView.setZOrderMediaOverlay(true);
        mSelfContainer.addView(selfView, 0, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
        localInSelfContainer = true;
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid) {
        getActivity().runOnUiThread(() -> updateLocalUid(uid));
    }

    private void updateLocalUid(int uid) {
        if (!isAdded()) return;
        // Moves the local surface from the key it joined with to the uid the engine reports. If no
        // entry exists under the old key, localUid stays unchanged.
        final SoftReference<SurfaceView> ref = surfaceViews.remove(this.localUid);
        if (ref != null) {
            surfaceViews.put(uid, ref);
            this.localUid = uid;
        }
    }

    @Override
    public void onUserOffline(int uid) {
        getActivity().runOnUiThread(() -> onRemoteLeft(uid));
    }

    private void onRemoteLeft(int uid) {
        if (!isAdded()) return;
        // A uid without a surface here, including a repeated offline event, is ignored.
        if (surfaceViews.remove(uid) == null) {
            return;
        }

        final CallInfo.CallState state = callSession.getState();
        // After removal, if more than one surface remains or the call never reached CHAT, the
        // local surface returns to full-screen and the call goes on. For example, local plus two
        // remotes minus one leaves two entries. Otherwise only the local surface remains in a
        // chatting call, and the call ends as ended by the peer.
        if (surfaceViews.size() > 1 || state != CallInfo.CallState.CHAT) {
            mSelfContainer.removeAllViews();
            mUserContainer.removeAllViews();
            mUserContainer.addView(surfaceViews.get(localUid).get(), 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            callSession.setState(CallInfo.CallState.END_BY_PEER);
            finishCall();
        }
    }

    /**
     * callback when error occurred
     */
    @Override
    public void showEngineEvent(int error, Object... args) {
        // Only the error code is passed on; args is not used.
        getActivity().runOnUiThread(() -> handleErrorCode(error));
    }

    private void handleErrorCode(int error) {
        // Only engine code 14 is handled. It shows a toast, marks the call ERROR and ends it.
        // Every other code is ignored.
        if (error == 14) {
            showMessage("视频连接中断");
            callSession.setState(CallInfo.CallState.ERROR);
            finishCall();
        }
    }

    /**
     * 只负责显示礼物列表菜单
     */
    @Override
    public void showGiftsMenu(boolean shown) {
        // giftsMenu is null on incoming calls, so there this does nothing.
        if (giftsMenu != null) {
            if (shown) {
                // The bottom bar stays hidden while the menu is open, and onSheetDismissed
                // restores it.
                mBottomBar.setVisibility(View.GONE);
                giftsMenu.show();
            } else {
                giftsMenu.dismiss();
            }
        }
    }

    /**
     * 显示礼物列表
     */
    @Override
    public void showGiftHistory(List<GiftInfo> gifts) {
        if (giftsMenu != null) {
            // Feeds the gift list into the menu on outgoing calls.
            giftsMenu.setGifts(gifts);
        }
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        // The nickname comes from the loaded userInfo, while the ID and the avatar are still read
        // from callSession.peer.
        mTvID.setText(getString(R.string.lailiao_id, callSession.peer.user_no));
        mTvNickname.setText(userInfo.nickname);
        ImageLoader.load(mSdvAvatar, ImageLoader.getUri(callSession.peer.avatar));
        if (userInfo.follow_status != 1) { // unfollowed user, show the follow button
            userInfoCollapsedWidth = mUserInfoContainer.getWidth();
            // A width of 0 means the container has not been laid out yet, so measuring waits for
            // the next layout pass. The expanded width adds mBtnFollowTotal to the collapsed
            // width: a 300 px container with 132 px gives 432 px.
            if (userInfoCollapsedWidth == 0) {
                mUserInfoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mUserInfoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        userInfoCollapsedWidth = mUserInfoContainer.getWidth();
                        followExpandedWidth = userInfoCollapsedWidth + mBtnFollowTotal;
                        animateUserInfoWidth(userInfoCollapsedWidth, followExpandedWidth);
                    }
                });
            } else {
                followExpandedWidth = userInfoCollapsedWidth + mBtnFollowTotal;
                animateUserInfoWidth(userInfoCollapsedWidth, followExpandedWidth);
            }
        }
    }

    /**
     * Widens the info container over 250 ms, then fades the follow button in over another 250 ms,
     * so the button appears in space already made for it.
     */
    private void animateUserInfoWidth(int collapsedWidth, int expandedWidth) {
        ValueAnimator animator = ValueAnimator.ofInt(collapsedWidth, expandedWidth);
        animator.setDuration(250);
        animator.addUpdateListener(this::updateUserInfoWidthAnim);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBtnFollow.setAlpha(0);
                mBtnFollow.setVisibility(View.VISIBLE);
                mBtnFollow.animate().alpha(1).setDuration(250).start();
            }
        });
        animator.start();
    }

    private void updateUserInfoWidthAnim(ValueAnimator animation) {
        int width = (int) animation.getAnimatedValue();
        mUserInfoContainer.getLayoutParams().width = width;
        mUserInfoContainer.requestLayout();
    }

    @Override
    public void hideControls() {
        // Reverses showUserInfo's steps: the follow button fades out, and only after that does
        // hideFollowButton shrink the container.
        mBtnFollow.animate().alpha(0).setDuration(250).withEndAction(this::hideFollowButton).start();
    }

    final void hideFollowButton() {
        mBtnFollow.setVisibility(View.GONE);
        // Runs from followExpandedWidth back to userInfoCollapsedWidth, both recorded in
        // showUserInfo.
        ValueAnimator animator = ValueAnimator.ofInt(followExpandedWidth, userInfoCollapsedWidth);
        animator.setDuration(250);
        animator.addUpdateListener(this::updateUserInfoWidth);
        animator.start();
    }

    private void updateUserInfoWidth(ValueAnimator animation) {
        int width = (int) animation.getAnimatedValue();
        mUserInfoContainer.getLayoutParams().width = width;
        mUserInfoContainer.requestLayout();
    }

    @Override
    public void showText(String callTime) {
        // Guarded because the timer text can arrive after the fragment is detached.
        if (!isAdded()) return;
        mTvTime.setText(callTime);
    }

    @Override
    public void showTextStatus(String fee) {
        // Leaves the text untouched when it already matches, so no setText is repeated.
        if (!TextUtils.equals(mTvCallFee.getText(), fee)) {
            mTvCallFee.setText(fee);
        }
    }

    @Override
    public void showGift(final GiftInfo info) {
        // Only onFinalImageSet is overridden, so the animation starts only after the gift image is
        // set.
        ImageLoader.loadWithListener(mSdvGiftAnim, info.href, new BaseControllerListener() {

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {

                // Scales the group to 1 over 1200 ms with a strong overshoot. It is made visible
                // at the start and flies off once the scale finishes. animateGift's end restores
                // scale 0 for the next gift.
                mViewGroupGiftAnim.animate()
                        .setDuration(1200)
                        .scaleX(1).scaleY(1)
                        .setInterpolator(new OvershootInterpolator(4))
                        .withStartAction(this::showGiftView)
                        .withEndAction(() -> animateGift(info))
                        .start();
            }

            void showGiftView() {
                mViewGroupGiftAnim.setVisibility(View.VISIBLE);
            }

            private void animateGift(final GiftInfo info) {
                // The evaluator gets the point that shares x with the gift group and y with the
                // fee group.
                final BezierUtil.BezierEvaluator evaluator = new BezierUtil.BezierEvaluator(
                        new PointF(giftAnimX, callFeeY));
                // animate linear movement
                ValueAnimator animator = ValueAnimator.ofObject(evaluator,
                        new PointF(giftAnimX, giftAnimY),
                        new PointF(callFeeX, callFeeY));
                animator.setDuration(700);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Puts the group back at its resting position, at scale 0 and invisible,
                        // ready for the next gift. Only then is the gift's value counted into the
                        // tip total.
                        mViewGroupGiftAnim.setScaleX(0);
                        mViewGroupGiftAnim.setScaleY(0);
                        mViewGroupGiftAnim.setX(giftAnimX);
                        mViewGroupGiftAnim.setY(giftAnimY);
                        mViewGroupGiftAnim.setVisibility(View.INVISIBLE);
                        addGiftTip(info);
                    }
                });
                animator.addUpdateListener(this::updateGiftPosition);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
            }

            private void updateGiftPosition(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                mViewGroupGiftAnim.setX((int) point.x);
                mViewGroupGiftAnim.setY((int) point.y);
                // The scale is 1 minus the animated fraction, for example 0.75 at fraction 0.25,
                // and it reaches 0 at the fee position.
                mViewGroupGiftAnim.setScaleY(1f - animation.getAnimatedFraction());
                mViewGroupGiftAnim.setScaleX(1f - animation.getAnimatedFraction());
                mViewGroupGiftAnim.invalidate();
            }
        });
    }

    @Override
    public void showBalance(long balance) {
        // Passes the balance to the gift menu, which exists only on outgoing calls.
        if (giftsMenu != null) giftsMenu.updateBalance(balance);
    }

    @Override
    public void showLoading() {
        // The dialog shows what is left after the call fee and the gifts.
        long balance = presenter.getRemainingTime() - presenter.getCallFee() - presenter.getTipFee();
        // With remaining 500, call fee 120 and tips 80, the message shows 300. Cancel only closes
        // the dialog. The recharge button opens RechargeActivity with request 115, which
        // onActivityResult handles.
        new AlertDialog.Builder(getActivity())
                .setNegativeButton("取消", VideoChatFragment::dismissDialog)
                .setPositiveButton("去充值", this::onRechargeClick)
                .setTitle("余额不足")
                .setMessage(getString(R.string.not_enough_money_dialog, balance))
                .show();
    }

    static void dismissDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final void onRechargeClick(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(getContext(), RechargeActivity.class), 115);
    }

    public void clickEndCall() {
        // callOnClick triggers the RxView listener, so the throttle and onEndCallClick apply just
        // as for a real tap.
        mEndCall.callOnClick();
    }

    /**
     * 显示或隐藏小窗口和浮层
     */
    private void toggleSelfPreview() {
        // overlayShown true here means the window is hidden and is being restored. Covers are
        // re-added according to who sits in the small window, and then the saved surface goes in
        // at index 0 beneath them.
        if (overlayShown) {
            // A cover added while the small window was hidden is dropped, so it is not added twice.
            mSelfContainer.removeAllViews();
            if (videoMuted && localInSelfContainer) {
                mSelfContainer.addView(blackCover, mItemWidth, mItemHeight);
            }
            if (peerVideoMuted && localInSelfContainer == false) {
                mSelfContainer.addView(peerBlackCover, mItemWidth, mItemHeight);
            }
            if (hiddenSurface != null) {
                mSelfContainer.addView(hiddenSurface, 0, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
                hiddenSurface = null;
            }
            mOverLay.setVisibility(View.VISIBLE);
        } else {
            // Saves child 0, since surfaces are inserted into this window at index 0 and covers
            // are appended after them, and then empties the window.
            hiddenSurface = (SurfaceView) mSelfContainer.getChildAt(0);
            mSelfContainer.removeAllViews();
            mOverLay.setVisibility(View.GONE);
        }
        overlayShown = !overlayShown;
    }

    /**
     * 交换本地和远端的界面
     */
    private void swapViews() {
        // Acts only while the small window is visible.
        if (!overlayShown) {
            final SurfaceView sv1 = surfaceViews.get(localUid).get();
            final SurfaceView sv2 = surfaceViews.get(remoteUid).get();
            // The direction is taken from where the local surface actually sits, not from
            // localInSelfContainer.
            final boolean localWasInSelf = sv1.getParent() == mSelfContainer;

            // Both containers are emptied first because a view with a parent cannot be added
            // elsewhere.
            mUserContainer.removeAllViews();
            mSelfContainer.removeAllViews();

            if (localWasInSelf) {
                if (videoMuted) {
                    mUserContainer.addView(blackCover, -1, -1);
                }
                if (peerVideoMuted) {
                    mSelfContainer.addView(peerBlackCover, mItemWidth, mItemHeight);
                }
                // The full-screen surface has media overlay off and the small one has it on, so
                // the small window draws on top. Each surface goes in at index 0, beneath its
                // cover.
                sv1.setZOrderMediaOverlay(false);
                mUserContainer.addView(sv1, 0, new ViewGroup.LayoutParams(-1, -1));
                sv2.setZOrderMediaOverlay(true);
                mSelfContainer.addView(sv2, 0, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
                localInSelfContainer = false; // local view now fills the screen, remote is in the small window
            } else {
                if (videoMuted) {
                    mSelfContainer.addView(blackCover, mItemWidth, mItemHeight);
                }
                if (peerVideoMuted) {
                    mUserContainer.addView(peerBlackCover, -1, -1);
                }
                sv1.setZOrderMediaOverlay(true);
                mSelfContainer.addView(sv1, 0, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
                sv2.setZOrderMediaOverlay(false);
                mUserContainer.addView(sv2, 0, new ViewGroup.LayoutParams(-1, -1));
                localInSelfContainer = true; // local view back in the small window, remote fills the screen
            }
        }
    }

    @OnClick({R.id.gifts, R.id.btn_follow})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gifts:
                // Reloads gifts only when the menu is empty, and then opens the menu.
                if (giftsMenu != null && giftsMenu.hasNoGifts()) {
                    presenter.loadGifts(!callSession.incoming);
                }
                showGiftsMenu(true);
                break;
            case R.id.btn_follow:
                // Asks the presenter to follow the peer's user id.
                presenter.followPeer(callSession.peer.user_id);
                break;
        }
    }

    private void rotateExtraMenu() {
        // Rotates by +180 to expand and -180 to collapse. The start action moves the buttons and
        // the end action flips the flag.
        mBtnExtraMenu.animate()
                .setDuration(250)
                .rotationBy(extraMenuExpanded ? -180 : 180)
                .withStartAction(this::showExtraMenu)
                .withEndAction(this::toggleExtraMenu)
                .start();
    }

    final void showExtraMenu() {
        if (!extraMenuExpanded) {
            mBtnMuteAudio.setVisibility(View.VISIBLE);
            mBtnSwitchCamera.setVisibility(View.VISIBLE);
        }
        // The offsets are relative, so each collapse undoes the matching expand. If mExtraItemSize
        // were 140 px, the buttons would move up by 154, 308 and 462 px.
        mBtnSwitchCamera.animate()
                .setDuration(250)
                .translationYBy(extraMenuExpanded ? 1.1f * mExtraItemSize : -1.1f * mExtraItemSize)
                .start();

        mBtnMuteAudio.animate()
                .setDuration(250)
                .translationYBy(extraMenuExpanded ? 2.2f * mExtraItemSize : -2.2f * mExtraItemSize)
                .start();

        // Only outgoing calls show the mute video button in this menu.
        if (!callSession.incoming) {
            mBtnMuteVideo.setVisibility(View.VISIBLE);
            mBtnMuteVideo.animate()
                    .setDuration(250)
                    .translationYBy(extraMenuExpanded ? 3.3f * mExtraItemSize : -3.3f * mExtraItemSize)
                    .start();
        }
    }

    final void toggleExtraMenu() {
        // The buttons are hidden only after the collapse animation ends, so they stay visible
        // while sliding back.
        extraMenuExpanded = !extraMenuExpanded;
        if (extraMenuExpanded == false) {
            mBtnMuteAudio.setVisibility(View.GONE);
            mBtnSwitchCamera.setVisibility(View.GONE);
            if (!callSession.incoming) {
                mBtnMuteVideo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showMessage(String mess) {
        // Shows a short toast through ToastUtils.
        ToastUtils.show(getContext(), mess, Toast.LENGTH_SHORT);
    }

    public void onPeerVideoOn(AstraeaCommandMessage in) {
        // The cover goes over whichever container holds the remote surface, which is the opposite
        // of where the local surface is.
        peerVideoMuted = false;
        (localInSelfContainer ? mUserContainer : mSelfContainer).removeView(peerBlackCover);
    }

    public void onPeerVideoOff(AstraeaCommandMessage in) {
        peerVideoMuted = true;
        (localInSelfContainer ? mUserContainer : mSelfContainer).addView(peerBlackCover, -1, -1);
    }

    public void onGiftMessage(AstraeaCommandMessage in) {
        // A command without a gift is ignored.
        if (in.gift != null) {
            showGift(in.gift);
        }
    }

    public void onCallEndedByServer(AstraeaCommandMessage in) {
        // A message for another channel is ignored. On incoming calls the same message is
        // forwarded to the peer before the call ends.
        if (TextUtils.equals(in.channel_name, callSession.channel)) {
            callSession.setState(CallInfo.CallState.END_BY_SERVER);
            if (callSession.incoming) {
                ImManager.sendCommandMessage(in, callSession.peer.user_id);
            }
            showMessage("视频中断");
            finishCall();
        }
    }

    @Override
    public void onPeerCancelled(AstraeaCommandMessage in) {
        final CommandInfo inUser = in.income_user;
        // Accepts only a cancel from the current peer. A message without a channel name is
        // accepted, while one naming another channel is not.
        if (inUser != null && TextUtils.equals(inUser.user_id, callSession.peer.user_id) &&
                (in.channel_name == null || TextUtils.equals(in.channel_name, callSession.channel))) {
            callSession.setState(CallInfo.CallState.END_BY_PEER);
            showMessage("对方已挂断");
            finishCall();
        }
    }

    @Override
    public void handleBackPress() {
        /* when a back key is pressed, also end the call. */
        super.handleBackPress();
        clickEndCall();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: presenter.onReload, then leaving the channel, stopping the preview,
        // removing the handler added in initLocalVideo, and finally dropping all surfaces.
        presenter.onReload();
        hiddenSurface = null;
        final RtcWorkerThread conf = getCallController();
        conf.leaveChannel(callSession.channel);
        conf.preview(false, null, 0);
        getChannelManager().removeHandler(presenter); // do not listen for channel events anymore
        surfaceViews.clear();
    }

    @Override
    public void setPresenter(VideoChatContract.Presenter presenter) {
        // The only place presenter is assigned. onViewCreated relies on it being set before
        // initLocalVideo.
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_chat;
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUserKickOff(UserKickOffEvent event) {
        // Runs on the main thread via the bus, and only when the call has a peer, ending the call
        // through the end button path.
        if (callSession.peer != null) {
            clickEndCall();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result for request 115. The "price" extra, or 0 if absent, is
        // added to the remaining time, so 300 plus a recharge of 500 calls setBalance with 800.
        // The menu then shows the remaining time read after setBalance minus the call fee and
        // tips.
        if (resultCode == Activity.RESULT_OK && requestCode == 115) {
            long rechargeFee = data.getLongExtra("price", 0L);
            presenter.setBalance(rechargeFee + presenter.getRemainingTime());
            showBalance(presenter.getRemainingTime() - presenter.getCallFee() - presenter.getTipFee());
        }
    }

    public String getRetryHint() {
        return "再按一次挂断视频";
    }

    public RtcWorkerThread getCallController() {
        // These accessors reach the engine through the application's call controller, so each
        // needs the fragment attached to an activity.
        return ((AstraeaApplication) getActivity().getApplication()).getCallController();
    }

    public RtcEngine getRtcEngine() {
        return ((AstraeaApplication) getActivity().getApplication()).getCallController().getEngine();
    }

    public EngineState getLocalUserState() {
        return ((AstraeaApplication) getActivity().getApplication()).getCallController().getEngineState();
    }

    public EngineEventHandler getChannelManager() {
        return ((AstraeaApplication) getActivity().getApplication()).getCallController().getEventHandler();
    }
}
