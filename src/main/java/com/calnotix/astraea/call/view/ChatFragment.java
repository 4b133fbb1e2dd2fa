/*
 * Drives the in-call screen of a paid video chat. It binds the overlay controls and loads the gift
 * list, the gift history and the peer's profile over the network, and it tracks what the call
 * costs. A ChatStartEvent from the bus sets the balance and starts either a free countdown or
 * per-second billing on the shared timerSubscription; the free countdown hands over to billing or
 * hangs up when it ends. Gift events from the bus update payFee or rewardFee, play a flying
 * animation through GiftImageListener and refresh the gift menu's balance. The bus and
 * engine-handler registrations made in onViewCreated are undone in onDestroyView.
 */
package com.calnotix.astraea.call.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.Logger;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.call.CallSession;
import com.calnotix.astraea.call.bean.PeerInfo;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.ChatStartEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.GiftInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.astraea.usercenter.views.VideoRatingActivity;
import com.calnotix.astraea.video.Callback;
import com.calnotix.astraea.video.GiftCountAdapter;
import com.calnotix.astraea.video.GiftsMenu;

import io.agora.rtc.RtcEngine;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements Callback so that the call controller's event handler, registered in onViewCreated,
 * delivers engine events such as remote video decoded and user offline.
 */
public class ChatFragment extends BaseCallFragment implements Callback {
    @BindView(R.id.linear_tip_pay)
    protected ViewGroup mViewGroupTipPay;
    @BindView(R.id.linear_tip)
    protected ViewGroup mViewGroupTip;
    @BindView(R.id.bottom_bar)
    protected ViewGroup mBottomBar;
    @BindView(R.id.rv_history)
    protected RecyclerView mRvHistory;
    @BindView(R.id.tv_call_fee)
    protected TextView mTvCallFee;
    @BindView(R.id.gifts_anim)
    protected SimpleDraweeView mSdvGiftAnim;
    @BindView(R.id.chat_container)
    protected ViewGroup mChatContainer;

    /**
     * Routes the follow, gift and xindong buttons. The gifts button refetches the list first if
     * the menu is still empty; the xindong button does nothing for the callee.
     */
    @OnClick({R.id.xindong, R.id.gifts, R.id.btn_follow})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_follow:
                followUser(callSession.getPeerInfo().userId);
                break;
            case R.id.gifts:
                if (giftsMenu != null && giftsMenu.hasNoGifts()) {
                    loadGifts();
                }
                showGiftsMenu(true);
                break;

            case R.id.xindong:
                if (callSession.isCaller()) {
                    // Request code 115 is shared with the gift menu's top-up and the low-balance
                    // dialog; onActivityResult adds the returned price to balance.
                    startActivityForResult(new Intent(getContext(), RechargeActivity.class), 115);
                }
                break;
        }
    }

    @BindView(R.id.overlay)
    protected ViewGroup mOverLay;
    @BindView(R.id.xindong)
    protected View mXindong;
    @BindView(R.id.user_info_container)
    protected ViewGroup mUserInfoContainer;
    @BindView(R.id.btn_follow)
    protected Button mBtnFollow;
    /**
     * Width added to the user info container to make room for the follow button.
     */
    @BindDimen(R.dimen.x132)
    protected int mBtnFollowTotal;

    /**
     * Container widths without and with the follow button, set by showUserInfo and reused by
     * collapseFollowButton to shrink the container back.
     */
    private int expandedWidth;
    private int collapsedWidth;
    /**
     * Running sum of price × count of the gifts this user sent during the call.
     */
    protected long payFee;
    /**
     * Running sum of price × count of the gifts received; multiplied by the session rate wherever
     * it enters a balance.
     */
    protected long rewardFee;
    /**
     * Time charge recomputed on each billing tick; it stays 0 until onCountdownTick runs, and a
     * value above 0 opens the rating screen on teardown.
     */
    protected long timeFee;
    /**
     * Starting balance for the call: read from the user at view creation, replaced by the
     * ChatStartEvent and raised by recharges.
     */
    protected long balance;

    private GiftsMenu giftsMenu;
    /**
     * True while the overlay is hidden.
     */
    private boolean fullScreen;
    /**
     * Read by rotateExtraMenu and expandExtraMenu before toggleExtraMenu flips it at the end of
     * the rotation.
     */
    private boolean extraMenuOpen;
    private boolean historyExpanded;
    @BindView(R.id.extra_menu)
    protected View mBtnExtraMenu;
    @BindView(R.id.mute_audio)
    protected ImageView mBtnMuteAudio;
    @BindView(R.id.mute_video)
    protected ImageView mBtnMuteVideo;
    @BindView(R.id.switch_camera)
    protected View mBtnSwitchCamera;
    @BindView(R.id.gifts)
    protected View mBtnPay;
    @BindDimen(R.dimen.x140)
    protected int mExtraItemSize;
    @BindView(R.id.avatar)
    protected SimpleDraweeView mAvatar;
    @BindView(R.id.tv_id)
    protected TextView mTvID;
    @BindView(R.id.nickname)
    protected TextView mNickname;
    @BindView(R.id.tv_time)
    protected TextView mTvTime;
    @BindView(R.id.tv_tip_fee)
    protected TextView mTvTipRewardFee;
    @BindView(R.id.tv_tip_pay_fee)
    protected TextView mTvTipPayFee;
    @BindView(R.id.linear_fee)
    protected View mGroupCallFee;
    @BindView(R.id.iv_arrow)
    protected View mIvArrow;
    @BindView(R.id.tv_xd_time)
    protected TextView mTvXdTime;
    /**
     * Full height of the gift history strip when expanded.
     */
    @BindDimen(R.dimen.y220)
    protected int mGiftHistoryHeight;
    /**
     * Kept so that a click during the animation can cancel it before the reverse one starts.
     */
    private ValueAnimator historyAnimator;
    private GiftCountAdapter historyAdapter;
    /**
     * Ensures the low-balance dialog appears at most once per fragment.
     */
    private boolean lowBalanceWarned;
    /**
     * Positions captured after the first layout; GiftImageListener reads them as the start point
     * and targets of the gift flight.
     */
    float tipPayX;
    float tipPayY;
    float giftAnimX;
    float giftAnimY;
    float callFeeX;
    float callFeeY;
    /**
     * Slots 0 to 3 hold the gift, user info, gift history and follow requests. Each loader cancels
     * its slot before reusing it, and onDestroyView cancels all of them.
     */
    protected final rx.Subscription[] requestSubscriptions = new rx.Subscription[5];
    /**
     * 通话计时
     */
    protected rx.Subscription timerSubscription;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Shows the peer's name and avatar from the session at once; showUserInfo later refreshes
        // them from the server.
        PeerInfo peerInfo = callSession.getPeerInfo();

        mNickname.setText(peerInfo.nickname);
        ImageLoader.load(mAvatar, peerInfo.avatar);
        Context mContext = getActivity();
        // Initial balance; applyBalance overwrites it when the chat starts.
        balance = UserManager.getUser().total_balance;
        mTvID.setText(getString(R.string.lailiao_id,callSession.getPeerInfo().userNo));


        // The gift menu sends the chosen gift through the session, opens recharge with request
        // code 115 for top-up, and restores the bottom bar that showGiftsMenu hid.
        giftsMenu = new GiftsMenu(mContext, new GiftsMenu.GiftsListener() {
            @Override
            public void onGiftConfirmed(GiftInfo gift) {
                callSession.sendGift(gift);
            }

            @Override
            public void onTopUp() {
                startActivityForResult(new Intent(mContext, RechargeActivity.class), 115);
            }

            @Override
            public void onSheetDismissed() {
                mBottomBar.setVisibility(View.VISIBLE);
            }
        });

        mRvHistory.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Starts empty; loadGiftHistory fills it through setGiftHistory.
        historyAdapter = new GiftCountAdapter(R.layout.item_gift_history, null);
        historyAdapter.setEnableLoadMore(false);
        mRvHistory.setAdapter(historyAdapter);

        //        通话花费视图准备好 位置  后面播放动画的时候用到
        mGroupCallFee.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so that the position is recorded only once, after the first
                // layout pass.
                mGroupCallFee.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                callFeeX = mGroupCallFee.getX();
                callFeeY = mGroupCallFee.getY();
            }
        });

//        奖励视图准备好 返回位置 后面播放动画的时候用到
        mViewGroupTipPay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewGroupTipPay.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                tipPayX = mViewGroupTipPay.getX();
                tipPayY = mViewGroupTipPay.getY();
            }
        });

//        等需要播放的时候再创建

        View fragmentView = view.findViewById(R.id.group_gift_anim);
        // group_gift_anim serves only as a position template. After its first layout its
        // coordinates are stored and it is removed, and showGiftAnim inflates a fresh copy for
        // each gift.
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                giftAnimX = fragmentView.getX();
                giftAnimY = fragmentView.getY();
                mChatContainer.removeView(fragmentView);
            }
        });


        bindClicks(view);
        loadGifts();
        loadGiftHistory();
        loadUserInfo(callSession.getPeerInfo().userId);
        // Registers on the bus only after the three requests have started, so that ChatStartEvent
        // and GiftInfo events reach onChatStart and onEvent.
        BusProvider.getInstance().register(this);
        //        注册音视频事件回调
        ((AstraeaApplication) getActivity().getApplication()).getCallController().getEventHandler().addHandler(this);

    }

    /**
     * Each control gets a 300 ms throttleFirst, so rapid taps act once; the empty error handlers
     * swallow failures. Clicks on the parent view toggle the overlay.
     */
    private void bindClicks(View view) {
        com.jakewharton.rxbinding.view.RxView.clicks((View) view.getParent()).throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(this::onOverlayClick, throwable -> { });

        com.jakewharton.rxbinding.view.RxView.clicks(mBtnExtraMenu).throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(this::onExtraMenuClick, throwable -> { });

        com.jakewharton.rxbinding.view.RxView.clicks(mBtnMuteAudio).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMuteAudioClick, throwable -> { });

        com.jakewharton.rxbinding.view.RxView.clicks(mBtnMuteVideo).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMuteVideoClick, throwable -> { });

        com.jakewharton.rxbinding.view.RxView.clicks(mBtnSwitchCamera).throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(this::onSwitchCameraClick, throwable -> { });

        com.jakewharton.rxbinding.view.RxView.clicks(mViewGroupTip)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(this::onGiftHistoryClick, throwable -> { });
    }


    final void onOverlayClick(Void aVoid) {
        toggleOverlay();
    }

    final void onExtraMenuClick(Void aVoid) {
        rotateExtraMenu();
    }

    final void onMuteAudioClick(Void view) {
        // The selected state means muted. It is flipped first and then pushed to the engine, so
        // that onStart can restore it.
        boolean muted = !mBtnMuteAudio.isSelected();
        mBtnMuteAudio.setSelected(muted);

        AstraeaApplication appInstance = (AstraeaApplication ) getActivity().getApplication();
        appInstance.getCallController().getEngine()
                .muteLocalAudioStream(muted);
        showToast(muted?"话筒已关闭":"话筒已开启");
    }

    private void onMuteVideoClick(Void view) {
        boolean muted = !mBtnMuteVideo.isSelected();
        mBtnMuteVideo.setSelected(muted);


        // The new muted state goes to goToStep and to the session before the engine stops sending
        // local video.
        goToStep(CallStep.MUTE_LOCAL, muted);
        callSession.setLocalVideoEnabled(!muted);
        ((AstraeaApplication ) getActivity().getApplication())
                .getCallController().getEngine()
                .muteLocalVideoStream(muted);
        showToast(muted?"视频已关闭":"视频已开启");
    }

    private void onSwitchCameraClick(Void view) {
        ((AstraeaApplication) getActivity().getApplication())
                .getCallController().getEngine()
                .switchCamera();
    }

    private void onGiftHistoryClick(Void view) {

        // Does nothing while the history is empty.
        if (historyAdapter.getData().size() > 0) {
            if (historyAnimator != null && historyAnimator.isRunning()) {
                historyAnimator.cancel();
            }

            // Animates from full height to 0 when expanded and from 0 to full height when
            // collapsed; for a height H, the collapsed case builds ofInt(0, H).
            int initValue = historyExpanded ? mGiftHistoryHeight : 0;
            historyAnimator = ValueAnimator.ofInt(initValue, mGiftHistoryHeight - initValue);

            historyAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The visibility is settled only at the end: the strip goes GONE after
                    // collapsing and is redrawn with fresh data after expanding.
                    historyExpanded = !historyExpanded;
                    mRvHistory.setVisibility(historyExpanded ? View.VISIBLE : View.GONE);
                    if (historyExpanded) {
                        mRvHistory.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mRvHistory.setVisibility(View.VISIBLE);
                }
            });
            historyAnimator.setDuration(300)
                    .addUpdateListener(this::onHistoryAnimate);
            historyAnimator.start();
        }
    }

    private void onHistoryAnimate(ValueAnimator animator) {
        // Each frame writes the animated height into the layout params and requests a new layout.
        mRvHistory.getLayoutParams().height = (Integer) animator.getAnimatedValue();
        mRvHistory.requestLayout();
    }

    // 加载礼物列表并预加载礼物图片
    public void loadGifts() {
        RxUtil.unsubscribe(requestSubscriptions[0]);
        requestSubscriptions[0] = ApiHolder.getFeedApi().getGifts()
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.GIFTS_OBJ>() {
                    @Override
                    public void onResult(Messages.GIFTS_OBJ obj, int code) {
                        // A missing or empty list leaves the menu unchanged. Otherwise every gift
                        // image is prefetched to Fresco's disk cache, and the list is sorted in
                        // GiftInfo's natural order before it goes to the menu.
                        if (obj != null && obj.data != null && obj.data.result != null && obj.data.result.size() > 0) {
                            com.facebook.imagepipeline.core.ImagePipeline pipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
                            for (int i = 0; i < obj.data.result.size(); i++) {
                                pipeline.prefetchToDiskCache(ImageLoader.buildRequest(obj.data.result.get(i).href), null);
                            }
                            Collections.sort(obj.data.result);
                            updateGiftsMenu(obj.data.result);
                        }
                    }
                });
    }

    public void loadUserInfo(String userId) {
        RxUtil.unsubscribe(requestSubscriptions[1]);
        requestSubscriptions[1] = ApiHolder.getMainApi().getUserById(userId)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                    @Override
                    public void onResult(Messages.USER_OBJ obj, int code) {
                        if (obj != null && obj.data != null && obj.data.result != null) {
                            showUserInfo(obj.data.result);
                        }
                    }
                });
    }

    public void loadGiftHistory() {
        RxUtil.unsubscribe(requestSubscriptions[2]);
        requestSubscriptions[2] = ApiHolder.getMainApi().getGiftHistory(callSession.getPeerInfo().userId)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.GIFTS_OBJ>() {
                    @Override
                    public void onResult(Messages.GIFTS_OBJ obj, int code) {
                        if (obj != null && obj.data != null && obj.data.result != null) {
                            setGiftHistory(obj.data.result);
                        }
                    }
                });
    }

    public void followUser(String userId) {
        // The follow button is hidden before the request, whatever its result. The outcome is only
        // reported by toast, and a null body counts as a server error.
        hideFollowButton();
        RxUtil.unsubscribe(requestSubscriptions[3]);
        requestSubscriptions[3] = ApiHolder.getMainApi().followUser(new UserInfo().setUser_id(userId))
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ obj, int code) {
                        if (obj != null) {
                            if (obj.data != null && obj.data.result != null && obj.data.result) {
                                showToast("关注成功");
                            } else {
                                showToast("关注失败");
                            }
                        } else {
                            showToast(getString(R.string.server_error_msg));
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the engine's mute states from the button selection after onPause muted both.
        RtcEngine engine = ((AstraeaApplication) getActivity().getApplication()).getCallController().getEngine();
        engine.muteLocalVideoStream(mBtnMuteVideo.isSelected());
        engine.muteLocalAudioStream(mBtnMuteAudio.isSelected());
    }

    @Override
    public void onPause() {
        super.onPause();
        RtcEngine engine = ((AstraeaApplication) getActivity().getApplication()).getCallController().getEngine();
        // Stops sending audio and video whenever the fragment leaves the foreground.
        engine.muteLocalVideoStream(true);
        engine.muteLocalAudioStream(true);
    }

    @Override
    public void onDestroyView() {

        ((AstraeaApplication) getActivity().getApplication()).getCallController().getEventHandler().removeHandler(this);

        // Unhooks from the bus and cancels every request and the timer, so that no callback
        // touches the destroyed views.
        BusProvider.getInstance().unregister(this);
        RxUtil.unsubscribeAll(requestSubscriptions);
        RxUtil.unsubscribe(timerSubscription);


        // Opens the rating screen only for calls where onCountdownTick set timeFee above 0.
        if (timeFee > 0 && callSession != null) {
            Intent i = new Intent(getContext(), VideoRatingActivity.class);
            i.putExtra("user_id", callSession.getPeerInfo().userId);
            i.putExtra("channel", callSession.getChannel());
            startActivity(i);
        }


        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (callSession != null) {
            // The final balance is total_balance − payFee + rewardFee × rate, truncated; the
            // caller's time and gifts are taken off by the session's release (CallPresenter).
            // Example for the callee: 1000 − 50 + 100 × 0.5 = 1000.
            UserManager.getUser().total_balance = (long) (UserManager.getUser().total_balance
                    - (callSession.isCaller() ? 0 : payFee) + rewardFee * callSession.getRate());
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results count. For request 115 the returned price is added to balance,
        // and the menu balance becomes balance − payFee − timeFee (caller only) + rewardFee ×
        // rate, truncated. For example, a caller with 500 + 100, payFee 50, timeFee 100 and no
        // reward gets 450.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 115:
                    balance += data.getLongExtra("price", 0);
                    setGiftsMenuBalance( (long) ( balance - payFee - (callSession.isCaller() ? timeFee : 0)
                            + rewardFee * callSession.getRate() ) );
                    break;
            }
        }
    }


    final void expandExtraMenu() {
        // When opening, the buttons become visible before sliding up. When closing, they stay
        // visible until toggleExtraMenu hides them after the slide.
        if (!extraMenuOpen) {
            mBtnMuteAudio.setVisibility(View.VISIBLE);
            mBtnSwitchCamera.setVisibility(View.VISIBLE);
            mBtnMuteVideo.setVisibility(View.VISIBLE);
        }

        // Relative moves stack the three buttons at 1.1, 2.2 and 3.3 item sizes above the menu
        // button, and the same amounts move them back on close.
        mBtnSwitchCamera.animate().setDuration(250)
                .translationYBy(extraMenuOpen?mExtraItemSize*1.1f:-mExtraItemSize*1.1f)
                .start();
        mBtnMuteAudio.animate().setDuration(250)
                .translationYBy(extraMenuOpen?mExtraItemSize*2.2f:-mExtraItemSize*2.2f)
                .start();
        mBtnMuteVideo.animate().setDuration(250)
                .translationYBy(extraMenuOpen?mExtraItemSize*3.3f:-mExtraItemSize*3.3f)
                .start();
    }

    final void toggleExtraMenu() {
        extraMenuOpen = !extraMenuOpen;
        if (!extraMenuOpen) {
            mBtnMuteAudio.setVisibility(View.GONE);
            mBtnSwitchCamera.setVisibility(View.GONE);
            mBtnMuteVideo.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId () {
        return R.layout.fragment_chat;
    }


    /**
     * 用户挂断视频回调
     */
    @OnClick(R.id.hangup)
    public void onHangup() {
        goToStep(CallStep.CALL_HANGUP, null);
    }

    @Override
    public void showExitHint() {
        ToastUtils.show(getActivity(), "再按一次挂断视频", Toast.LENGTH_SHORT);
    }

    private void rotateExtraMenu() {
        // Runs expandExtraMenu at the start of the rotation, while extraMenuOpen still holds the
        // old state, and flips the state only at the end through toggleExtraMenu.
        mBtnExtraMenu.animate()
                .setDuration(250)
                .rotationBy(extraMenuOpen?-180f:180f)
                .withStartAction(() -> expandExtraMenu())
                .withEndAction(() -> toggleExtraMenu())
                .start();
    }

    private void toggleOverlay() {
        // Visibility is set from the old fullScreen value: entering full screen hides the overlay,
        // and leaving it shows the overlay again.
        mOverLay.setVisibility(fullScreen?View.VISIBLE:View.GONE);
        fullScreen = !fullScreen;
        goToStep(CallStep.FULL_SCREEN, fullScreen);
    }

    public void showToast(String content) {
        ToastUtils.show(getActivity(), content, Toast.LENGTH_SHORT);
    }


    public void setGiftHistory(List<GiftInfo> data) {
        historyAdapter.setNewData(data);
    }

    public void showGiftsMenu(boolean visible) {
        if (giftsMenu != null) {
            if (visible) {
                // The bottom bar is hidden while the gift sheet is shown; onSheetDismissed in the
                // menu listener brings it back.
                mBottomBar.setVisibility(View.GONE);
                giftsMenu.show();
            } else {
                giftsMenu.dismiss();
            }
        }
    }


    public void updateGiftsMenu(List<GiftInfo> gifts) {
        if (giftsMenu != null) {
            giftsMenu.setGifts(gifts);
        }
    }


    public void showUserInfo(UserInfo userInfo) {
        mTvID.setText(getString(R.string.lailiao_id, (callSession.getPeerInfo().userNo)));
        mNickname.setText(userInfo.nickname);
        ImageLoader.load(mAvatar, ImageLoader.resolveUrl(callSession.getPeerInfo().avatar));

        // The follow button is offered only when follow_status is not 1.
        if (userInfo.follow_status != 1) {
            collapsedWidth = mUserInfoContainer.getWidth();
            // A zero width means the container has not been laid out yet, so the measurement waits
            // for the next layout pass.
            if (collapsedWidth == 0) {
                mUserInfoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mUserInfoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        collapsedWidth = mUserInfoContainer.getWidth();
                        // For example, a 300 px container with a 132 px follow allowance widens to
                        // 432 px.
                        expandedWidth = collapsedWidth + mBtnFollowTotal;

                        animateFollowWidth(collapsedWidth, expandedWidth);
                    }
                });
            } else {
                expandedWidth = collapsedWidth + mBtnFollowTotal;
                animateFollowWidth(collapsedWidth, expandedWidth);
            }
        }
    }

    private void animateFollowWidth(int collapsedWidth, int expandedWidth) {
        ValueAnimator va = ValueAnimator.ofInt(collapsedWidth, expandedWidth);
        va.setDuration(250);
        va.addUpdateListener(this::onFollowWidthUpdate);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The button fades in only after the container has widened, so it never appears in
                // a box that is too narrow.
                mBtnFollow.setAlpha(0);
                mBtnFollow.setVisibility(View.VISIBLE);
                mBtnFollow.animate().alpha(1).setDuration(250).start();
            }
        });
        va.start();
    }

    private void onFollowWidthUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = mUserInfoContainer.getLayoutParams();
        params.width = (Integer) animation.getAnimatedValue();
        mUserInfoContainer.requestLayout();
    }

    /**
     * Fades the button out first, then shrinks the container from expandedWidth back to
     * collapsedWidth.
     */
    public void hideFollowButton() {
        mBtnFollow.animate()
                .alpha(0)
                .setDuration(250)
                .withEndAction(() -> collapseFollowButton())
                .start();

    }

    final void collapseFollowButton() {
        mBtnFollow.setVisibility(View.GONE);
        ValueAnimator va = ValueAnimator.ofInt(expandedWidth, collapsedWidth);
        va.setDuration(250);
        va.addUpdateListener(this::onCollapseWidthUpdate);
        va.start();
    }

    private void onCollapseWidthUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = mUserInfoContainer.getLayoutParams();
        params.width = (Integer) animation.getAnimatedValue();
        mUserInfoContainer.requestLayout();
    }

    /*
    * 此次将价格乘以倍率
    */
    public void setCallFee( long fee) {
        // The caller sees the raw fee, and the callee sees it times the session rate, truncated; a
        // fee of 100 at rate 0.5 shows 50.
        String feeStr = String.valueOf(callSession.isCaller()?fee:(long) (fee*callSession.getRate()));

        // The text is set only when it changed, since this can run on every billing tick.
        if (!TextUtils.equals(mTvCallFee.getText(), feeStr)) {
            mTvCallFee.setText(feeStr);
        }
    }

    public void showGiftAnim(GiftInfo gift) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Each gift gets its own inflated copy in the chat container. GiftImageListener animates
        // it once the image has loaded, and GiftFlightEndListener removes it when the flight ends.
        final ViewGroup giftItemViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.call_gift_anim, mChatContainer, false);
        SimpleDraweeView giftItemView = giftItemViewGroup.findViewById(R.id.gifts_anim);

        mChatContainer.addView(giftItemViewGroup);
        ImageLoader.loadWithListener(giftItemView, gift.href, new GiftImageListener(this, giftItemViewGroup, gift));
    }

    public void setGiftsMenuBalance( long balance) {
        if (giftsMenu != null) {
            giftsMenu.updateBalance(balance);
        }
    }

    public void showInsufficientDialog(long balance) {
        // Cancel only dismisses; the recharge button opens the recharge screen with request code
        // 115.
        new AlertDialog.Builder(getActivity())
                .setNegativeButton("取消", ChatFragment::dismissDialog)
                .setPositiveButton("去充值", this::onRechargeClick)
                .setTitle("余额不足")
                .setMessage(getString(R.string.not_enough_money_dialog, balance))
                .show();
    }

    static void dismissDialog( DialogInterface dialog, int button) {
        dialog.dismiss();
    }

    private void onRechargeClick(DialogInterface dialog, int button) {
        startActivityForResult(new Intent(getActivity(), RechargeActivity.class), 115);
    }

    public void addGiftToHistory(GiftInfo gift) {
        // Tip totals refresh for every gift: the reward is shown times the rate, cast to int, and
        // the pay total is shown as is.
        mTvTipRewardFee.setText(String.valueOf((int)(rewardFee * callSession.getRate())));
        mTvTipPayFee.setText(String.valueOf(payFee));

        // Only received gifts touch the history, and only by adding to the count of an entry with
        // the same giftNo; a gift not yet in the list leaves the data unchanged.
        if (!gift.isSender) {
            List<GiftInfo> data = historyAdapter.getData();

            for (int i = 0; i < data.size(); i++) {
                GiftInfo item = data.get(i);
                if (TextUtils.equals(item.giftNo, gift.giftNo)) {
                    item.count += gift.count;
                    // Header rows are added to the index so that the notified adapter position
                    // matches the data index.
                    historyAdapter.notifyItemChanged(i + historyAdapter.getHeaderLayoutCount());
                    return;
                }
            }
        }
    }

    /**
     * 通话开始事件
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onChatStart(ChatStartEvent event) {
        handleChatStart(event);
    }

    protected void applyBalance(ChatStartEvent v) {
        // The event carries both sides' balances; the one for this user's role replaces both the
        // stored user balance and the local balance.
        if (callSession.isCaller()) {
            UserManager.getUser().total_balance = v.callerBalance;
            balance = v.callerBalance;
        } else {
            UserManager.getUser().total_balance = v.calleeBalance;
            balance = v.calleeBalance;
        }
    }

    public void handleChatStart(ChatStartEvent v) {
        // Free seconds are read before the balance update. Random calls and sessions with free
        // seconds left go to the free countdown; all other calls are billed from the start.
        long startSeconds = callSession.getFreeSeconds();
        applyBalance(v);
        if (callSession.getCallType() != CallSession.CallType.RANDOM && startSeconds <=0) {
            setCallFee(v.unitPrice);
            startBalanceCountdown(v);
        } else {
            setCallFee(0);
            // In the free phase the fee shows 0 and the xindong view appears, with its arrow shown
            // for the caller only.
            mIvArrow.setVisibility(callSession.isCaller()?View.VISIBLE:View.GONE);
            mXindong.setVisibility(View.VISIBLE);
            startCountdown(v, startSeconds);
        }
    }

    /**
     * 未付费通话状态下的倒计时 读秒
     */
    protected void startCountdown(ChatStartEvent cost, long startSeconds) {
        // Both countdowns share timerSubscription, so the running one is cancelled first.
        RxUtil.unsubscribe(timerSubscription);
        // Ticks 0, 1, 2 … map to the remaining seconds, and take(startSeconds + 1) stops after 0;
        // with 3 free seconds it shows 3, 2, 1, 0 and then completes.
        timerSubscription = rx.Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map( tick -> remainingSeconds(startSeconds, tick) )
                .take((int) (startSeconds+1))
                .subscribe(new rx.Subscriber<Long>() {
                    @Override
                    public void onNext( Long remainSeconds) {
                        mTvXdTime.setText(getString(callSession.isCaller() ? R.string.xindong_caller_rest : R.string.xindong_rest, remainSeconds));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                        // When the free time ends, billing starts only if the computed balance
                        // exceeds one unit price. For example, a balance of 300 with no fees or
                        // rewards and a unit price of 100 starts billing, while 100 against 100
                        // hangs up.
                        mXindong.setVisibility(View.GONE);
                        RxUtil.unsubscribe(timerSubscription);

                        if ((long) (balance - payFee - timeFee + rewardFee * callSession.getRate()) > cost.unitPrice) {
                            setCallFee(cost.unitPrice);
                            startBalanceCountdown(cost);
                        } else {
                            onHangup();
                        }
                    }
                });
    }

    private static Long remainingSeconds(long totalSeconds, Long currentSeconds) {
        return totalSeconds - currentSeconds.intValue();
    }

    protected void startBalanceCountdown(ChatStartEvent v) {
        RxUtil.unsubscribe(timerSubscription);
        timerSubscription = rx.Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(seconds -> onCountdownTick(v, seconds), throwable -> { });
    }

    private void onCountdownTick(ChatStartEvent cost, Long currentSeconds) {
        // The tick counter starts at 0 and is shown as the elapsed call time.
        mTvTime.setText(DateFormatter.formatDuration(currentSeconds * 1000));

        // 每30秒为一个计费周期，前两个周期按单价收取
        int duration = 30;
        // The period index is ceil(seconds / 30): 0 at 0 s, 1 for 1–30 s, 2 for 31–60 s and 3 for
        // 61–90 s.
        int currentDurationCount = (int) Math.ceil(currentSeconds / (float) duration);

        long money = cost.unitPrice;
        // From period 3 on, the charge is period × (unitPrice / 2), halved in integers, and it is
        // also shown as the fee. For example, a unit price of 100 at 61 s gives 3 × 50 = 150.
        if (currentDurationCount - 2 > 0) {
            timeFee = (currentDurationCount) * (money / 2);
            setCallFee(timeFee);
        } else {
            timeFee = money;
        }

        // Only the caller's balance is checked: remaining = balance − payFee − timeFee + rewardFee
        // × rate, truncated. Below 0 the call hangs up; at or under one unit price the recharge
        // dialog opens once.
        if (callSession.isCaller()) {
            long leftBalance = ( long) ( balance - payFee - timeFee
                    + rewardFee * callSession.getRate() );

            setGiftsMenuBalance(leftBalance);

            if (leftBalance < 0) {
                showToast("余额不足，已挂断");
                onHangup();
            }

            if (!lowBalanceWarned && leftBalance <= money) {
                lowBalanceWarned = true;
                showInsufficientDialog(leftBalance);
            }
        }
    }

    //接受礼物
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEvent(GiftInfo gift) {
        // Sent gifts add to payFee and close the menu; received gifts add to rewardFee. Either way
        // the animation plays, and the menu balance is recomputed with timeFee deducted only for
        // the caller.
        if (gift != null) {
            showGiftAnim(gift);

            if (gift.isSender) {
                payFee += gift.price * gift.count;
                showGiftsMenu(false);
            } else {
                rewardFee += gift.price * gift.count;
            }

            setGiftsMenuBalance( (long) ( balance - payFee - (callSession.isCaller() ? timeFee : 0 )
                    + rewardFee * callSession.getRate() ) );
        }
    }


    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug(getClass(), "onFirstRemoteVideoDecoded uid="+uid
                    +"; width="+width
                    +"; height="+height
                    +"; elapsed="+elapsed);
        }
        // Passes the peer uid of the first decoded remote frame to goToStep.
        goToStep(CallStep.VIDEO_START, uid);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug(getClass(), "onJoinChannelSuccess channel="+channel
                    +"; uid="+uid
                    +"; elapsed="+elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug(getClass(),"onUserOffline uid="+uid+"; reason="+reason);
        }
        // When the peer leaves the channel, the call is ended from this side too.
        onHangup();
    }

    @Override
    public void onEngineEvent(int type, Object... data) {
        // Logs only when at least two data items are present, since it reads data[0] and data[1].
        if (Logger.isLoggable(Log.DEBUG) && data.length > 1) {
            Logger.debug(getClass(),"onExtraCallback type="+type
                    +"; error="+data[0]
                    +"; msg="+data[1]);
        }
    }
}
