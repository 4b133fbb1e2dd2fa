/*
 * Shows the full-screen ringing page for a one-to-one video call, either as the caller waiting for
 * an answer (page_id 0) or as the callee choosing to accept or refuse (any other page_id).
 * onCreate reads the intent and lets bindCallInfo set the direction flag isIncoming. It then
 * starts a ringtone, a vibration and a once-per-second countdown that gives up at 45 seconds. The
 * page ends through a button, a double back press, the timeout or a command message posted on the
 * bus to onCallback. Local actions and the caller's timeout send commands to the other side
 * through ImManager, and refusal and the callee's timeout also report to the server through
 * postCallEvent. onDestroy undoes the wake lock, keyguard, vibration, preview, timer and player,
 * and clears the shared inCall flag unless the call was accepted.
 */
package com.calnotix.astraea.video;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.JsonUtils;
import com.teldalin.astraealib.util.Logger;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.oss.CryptoUtils;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.im.AstraeaCommandMessage;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 呼叫等待页
 */

public class CallWaitingActivity extends BaseActivity {

    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mAvatar;// 头像
    @BindView(R.id.nickname)
    TextView mTvNickname;// 昵称
    @BindView(R.id.wait)
    TextView mTvWait;// 等待
    @BindView(R.id.activity_received_calling)
    FrameLayout mRoot;
    @BindView(R.id.call_choice)
    ViewGroup mCallChoice;
    @BindView(R.id.cancel)
    View mBtnCancelCall;// 取消按钮

    /**
     * Held in a one-element array so RxUtil.unsubscribeAll can cancel it in onDestroy;
     * startCountdown unsubscribes slot 0 before replacing it.
     */
    private Subscription[] timerSubscriptions = new Subscription[1];
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager keyguardManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * The other party: the callee when calling out, the caller when receiving. Its user_id
     * addresses every command sent from here and filters most incoming ones.
     */
    private CommandInfo remoteUser;

    private MediaPlayer ringtonePlayer;

    private String channelName;
    private String channelKey;

    /**
     * 0 means this user is calling out; any other value means an incoming call.
     */
    private int pageId;

    /**
     * Set only in bindCallInfo, so playRingtone, startVibration and sendCallStatus must run after
     * it.
     */
    private boolean isIncoming;
    /**
     * Set when the callee reports busy (code 10003); after that, cancel just closes the page
     * without sending anything.
     */
    private boolean busy;

    /**
     * Stays true unless the call was accepted here or by a 10001 command; while true, onDestroy
     * clears CallSignalManager's inCall flag.
     */
    private boolean callActive = true;

    private Vibrator vibrator;

    /**
     * Epoch millis of the last back press that showed the hint, used for the two-press exit check.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_calling);
        ButterKnife.bind(this);
        ((AstraeaApplication) getApplication()).initCallController();

        // Registered here and unregistered in onDestroy, so onCallback receives command messages
        // only while the page exists.
        BusProvider.getInstance().register(this);
        keepScreenAwake();
        // Order matters: readIntentExtras fills remoteUser and pageId for bindCallInfo, and
        // bindCallInfo decides isIncoming, which the ringtone and vibration steps read.
        readIntentExtras();
        bindCallInfo();
        playRingtone();
        startVibration();
        startCountdown();
    }

    private void startVibration() {
        if (isIncoming) {
            vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            // Waits 200 ms, vibrates 400 ms, pauses 600 ms; repeat index 0 loops the whole pattern
            // until onDestroy cancels it. Only the callee vibrates.
            long[] pattern = new long[]{200, 400, 600};
            vibrator.vibrate(pattern, 0);
        }
    }

    private void bindCallInfo() {
        ImageLoader.load(mAvatar, ImageLoader.resolveUrl(remoteUser.avatar));
        mTvNickname.setText(remoteUser.nickname);
        // Caller side: hides accept and refuse, shows cancel and puts the local camera preview
        // behind the other views. Callee side: black background and the accept or refuse choice.
        if (pageId == 0) {
            isIncoming = false;
            mCallChoice.setVisibility(View.GONE);
            mBtnCancelCall.setVisibility(View.VISIBLE);
            SurfaceView surfaceV = RtcEngine.CreateRendererView(getApplicationContext());
            ((AstraeaApplication) this.getApplication()).getCallController().getEngine().setupLocalVideo(new VideoCanvas(surfaceV,
                    VideoCanvas.RENDER_MODE_HIDDEN, 0));
            surfaceV.setZOrderMediaOverlay(false);
            ((AstraeaApplication) getApplication()).getCallController().preview(true, surfaceV, 0);
            // Index 0 places the renderer behind the avatar and buttons; the hidden render mode
            // fills the view and crops the overflow. The preview started above is stopped by
            // preview(false, null, 0) in onDestroy.
            mRoot.addView(surfaceV, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mTvWait.setText(getString(R.string.wait_calling));
        } else {
            isIncoming = true;
            findViewById(R.id.activity_received_calling).setBackgroundColor(Color.BLACK);
            mCallChoice.setVisibility(View.VISIBLE);
            mBtnCancelCall.setVisibility(View.GONE);
            mTvWait.setText(getString(R.string.wait_receiving));
        }
    }

    /**
     * A missing page_id defaults to 0, the outgoing case; remoteUser is dereferenced at once by
     * bindCallInfo, so the user extra must be present.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        channelName = intent.getStringExtra("channel");
        channelKey = intent.getStringExtra("channel_key");
        remoteUser = intent.getParcelableExtra("user");
        pageId = intent.getIntExtra("page_id", 0);
    }

    /**
     * Turns the screen on and keeps it bright, and disables the keyguard so the ringing page shows
     * over a locked device; onDestroy releases the lock and reenables the keyguard.
     */
    private void keepScreenAwake() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Tag");
        wakeLock.acquire();
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }

    private void playRingtone() {
        try {
            ringtonePlayer = new MediaPlayer();
            // The callee hears default1 and the caller hears call_wait, both from res/raw and
            // looped until onDestroy releases the player. Any failure is printed and the page
            // carries on without sound.
            if (isIncoming) {
                ringtonePlayer.setDataSource(this, Uri.parse("android.resource://"
                        + getPackageName()
                        + "/raw/" + "default1"));
            } else {
                ringtonePlayer.setDataSource(this, Uri.parse("android.resource://"
                        + getPackageName()
                        + "/raw/" + "call_wait"));
            }
            ringtonePlayer.setLooping(true);
            ringtonePlayer.prepare();
            ringtonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        RxUtil.unsubscribe(timerSubscriptions[0]);
        // interval emits 0 at once and then 1, 2 and so on each second, delivered on the main
        // thread, so tick 45 arrives about 45 seconds after the page opens.
        timerSubscriptions[0] = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> onCountdownTick(tick), throwable -> throwable.printStackTrace());
    }

    /**
     * Nothing happens before tick 45. The caller sends status 1003, then command 106 with its own
     * profile so the callee's page matches it and closes, and shows a no-answer toast. The callee
     * reports the missed call through postCallEvent. Both then close the page.
     */
    void onCountdownTick(Long tick) {
        if (tick >= 45) {
            if (!isIncoming) {
                sendCallStatus(1003);
                AstraeaCommandMessage msg = new AstraeaCommandMessage(106);
                attachSenderInfo(msg);
                ImManager.sendCommandMessage(msg, remoteUser.user_id);
                showToast("对方未应答");
                finish();
            } else { //被呼叫者未应答
                postCallEvent();
                finish();
            }
        }
    }

    /**
     * Posted on the main thread. Codes 106, 103, 10003 and 105 act only when the sender is remoteUser,
     * so commands about other calls are ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onCallback(AstraeaCommandMessage commandMessage) {
        switch (commandMessage.code) {
            case 106: // 超时
                if (commandMessage.income_user != null && TextUtils.equals(commandMessage.income_user.user_id
                        , remoteUser.user_id)) {
                    postCallEvent();
                    showToast("超时未接听");
                    finish();
                }
                break;
            case 103: // 主动挂断
                if (commandMessage.income_user != null && TextUtils.equals(commandMessage.income_user.user_id
                        , remoteUser.user_id)) {
                    showToast(getString(R.string.call_cancel));
                    finish();
                }
                break;
            // Accept is honoured from any sender; clearing callActive stops onDestroy from
            // clearing inCall.
            case 10001: // 已接听
                callActive = false;
                finish();
                break;
            case 10003: // 忙线
                if (commandMessage.income_user != null && TextUtils.equals(commandMessage.income_user.user_id
                        , remoteUser.user_id)) {
                    showToast(getString(R.string.call_busy));
                    busy = true;
                    finish();
                }
                break;
            case 105: // 拒绝接听
                if (commandMessage.income_user != null && TextUtils.equals(commandMessage.income_user.user_id
                        , remoteUser.user_id)) {
                    showToast(getString(R.string.call_refuse));
                    finish();
                    // This status is sent only for the remote user, and only on the calling side.
                    sendCallStatus(1001);
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.accept)
    public void onAccept() {
        // The call goes on in the chat screen, so onDestroy must leave inCall set.
        callActive = false;
        ImManager.sendCommandMessage(new AstraeaCommandMessage(10001), remoteUser.user_id);

        // The extras use the same keys readIntentExtras reads, with page_id 1; code 10001 above
        // goes out without a sender profile.
        Intent intent = new Intent(this, VideoChatActivity.class);
        intent.putExtra("channel", channelName);
        intent.putExtra("channel_key", channelKey);
        intent.putExtra("user", remoteUser);
        intent.putExtra("page_id", 1);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @OnClick(R.id.refuse)
    public void onRefused() {
        // Command 105 carries the local profile, which the caller's onCallback matches against its
        // remoteUser before showing the refusal.
        AstraeaCommandMessage msg = new AstraeaCommandMessage(105);
        attachSenderInfo(msg);
        ImManager.sendCommandMessage(msg, remoteUser.user_id);
        postCallEvent();
        finish();
    }

    /**
     * The server reply is ignored, and the status sent is always 105, whichever path calls this.
     */
    private void postCallEvent() {
        ApiHolder.getMainApi().callbackIm(buildCallParams(105))
                .compose(RxUtil.ioMainTransformer()).subscribe(new ResultSubscriber<Messages.STR_OBJ>() {
            @Override
            public void onResult(Messages.STR_OBJ result, int code) {

            }
        });
    }

    /**
     * userId and userNo always describe who dialled. On the callee side they come from remoteUser
     * and desUserId is the local user; on the caller side it is the reverse. Example: local B
     * receiving from A gives userId A and desUserId B. The JSON is encrypted into data, and
     * targetTime holds the current epoch millis.
     */
    private HashMap<String, String> buildCallParams(int status) {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("channelName", channelName);
        dataMap.put("userId", isIncoming ? remoteUser.user_id : UserManager.getUser().user_id);
        dataMap.put("userNo", isIncoming ? remoteUser.user_no : UserManager.getUser().user_no);
        dataMap.put("desUserId", isIncoming ? UserManager.getUser().user_id : remoteUser.user_id);
        dataMap.put("desUserNo", isIncoming ? UserManager.getUser().user_no : remoteUser.user_no);
        dataMap.put("sessionType", String.valueOf(status));
        map.put("data", CryptoUtils.encrypt(JsonUtils.toJson(dataMap)));
        map.put("targetTime", String.valueOf(System.currentTimeMillis()));
        Logger.log("VideoChat", "event: " + status);
        Logger.log("VideoChat", "channel_name: " + channelName);
        return map;
    }

    @OnClick(R.id.cancel)
    public void onCancel() {
        // After a busy reply nothing more is sent; otherwise command 103 with the local profile
        // tells the callee to close, and status 1000 goes out through sendCallStatus.
        if (busy){
            finish();
            return;
        }
        AstraeaCommandMessage msg = new AstraeaCommandMessage(103);
        attachSenderInfo(msg);
        ImManager.sendCommandMessage(msg, remoteUser.user_id);
        sendCallStatus(1000);
        finish();
    }

    public void showToast(String text) {
        ToastUtils.show(this, text, Toast.LENGTH_SHORT);
    }

    /**
     * Every close path comes through here, and the zero transition turns off the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // wakeLock and keyguardLock are used without null checks, so keepScreenAwake must have run
        // in onCreate.
        wakeLock.release();
        keyguardLock.reenableKeyguard();
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        ((AstraeaApplication) getApplication()).getCallController()
                .preview(false, null, 0);
        // Any ending other than an accepted call frees the shared call state for the next call.
        if (callActive) {
            CallSignalManager.getInstance(this).inCall = false;
        }
        // Stops the countdown so no timeout fires after the page is gone.
        RxUtil.unsubscribeAll(timerSubscriptions);
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: with the last hint shown at 9,000 ms, a press at 10,000 ms (1,000 ms later)
        // ends the call. The very first press always only shows the hint, since lastBackPressTime
        // starts at 0. The caller cancels and the callee refuses.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show(this, pageId == 0 ? "再按一次取消呼叫" : "再按一次拒绝接听", Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            if (pageId == 0) {
                onCancel();
            } else {
                onRefused();
            }
        }
    }

    /**
     * Copies the signed-in user's id, number, role, avatar, gender and nickname into income_user,
     * which the receiving page compares with its own remoteUser.
     */
    private void attachSenderInfo(AstraeaCommandMessage msg) {
        UserInfo sender = UserManager.getUser();
        msg.income_user = new CommandInfo().setUser_id(sender.user_id).setUser_no(sender.user_no)
                .setRole_id(sender.role_id).setAvatar(sender.avatar).setGender(sender.gender)
                .setNickname(sender.nickname);
    }

    /**
     * Call status messages go out only from the caller side; on the callee side this does nothing.
     */
    private void sendCallStatus(int status) {
        if (!isIncoming) {
            ImManager.sendCallMessage(remoteUser.user_id, status, 0L);
        }
    }
}
