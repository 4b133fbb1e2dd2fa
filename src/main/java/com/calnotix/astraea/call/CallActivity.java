/*
 * Hosts a one-to-one video call and the random-match flow around it, swapping full-screen
 * fragments while two SurfaceViews, the local preview and the peer's video, move between a large
 * frame and a small frame. onCreate either enters the CallSession held by CallRegistry or, when
 * the intent's "session" extra is false, opens the random selection page. After a RandomSelection
 * is chosen, the activity waits 3 seconds, asks CallRegistry for a random call and enters it on
 * success. Session changes arrive as CallSession.CallEvent on the event bus and fragment actions
 * arrive through onViewAction, and both decide which fragment shows and where each video view
 * sits. onDestroy stops the preview, releases the session, leaves its channel and resets the
 * registry.
 */
package com.calnotix.astraea.call;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.call.bean.RandomInfo;
import com.calnotix.astraea.call.bean.RandomSelection;
import com.calnotix.astraea.call.view.BaseCallFragment;
import com.calnotix.astraea.call.view.ChatFragment;
import com.calnotix.astraea.call.view.RandomSelectFragment;
import com.calnotix.astraea.call.view.RandomWaitFragment;
import com.calnotix.astraea.call.view.VideoCallFragment;
import com.calnotix.astraea.common.AppState;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.event.UserKickOffEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.video.RtcWorkerThread;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.concurrent.TimeUnit;

/**
 * 通话Activity
 */

public class CallActivity extends BaseActivity implements BaseCallFragment.ActionListener {

    /**
     * The activity content view, set only by initViews, which also registers the bus subscriber,
     * so onDestroy unregisters only when this is non-null.
     */
    protected ViewGroup rootView;
    protected ViewGroup largeFrame;
    protected ViewGroup smallFrame;

    /**
     * The current call, null until found in CallRegistry or returned by a successful random call;
     * skipping a random peer releases it without clearing it.
     */
    protected CallSession callSession;
    protected BaseCallFragment currentFragment;

    /**
     * Created once by setupLocalVideo and reused for every random peer, while remoteView is
     * rebuilt for each peer and set back to null when that peer is dropped.
     */
    protected SurfaceView localView;
    protected SurfaceView remoteView;

    /**
     * The pending 3-second timer before a random call; it is cancelled before each new timer, on a
     * new intent, on CALL_CHOICE and in onDestroy, so at most one request waits at a time.
     */
    private rx.Subscription subscription;

    /**
     * 记录本地与远端的视频工作交换状态
     */
    protected boolean videoSwapped;
    /**
     * RTC uid of this user, parsed from user_no the first time setupLocalVideo runs and then used
     * to join the channel.
     */
    protected int localUid;

    /**
     * Visibility the small frame's child had when full screen hid it, so leaving full screen
     * brings back only a view that was visible before.
     */
    protected int smallFrameVisibility;

    /**
     * Starts at 0, so the first back press during a call always shows the exit hint.
     */
    protected long lastBackPressTime;

    /**
     * Filter from the select page, null until CALL_RANDOM delivers one, and handed to the select
     * and wait fragments and to CallRegistry.
     */
    private RandomSelection randomSelection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "session" extra defaults to true, so an intent without it tries to enter a call, and
        // with no session there is nothing to show so the activity closes.
        callSession = CallRegistry.getSession();
        if (getIntent().getBooleanExtra("session", true)) {
            //如果call session存在,进入会话
            if (callSession != null) {
                initViews();
                enterCall();
            } else {
                finish();
            }
        } else {    //随机选择
            initViews();
            showRandomSelect();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CallRegistry.reset();

        // Any pending random timer is dropped; only an activity that has no session looks one up,
        // entering it or finishing when none exists.
        RxUtil.unsubscribe(subscription);

        //尚无会话时，获取会话并进入
        if (callSession == null) {
            callSession = CallRegistry.getSession();
            if (callSession != null) {
                enterCall();
            } else {
                finish();
            }
        }
    }

    /**
     * Shows the wait page, then after 3 seconds calls requestRandomCall on the main thread; an
     * error from the timer is ignored and leaves the wait page shown.
     */
    private void scheduleRandomMatch() {
        showRandomWait(randomSelection);

        RxUtil.unsubscribe(subscription);
        // 3秒后发起随机呼叫
        subscription = rx.Observable.timer(3L, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::requestRandomCall, throwable -> {
                });
    }

    /**
     * The timer's tick value is unused; CallRegistry receives the current randomSelection and
     * reports back through handleCallResult.
     */
    private void requestRandomCall(Long million) {
        CallRegistry.startRandomCall(this, randomSelection,
                this::handleCallResult);
    }

    /**
     * Enters the call only when the request succeeded and the registry now holds a session; a
     * failure shows result as a toast first, and both cases otherwise return to the select page.
     */
    private void handleCallResult(boolean isSuccess, String result) {
        callSession = CallRegistry.getSession();
        if (callSession != null && (isSuccess)) {
            //更新呼出条数
            RandomInfo randomInfo = UserManager.getUser().random_info;
            // limit counts the random calls still allowed and drops only while positive, so 1
            // becomes 0 and a limit of 0 stays 0.
            if (randomInfo != null && randomInfo.limit > 0) {
                randomInfo.limit--;
            }
            enterCall();
        } else {
            if (!isSuccess) {
                ToastUtils.show(this, result, Toast.LENGTH_SHORT);
            }
            showRandomSelect();
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Must run before any show method, because createRendererView, swapVideoViews and
        // showChatFragment use the two frames found here.
        setContentView(R.layout.activity_call);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        rootView = findViewById(android.R.id.content);
        largeFrame = rootView.findViewById(R.id.frame_large);
        smallFrame = rootView.findViewById(R.id.frame_small);
        //noinspection ConstantConditions
        ((AstraeaApplication) getApplication()).initCallController();
        //注册rxbus订阅者
        BusProvider.getInstance().register(this);
    }

    /**
     * The window flags let the call screen stay on, turn the screen on and show over the lock
     * screen; the video fragment is placed before callSession.start so the page exists before
     * session events arrive.
     */
    private void enterCall() {
        //保持屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        showVideoFragment();
        callSession.start();
    }

    /**
     * 显示视频通话布局,自己与普通v聊
     */
    protected void showVideoFragment() {
        //正向
        if (callSession.isCaller()) {
            // The caller previews its camera on the ringing page, while the callee's camera starts
            // only in showChatFragment.
            setupLocalVideo();
        }
        currentFragment = new VideoCallFragment();
        currentFragment.setCallSession(callSession);
        commitFragment();
    }

    /**
     * 随机V聊时，自己的View选择
     */
    protected void showRandomSelect() {
        // setupLocalVideo does nothing after its first run, so coming back here keeps the existing
        // preview and uid.
        setupLocalVideo();

        currentFragment = RandomSelectFragment.newInstance(randomSelection);
        commitFragment();
    }

    /**
     * 显示等待页面
     */
    protected void showRandomWait(RandomSelection randomSelection) {
        currentFragment = RandomWaitFragment.newInstance(randomSelection);
        commitFragment();
    }

    /**
     * 显示chat fragment页面
     */
    protected void showChatFragment() {
        // A callee starts its camera only after accepting; both sides then join the session's
        // channel with the localUid that setupLocalVideo set.
        if (!callSession.isCaller()) {
            //反向
            setupLocalVideo();
        }

        ((AstraeaApplication) getApplication()).getCallController().joinChannel(callSession.getChannelKey(), callSession.getChannel(), localUid);
        // Hardware volume keys now change the voice call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        smallFrame.setOnClickListener(this::onSmallFrameClick);
        currentFragment = new ChatFragment();
        currentFragment.setCallSession(callSession);
        commitFragment();
    }

    private void onSmallFrameClick(View v) {
        swapVideoViews();
    }

    protected void commitFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each page replaces the previous fragment in the content view under one tag;
        // commitAllowingStateLoss keeps a bus event from throwing when it arrives after the state
        // is saved.
        transaction.replace(android.R.id.content, currentFragment, "fragment:call");
        transaction.commitAllowingStateLoss();
    }

    protected SurfaceView createRendererView() {
        // 创建1个新的SurfaceView
        SurfaceView renderView = RtcEngine.CreateRendererView(this);
        // Every new view starts in the large frame at full size, with -1 as MATCH_PARENT, and
        // below media overlays; onRemoteJoined later moves the local view into the small frame
        // above it.
        renderView.setZOrderMediaOverlay(false);
        largeFrame.addView(renderView, -1, -1);
        return renderView;
    }

    /**
     * 自己视频
     */
    protected void setupLocalVideo() {
        // Runs only once per activity, so later calls keep the first view and uid.
        if (localView == null) {
            //以user_no作为本地用户的uid
            String uid = UserManager.getUser().user_no;
            // An empty or null user_no gives uid 0; any other value must parse as an int, so
            // "1024" gives 1024.
            localUid = TextUtils.isEmpty(uid) ? 0 : Integer.valueOf(uid);
            localView = createRendererView();
            RtcWorkerThread videoEngine = ((AstraeaApplication) getApplication()).getCallController();
            videoEngine.getEngine().setupLocalVideo(
                    new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));

            //初始化配置
            videoEngine.configEngine(30, "", "AES-128-XTS");
            // The preview starts at once so the user sees their own camera before any peer joins.
            videoEngine.preview(true, localView, localUid);
        }
    }

    /**
     * 远端视频
     */
    protected void setupRemoteVideo(int uid) {
        // Binds the peer's uid to a new view in the large frame; onRemoteJoined then moves the
        // local view out of that frame.
        remoteView = createRendererView();
        RtcWorkerThread videoEngine = ((AstraeaApplication) getApplication()).getCallController();
        videoEngine.getEngine().setupRemoteVideo(
                new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    /**
     * Closing here leaves all teardown to onDestroy.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUserKickOff(UserKickOffEvent event) {
        finish();
    }

    /**
     * 回话状态事件
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEvent(CallSession.CallEvent event) {
        switch (event) {
            case ACCEPT:
                showChatFragment();
                break;

            case REFUSE:
                // A refusal that arrives while finishing is ignored; for a random call the refused
                // peer is skipped and matching goes on, and any other call type closes the screen.
                if (!isFinishing()) {
                    ToastUtils.show(this, R.string.call_refuse, Toast.LENGTH_SHORT);
                    if (callSession.getCallType() == CallSession.CallType.RANDOM) {
                        callSession.release();
                        nextRandomCall();
                    } else {
                        finish();
                    }
                }
                break;

            case HANGUP:
                ToastUtils.show(this, "\u5bf9\u65b9\u5df2\u6302\u65ad", Toast.LENGTH_SHORT);
                finish();
                break;

            case KICKOUT:
            case FAILED:
                finish();
                break;

            case TIMEOUT:
                // Only the caller is told that nobody answered; the callee just closes.
                if (callSession.isCaller()) {
                    ToastUtils.show(this, "\u8d85\u65f6\u672a\u63a5\u542c", Toast.LENGTH_SHORT);
                }
                finish();
                break;

            case BUSYING:
                ToastUtils.show(this, R.string.call_busy, Toast.LENGTH_SHORT);
                // A busy random peer is skipped the same way as a refusal, and nextRandomCall
                // releases the session.
                if (callSession.getCallType() == CallSession.CallType.RANDOM) {
                    nextRandomCall();
                } else {
                    finish();
                }
                break;

            //对方打开了摄像头
            case VIDEOON:
                // remoteView is null until the peer's video starts, so camera events before that
                // change nothing.
                if (remoteView != null) {
                    remoteView.setVisibility(View.VISIBLE);
                }
                break;

            //对方关闭了摄像头
            case VIDEOFF:
                if (remoteView != null) {
                    remoteView.setVisibility(View.INVISIBLE);
                }
                break;

            case NEXTONE:
                nextRandomCall();
                break;
        }
    }

    private void nextRandomCall() {
        // Only the caller keeps matching: the session is released, the peer's view is cleared and
        // a new 3-second wait starts, while a callee closes the screen.
        if (callSession != null && callSession.isCaller()) {
            callSession.release();
            showLocalVideoOnly();
            scheduleRandomMatch();
        } else {
            finish();
        }
    }

    /**
     * The peer's video is dropped: the local preview fills the screen again, and the next peer
     * gets a new remote view.
     */
    private void showLocalVideoOnly() {
        // Both frames are emptied before localView is re-added, so it is detached from whichever
        // frame held it.
        smallFrame.setVisibility(View.INVISIBLE);
        smallFrame.removeAllViews();
        largeFrame.removeAllViews();
        largeFrame.addView(localView, -1, -1);
        // Clearing remoteView lets onRemoteJoined build a fresh view for the next peer.
        remoteView = null;
    }

    /**
     * Any String posted on the bus shows as a toast while this activity is registered.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEvent(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the preview if one started, release the session and leave its
        // channel, unregister from the bus, cancel the timer, then reset the registry.
        RtcWorkerThread videoEngine = ((AstraeaApplication) getApplication()).getCallController();
        if (localView != null && videoEngine != null) {
            videoEngine.preview(false, null, 0);
        }

        if (callSession != null) {
            callSession.release();
            if (videoEngine != null) {
                videoEngine.leaveChannel(callSession.getChannel());
            }
        }
        if (rootView != null) {
            BusProvider.getInstance().unregister(this);
        }
        RxUtil.unsubscribe(subscription);
        CallRegistry.reset();
        //需要时回到主界面
        if (AppState.getInstance().getState() == 1) {
            startActivity(new Intent(this, MainActivity.class));
        }

        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        //通话中两次返回间隔超过2秒时不退出
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000
                && callSession != null) {
            // During a session a press more than 2000 ms after the last hinted press only shows
            // the hint; presses at t and t+1500 ms close the screen on the second, while t and
            // t+2500 ms only show the hint again, and without a session back closes at once.
            currentFragment.showExitHint();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        //被叫在来电页面退出
        if (callSession != null && !callSession.isCaller()
                && currentFragment instanceof VideoCallFragment) {
            // A callee leaving from the incoming-call page refuses the call before the activity
            // closes.
            callSession.refuse();
        }
        super.onBackPressed();
    }

    @Override
    public void onViewAction(BaseCallFragment.CallStep action, Object result) {
        switch (action) {
            case CALL_HANGUP:
                finish();
                break;

            case CALL_ACCEPT:
                showChatFragment();
                break;

            case VIDEO_SWITCH:
                swapVideoViews();
                break;

            case VIDEO_START:
                setupRemoteVideoAsync((Integer) result);
                break;

            case MUTE_LOCAL:
                localView.setVisibility((boolean) result ? View.INVISIBLE : View.VISIBLE);
                break;

            case MUTE_REMOTE:
                if (remoteView != null) {
                    remoteView.setVisibility((boolean) result ? View.INVISIBLE : View.VISIBLE);
                }
                break;

            case FULL_SCREEN:
                setSmallFrameHidden((Boolean) result);
                break;

            case CALL_RANDOM:
                randomSelection = (RandomSelection) result;
                scheduleRandomMatch();
                break;

            case CALL_CHOICE:
                // Returning to the select page releases the session, resets the registry and
                // cancels any pending timer before the views are rebuilt around the local preview.
                if (callSession != null) {
                    callSession.release();
                }
                CallRegistry.reset();

                RxUtil.unsubscribe(subscription);

                showLocalVideoOnly();
                showRandomSelect();
                break;
        }
    }

    /**
     * 交换video视频界面
     */
    protected void swapVideoViews() {
        // Needs a view in each frame, so nothing happens before the peer's video arrives.
        View originFull = largeFrame.getChildAt(0);
        View originSmall = smallFrame.getChildAt(0);
        if (originFull == null || originSmall == null) {
            return;
        }

        largeFrame.removeView(originFull);
        smallFrame.removeView(originSmall);

        largeFrame.addView(originSmall, -1, -1);
        smallFrame.addView(originFull, -1, -1);

        // videoSwapped true means the local view is small and the remote view is large, as
        // onRemoteJoined leaves it; the view that ends up small gets the media overlay so it draws
        // above the full-screen one.
        if (videoSwapped) {
            localView.setZOrderMediaOverlay(false);
            remoteView.setZOrderMediaOverlay(true);
        } else {
            localView.setZOrderMediaOverlay(true);
            remoteView.setZOrderMediaOverlay(false);
        }

        videoSwapped = !videoSwapped;
    }

    protected void setupRemoteVideoAsync(int uid) {
        // runOnUiThread runs the work at once when already on the main thread and posts it
        // otherwise, since the view changes below must happen there.
        runOnUiThread(() -> onRemoteJoined(uid));
    }

    final void onRemoteJoined(int uid) {
        // Only the first join for each peer builds a remote view, and a repeated VIDEO_START while
        // remoteView is set is ignored; the peer's video takes the large frame, the local preview
        // moves into the small frame above it, and the session is then told the peer joined.
        if (remoteView == null) {
            setupRemoteVideo(uid);

            videoSwapped = true;
            largeFrame.removeView(localView);
            localView.setZOrderMediaOverlay(true);
            smallFrame.setVisibility(View.VISIBLE);
            smallFrame.addView(localView, -1, -1);
            smallFrame.setBackgroundColor(Color.BLACK);
            callSession.notifyRemoteJoined();
        }
    }

    /**
     * 全屏时隐藏小窗，并记住小窗中视图的可见性以便恢复
     */
    protected void setSmallFrameHidden(boolean hidden) {
        if (smallFrame == null) {
            return;
        }

        // Does nothing while the small frame is empty, such as before a peer joins.
        View currentView = smallFrame.getChildAt(0);
        if (currentView == null) {
            return;
        }

        if (hidden) {
            smallFrame.setVisibility(View.INVISIBLE);
            // The child's visibility is saved before hiding, so a view hidden by a mute stays
            // hidden on restore: a saved INVISIBLE is never turned VISIBLE here.
            smallFrameVisibility = currentView.getVisibility();
            if (smallFrameVisibility == View.VISIBLE) {
                currentView.setVisibility(View.INVISIBLE);
            }
        } else {
            smallFrame.setVisibility(View.VISIBLE);
            if (smallFrameVisibility == View.VISIBLE) {
                currentView.setVisibility(View.VISIBLE);
            }
        }
    }
}
