package com.calnotix.astraea.call;

import android.content.Context;

import com.teldalin.astraealib.util.BusProvider;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.call.bean.PeerInfo;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseView;
import com.calnotix.astraea.common.event.ChatStartEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.im.AstraeaCommandMessage;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.GiftInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.video.CallInfo;
import com.calnotix.astraea.video.CallPresenter;
import com.calnotix.astraea.video.VideoChatContract;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One call of CallActivity. The video package does the work: CallInfo sends the commands to the
 * peer (accept, refuse, hang-up), CallPresenter makes the server reports (102 start, 100 billing,
 * 103 end) and pays gifts. The session turns the peer's commands and the presenter's answers into
 * CallEvents, ChatStartEvent and GiftInfo on the bus.
 */
public class CallSession implements VideoChatContract.View2 {

    public enum CallType {
        NORMAL, RANDOM
    }

    public enum CallEvent {
        ACCEPT, REFUSE, HANGUP, KICKOUT, FAILED, TIMEOUT, BUSYING, VIDEOON, VIDEOFF, NEXTONE
    }

    private final CallInfo call;
    private final CallType callType;
    private final PeerInfo peerInfo;
    private VideoChatContract.Presenter presenter;
    private rx.Subscription ringTimer;
    private boolean chatStarted;
    private boolean released;

    CallSession(Context context, CallInfo call, CallType callType) {
        this.call = call;
        this.callType = callType;
        CommandInfo peer = call.peer;
        peerInfo = new PeerInfo(peer.user_id, peer.user_no, peer.nickname, peer.avatar);
        // The presenter hands itself over through setPresenter.
        new CallPresenter(context.getApplicationContext(), this, call);
    }

    public boolean isCaller() {
        return !call.incoming;
    }

    public CallType getCallType() {
        return callType;
    }

    public String getChannel() {
        return call.channel;
    }

    public String getChannelKey() {
        return call.token;
    }

    public PeerInfo getPeerInfo() {
        return peerInfo;
    }

    /**
     * The share of the fee and gifts the receiving side earns: the server moves all of it.
     */
    public float getRate() {
        return 1f;
    }

    /**
     * A random match starts with the free seconds of the user's random info; other calls are billed
     * at once.
     */
    public long getFreeSeconds() {
        UserInfo me = UserManager.getUser();
        return callType == CallType.RANDOM && me.random_info != null ? me.random_info.duration : 0;
    }

    /**
     * Listens for the peer's commands and rings for at most 45 s.
     */
    public void start() {
        BusProvider.getInstance().register(this);
        ringTimer = rx.Observable.timer(45, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tick -> onRingTimeout(), throwable -> { });
    }

    private void onRingTimeout() {
        call.setState(CallInfo.CallState.WAIT_TOO_LONG);
        BusProvider.getInstance().post(CallEvent.TIMEOUT);
    }

    public void accept() {
        RxUtil.unsubscribe(ringTimer);
        call.accept();
    }

    public void refuse() {
        RxUtil.unsubscribe(ringTimer);
        call.refuse();
    }

    /**
     * The first remote frame: report the start (102), which begins billing.
     */
    public void notifyRemoteJoined() {
        call.setState(CallInfo.CallState.CHAT);
        presenter.onStop();
    }

    public void sendGift(GiftInfo gift) {
        presenter.onGiftSelected(gift);
    }

    public void setLocalVideoEnabled(boolean enabled) {
        UserInfo me = UserManager.getUser();
        AstraeaCommandMessage msg = new AstraeaCommandMessage(enabled ? 10006 : 10005);
        msg.channel_name = call.channel;
        msg.income_user = new CommandInfo().setUser_id(me.user_id).setUser_no(me.user_no)
                .setNickname(me.nickname).setAvatar(me.avatar);
        ImManager.sendCommandMessage(msg, peerInfo.userId);
    }

    /**
     * Ends the session once: stops listening and the timers; when this side ends a call the peer
     * has not ended, tells the peer (and, once billing started, the server).
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        RxUtil.unsubscribe(ringTimer);
        // start() set the timer when it registered.
        if (ringTimer != null) {
            BusProvider.getInstance().unregister(this);
        }
        CallInfo.CallState state = call.getState();
        if (state == CallInfo.CallState.CHAT || state == CallInfo.CallState.CONNECT) {
            presenter.hangUp(true);
        } else if (state == CallInfo.CallState.RING) {
            call.setState(CallInfo.CallState.END_BY_SELF);
            call.release();
        } else {
            call.release();
        }
        presenter.onReload();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onCommand(AstraeaCommandMessage msg) {
        if (msg.income_user == null || !peerInfo.userId.equals(msg.income_user.user_id)) {
            return;
        }
        switch (msg.code) {
            case 10001:
                RxUtil.unsubscribe(ringTimer);
                call.setState(CallInfo.CallState.CONNECT);
                BusProvider.getInstance().post(CallEvent.ACCEPT);
                break;
            case 105:
                call.setState(CallInfo.CallState.REFUSED);
                BusProvider.getInstance().post(CallEvent.REFUSE);
                break;
            case 103:
            case 106:
                call.setState(CallInfo.CallState.END_BY_PEER);
                BusProvider.getInstance().post(CallEvent.HANGUP);
                break;
            case 104:
                call.setState(CallInfo.CallState.END_BY_SERVER);
                BusProvider.getInstance().post(CallEvent.HANGUP);
                break;
            case 10003:
                call.setState(CallInfo.CallState.END_BY_PEER);
                BusProvider.getInstance().post(CallEvent.BUSYING);
                break;
            case 10004:
                if (msg.gift != null) {
                    msg.gift.isSender = false;
                    BusProvider.getInstance().post(msg.gift);
                }
                break;
            case 10005:
                BusProvider.getInstance().post(CallEvent.VIDEOFF);
                break;
            case 10006:
                BusProvider.getInstance().post(CallEvent.VIDEOON);
                break;
        }
    }

    @Override
    public void setPresenter(VideoChatContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The presenter shows the deal price once the server started the call, then the fee as it
     * grows: the first one after the start is the price the chat begins with.
     */
    @Override
    public void showTextStatus(String msg) {
        if (!chatStarted && presenter.isActive()) {
            chatStarted = true;
            ChatStartEvent event = new ChatStartEvent();
            event.unitPrice = Long.parseLong(msg);
            event.callerBalance = UserManager.getUser().total_balance;
            event.calleeBalance = UserManager.getUser().total_balance;
            BusProvider.getInstance().post(event);
        }
    }

    @Override
    public void showGift(GiftInfo gift) {
        gift.isSender = true;
        BusProvider.getInstance().post(gift);
    }

    /**
     * A message before the start means the server refused to start the call.
     */
    @Override
    public void showMessage(String msg) {
        BusProvider.getInstance().post(msg);
        if (!presenter.isActive()) {
            call.setState(CallInfo.CallState.ERROR);
            BusProvider.getInstance().post(CallEvent.FAILED);
        }
    }

    // The chat screen shows the rest itself.
    @Override
    public void onRemoteUserJoined(int uid) {
    }

    @Override
    public void showEngineEvent(int type, Object... args) {
    }

    @Override
    public void showBalance(long balance) {
    }

    @Override
    public void showUserInfo(UserInfo me) {
    }

    @Override
    public void showText(String errorMessage) {
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid) {
    }

    @Override
    public void showGiftList(List<GiftInfo> gifts) {
    }

    @Override
    public void showGiftsMenu(boolean show) {
    }

    @Override
    public void hideControls() {
    }

    @Override
    public void showGiftHistory(List<GiftInfo> gifts) {
    }

    @Override
    public void onUserOffline(int uid) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void finishCall() {
    }
}
