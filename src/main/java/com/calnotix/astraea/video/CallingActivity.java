/*
 * Hosts one video call from ring to end. It wakes and unlocks the screen, keeps it on, and swaps a
 * waiting fragment and a chat fragment in one container. Both fragments are created up front: the
 * waiting one is shown first, the chat one replaces it on the ACCEPT_CALL bus event, and FINISH
 * closes the activity. It also acts as a handler for engine callbacks and takes command messages
 * from the bus, routing each message code to a fragment. onDestroy undoes the registrations and
 * releases the call record and CallManager.
 */
package com.calnotix.astraea.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.Logger;
import com.teldalin.astraealib.util.ToastUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.event.CallEvent;
import com.calnotix.astraea.common.event.UserKickOffEvent;
import com.calnotix.astraea.im.AstraeaCommandMessage;

public class CallingActivity extends BaseActivity implements Callback {

    /**
     * Both fragments are set only in onCreate once a CallInfo is found; otherwise they stay null,
     * which onUserKickOff checks.
     */
    private CallWaitingFragment waitingFragment;
    private VideoChatFragment chatFragment;
    /**
     * The fragment now on screen; it receives the messages whose handling depends on the call
     * phase.
     */
    private CallFragment currentFragment;

    /**
     * Time of the first back press in the two-second exit window; it starts at 0.
     */
    private long lastBackPressTime;
    private CallInfo callInfo;

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEvent(CallEvent event) {
        switch (event) {
            case ACCEPT_CALL:
                // Null only when onCreate ended early, in which case there is nothing to swap in.
                if (chatFragment == null) {
                    break;
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_received_calling, chatFragment)
                        .commitAllowingStateLoss();
                currentFragment = chatFragment;
                break;
            case FINISH:
                Logger.info("CallDebugInfo", "finish CallingActivity");
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_received_calling);
        ButterKnife.bind(this);
        ((AstraeaApplication) getApplication()).initCallController();
        ((AstraeaApplication) getApplication()).getCallController().getEventHandler().addHandler(this);
        // Bus registration, like the engine handler above, happens before the CallInfo check, so
        // onDestroy undoes both even when the activity closes at once.
        BusProvider.getInstance().register(this);
        ScreenHelper.get(this).keepScreenOn(true);
        callInfo = CallManager.getInstance().getCallInfo();
        if (callInfo == null) {
            finish();
            return;
        }
        // Both fragments exist from the start, so message routing can call either one directly.
        waitingFragment = CallWaitingFragment.newInstance();
        chatFragment = VideoChatFragment.newInstance();
        currentFragment = waitingFragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_received_calling, waitingFragment)
                .commitAllowingStateLoss();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onCallback(AstraeaCommandMessage msg) {
        // A null currentFragment means onCreate stopped early, so messages are dropped.
        if (currentFragment == null) {
            return;
        }
        // Codes 10001, 105 and 106 always go to the waiting fragment; 10004, 10005, 10006 and 104
        // always go to the chat fragment; 10003 and 103 go to whichever is on screen. Other codes
        // are ignored.
        switch (msg.code) {
            case 10001:
                waitingFragment.onConnected(msg);
                break;
            case 10003:
                currentFragment.onPeerBusy(msg);
                break;
            case 10004:
                chatFragment.onGiftMessage(msg);
                break;
            case 10005:
                chatFragment.onPeerVideoOff(msg);
                break;
            case 10006:
                chatFragment.onPeerVideoOn(msg);
                break;
            case 105:
                waitingFragment.onPeerRefused(msg);
                break;
            case 103:
                currentFragment.onPeerCancelled(msg);
                break;
            case 106:
                waitingFragment.onRingTimeout(msg);
                break;
            case 104:
                chatFragment.onCallEndedByServer(msg);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AstraeaApplication) getApplication()).getCallController().getEventHandler().removeHandler(this);
        ((AstraeaApplication) getApplication())
                .getCallController().preview(false, null, 0);
        BusProvider.getInstance().unregister(this);
        ScreenHelper.get(this).keepScreenOn(false);
        // callInfo is null when onCreate ended early; CallManager is released either way.
        if (callInfo != null) {
            callInfo.release();
        }
        CallManager.getInstance().release();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 2000 ms leave. For example, presses at 0 ms and 1500 ms exit, while a
        // second press at 2500 ms only shows the hint again and restarts the window. Since
        // lastBackPressTime starts at 0, the first press always shows the hint.
        if (now - lastBackPressTime > 2000) {
            // The hint comes from the waiting fragment while ringing and from the chat fragment
            // otherwise.
            String hint = callInfo.getState() == CallInfo.CallState.RING ?
                    waitingFragment.getRetryHint() : chatFragment.getRetryHint();
            ToastUtils.show(this, hint, 0);
            lastBackPressTime = now;
        } else {
            super.onBackPressed();
            // After super handles the press, the fragment for the current phase ends the call;
            // states other than RING and CHAT get no call-end step.
            if (callInfo.getState() == CallInfo.CallState.RING) {
                waitingFragment.handleBackPress();
            } else if (callInfo.getState() == CallInfo.CallState.CHAT) {
                chatFragment.handleBackPress();
            }
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onUserOffline(int uid, int reason) {

    }

    @Override
    public void onEngineEvent(int type, Object... args) {
        // The dialog check is posted to the main thread, since engine events may arrive on another
        // one.
        runOnUiThread(() -> showPermissionDialog(type, args));
    }

    /*package*/ final void showPermissionDialog(int type, Object[] data) {
        // Only error events whose first two arguments are both non-null are considered.
        if (type == EngineEventHandler.EVENT_TYPE_ON_ERROR) {
            if (data[0] != null && data[1] != null) {
                // The first argument is unboxed to int; only code 1003 opens the dialog, and other
                // error codes are ignored.
                if ((int) data[0] == 1003) {
                    new AlertDialog.Builder(this)
                            .setTitle("请开启权限")
                            .setMessage("请到系统设置中，为“DUDU”允许摄像头和麦克风权限。")
                            .setPositiveButton("知道了", this::onPermissionDialogConfirmed)
                            .show();
                }
            }
        }
    }

    private void onPermissionDialogConfirmed(DialogInterface dialogInterface, int i) {
        // finish the call
        if (callInfo.incoming && callInfo.getState() == CallInfo.CallState.RING) {
            waitingFragment.onRefused();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUserKickOff(UserKickOffEvent event) {
        // waitingFragment is null only when onCreate ended early; otherwise both fragments are
        // told, whichever phase is showing.
        if (waitingFragment == null) {
            return;
        }
        waitingFragment.onKickedOff();
        chatFragment.onKickedOff();
    }
}
