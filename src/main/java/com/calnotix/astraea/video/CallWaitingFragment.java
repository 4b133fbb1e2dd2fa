/*
 * Runs the ringing phase of a video call for both sides, using the shared CallInfo taken from
 * CallManager in onCreate. An outgoing call shows a local camera preview behind a cancel button;
 * an incoming call shows a black screen with accept and refuse choices. Once the view exists, it
 * registers on the event bus and starts a per-second ticker that warns about, then ends, a call
 * left waiting too long. Peer messages routed in by the hosting activity, button taps, back press
 * and kick-off each set a CallInfo state and post ACCEPT_CALL, to move to the chat screen, or
 * FINISH, to close the call.
 */
package com.calnotix.astraea.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.event.CallEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.im.AstraeaCommandMessage;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.concurrent.TimeUnit;

public class CallWaitingFragment extends CallFragment {

    /**
     * Shared call record set in onCreate; the view set-up and message handlers all read it without
     * a null check.
     */
    private CallInfo callInfo;

    public static CallWaitingFragment newInstance() {
        return  new CallWaitingFragment();
    }

    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mAvatar;
    @BindView(R.id.nickname)
    TextView mTvNickname;
    @BindView(R.id.wait)
    TextView mTvWait;
    @BindView(R.id.call_choice)
    ViewGroup mCallChoice;
    @BindView(R.id.cancel)
    View mBtnCancelCall;
    @BindView(R.id.activity_received_calling)
    FrameLayout mRoot;

    /**
     * Single slot for the countdown ticker, released in onDestroyView.
     */
    private final rx.Subscription[] subscriptions = new rx.Subscription[1];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callInfo = CallManager.getInstance().getCallInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before the ticker starts, and both are undone in onDestroyView.
        BusProvider.getInstance().register(this);
        setupViews();
        startCountdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After leaving the bus, the preview that setupViews starts for outgoing calls is stopped,
        // then the ticker is released.
        BusProvider.getInstance().unregister(this);
        ((AstraeaApplication) getActivity().getApplication())
                .getCallController().preview(false, null, 0);
        RxUtil.unsubscribeAll(subscriptions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call_waiting;
    }

    private void setupViews() {
        ImageLoader.load(mAvatar, ImageLoader.getUri(callInfo.peer.avatar));
        mTvNickname.setText(callInfo.peer.nickname);
        // Outgoing branch: the caller sees their own camera while waiting.
        if (!callInfo.incoming) {
            mCallChoice.setVisibility(View.GONE);
            mBtnCancelCall.setVisibility(View.VISIBLE);
            // The renderer is set as the engine's local video target and previewed, then inserted
            // at index 0 of the root, beneath the existing children, at match-parent size (-1).
            SurfaceView preview = RtcEngine.CreateRendererView(getContext());
            ((AstraeaApplication) getActivity().getApplication())
                    .getCallController().getEngine().setupLocalVideo(new VideoCanvas(preview, 1, 0));
            preview.setZOrderMediaOverlay(false);
            ((AstraeaApplication) getActivity().getApplication())
                    .getCallController().preview(true, preview, 0);
            mRoot.addView(preview, 0, new ViewGroup.LayoutParams(-1, -1));
            mTvWait.setText(getString(R.string.wait_calling));
        } else {
            // Incoming branch: opaque black background and no preview.
            mRoot.setBackgroundColor(0xFF000000);
            mCallChoice.setVisibility(View.VISIBLE);
            mBtnCancelCall.setVisibility(View.GONE);
            mTvWait.setText(getString(R.string.wait_receiving));
        }
    }

    // Emits once per second on the main thread, starting immediately
    private void startCountdown() {
        // Any earlier ticker is released first, so only one runs if this is called again.
        RxUtil.unsubscribe(subscriptions[0]);
        subscriptions[0] = rx.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountdownTick, throwable -> { });
    }

    /**
     * The first value is 0 at subscription, so number counts elapsed seconds: 15 arrives about 15
     * s in and 45 about 45 s in. At 15 an outgoing caller gets a toast. From 45 on, the call is
     * marked WAIT_TOO_LONG and FINISH is posted, and because the ticker keeps running, this
     * repeats each second until it is released.
     */
    private void onCountdownTick(Long number) {
        if (number == 15 && !callInfo.incoming) {
            showToast("对方手机可能不在身边，建议多等一会哦");
        }
        if (number >= 45) {
            callInfo.setState(CallInfo.CallState.WAIT_TOO_LONG);
            if (!callInfo.incoming) {
                showToast("对方未应答");
            }
            finishCall();
        }
    }

    @OnClick(R.id.accept)
    public void onAccept() {
        // accept() updates the shared record first, then ACCEPT_CALL lets the host swap in the
        // chat screen.
        callInfo.accept();
        BusProvider.getInstance().post(CallEvent.ACCEPT_CALL);
    }

    @OnClick(R.id.refuse)
    public void onRefused() {
        callInfo.refuse();
        finishCall();
    }

    @OnClick(R.id.cancel)
    public void onCancel() {
        // Reached from the cancel button, which is visible only for outgoing calls, or through
        // cancelOrRefuse.
        callInfo.setState(CallInfo.CallState.END_BY_SELF);
        finishCall();
    }

    public void showToast(String s) {
        ToastUtils.show(getContext(), s, 0);
    }

    /**
     * Back press and kick-off end the call as the local user would: an outgoing call is cancelled
     * and an incoming one refused.
     */
    private void cancelOrRefuse() {
        if (!callInfo.incoming) {
            onCancel();
        } else {
            onRefused();
        }
    }

    @Override
    public void onConnected(AstraeaCommandMessage msg) {
        // Unlike the peer handlers below, this one does not check the sender or channel.
        callInfo.setState(CallInfo.CallState.CONNECT);
        BusProvider.getInstance().post(CallEvent.ACCEPT_CALL);
    }

    @Override
    public void onPeerRefused(AstraeaCommandMessage msg) {
        // A message counts only if it names the current peer. A channel_name, when present, must
        // also match this call's channel; a null one is accepted.
        if (msg.income_user == null ||
                !TextUtils.equals(msg.income_user.user_id, callInfo.peer.user_id)) {
            return;
        }
        if (msg.channel_name != null && !TextUtils.equals(msg.channel_name, callInfo.channel)) {
            return;
        }
        callInfo.setState(CallInfo.CallState.REFUSED);
        showToast(getString(R.string.call_refuse));
        finishCall();
    }

    @Override
    public void onPeerCancelled(AstraeaCommandMessage msg) {
        // Same sender and channel checks as onPeerRefused.
        if (msg.income_user == null ||
                !TextUtils.equals(msg.income_user.user_id, callInfo.peer.user_id)) {
            return;
        }
        if (msg.channel_name != null && !TextUtils.equals(msg.channel_name, callInfo.channel)) {
            return;
        }
        callInfo.setState(CallInfo.CallState.END_BY_PEER);
        showToast(getString(R.string.call_cancel));
        finishCall();
    }

    private void finishCall() {
        // Only posts FINISH; the hosting activity reacts by finishing, which tears this fragment
        // down.
        BusProvider.getInstance().post(CallEvent.FINISH);
    }

    @Override
    public void onRingTimeout(AstraeaCommandMessage msg) {
        if (msg.income_user == null ||
                !TextUtils.equals(msg.income_user.user_id, callInfo.peer.user_id)) {
            return;
        }
        if (msg.channel_name != null && !TextUtils.equals(msg.channel_name, callInfo.channel)) {
            return;
        }
        callInfo.setState(CallInfo.CallState.WAIT_TOO_LONG);
        showToast("超时未接听");
        finishCall();
    }

    @Override
    public void onPeerBusy(AstraeaCommandMessage msg) {
        if (msg.income_user == null ||
                !TextUtils.equals(msg.income_user.user_id, callInfo.peer.user_id)) {
            return;
        }
        if (msg.channel_name != null && !TextUtils.equals(msg.channel_name, callInfo.channel)) {
            return;
        }
        // A busy peer resets the state to INITIAL rather than a refused or ended state before the
        // call closes.
        callInfo.setState(CallInfo.CallState.INITIAL);
        showToast(getString(R.string.call_busy));
        finishCall();
    }

    @Override
    public void handleBackPress() {
        cancelOrRefuse();
    }

    @Override
    public void onKickedOff() {
        cancelOrRefuse();
    }

    public String getRetryHint() {
        // Hint for the first back press, chosen by the call's direction.
        return callInfo.incoming ? "再按一次拒绝接听" : "再按一次取消呼叫";
    }
}
