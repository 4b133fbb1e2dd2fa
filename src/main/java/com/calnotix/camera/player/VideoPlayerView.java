/*
 * Wraps one MediaPlayer drawn onto a TextureView inside an inflated layout that is moved between
 * containers. A PlayState held in PlaybackState drives every user toggle and player callback.
 * attachController sets PREPARE and records the host as initiator; prepareVideo starts an async
 * prepare and sets LOADING; the seek to zero after preparation resumes into PLAYING when
 * connected; completion leaves REPLAY. The initiator is told about pause, resume, restart, prepare
 * and fullscreen changes, and detach releases the player and gives the host its view back. Player
 * release runs on a dedicated HandlerThread, while progress ticks run on the handler of the thread
 * that built PlaybackState.
 */
package com.calnotix.camera.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.teldalin.astraealib.util.Logger;
import com.teldalin.astraealib.util.NetworkUtils;
import com.teldalin.astraealib.util.ToastUtils;

import java.io.File;

import calnotix.camera.R;

/**
 * Registered as a network listener only between attachController and detach.
 */
public class VideoPlayerView implements NetworkUtils.NetworkChangeListener {
    protected final View rootView;
    protected final int spacing;
    protected final ProgressBar loadingBar;
    protected final VideoView videoView;
    protected final TelephonyManager telephonyManager;
    protected final PlaybackState playbackState;
    private final PlayerListener playerListener;
    /**
     * Wraps the TextureView's current SurfaceTexture. It is null before the texture is available
     * and after it is destroyed; resumePlayback falls back to PENDING while it is null.
     */
    protected Surface surface;
    /**
     * Reflects only what toggleFullscreen last asked the initiator to do; a host calling its own
     * enterFullscreen directly does not change it.
     */
    protected boolean fullscreen;
    protected boolean seeking = false;
    /**
     * The host that receives playback callbacks; null while detached, and then prepare, restart
     * and fullscreen requests do nothing.
     */
    protected PlaybackActions initiator;
    protected VideoHostController.CompletionListener completionListener;
    /**
     * Listening runs only between attachController and detach. A ringing call pauses through
     * pausePlayback, without calling the initiator's pause.
     */
    protected PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                pausePlayback();
            }
        }
    };
    /**
     * The container that currently holds rootView, or null; attachToContainer removes the view
     * from it before adding it elsewhere.
     */
    protected ViewGroup parent;

    @SuppressLint("InflateParams")
    public VideoPlayerView(Context context) {
        spacing = (int) context.getResources().getDimension(R.dimen.x20);
        // Inflated without a parent, because attachToContainer later adds it with explicit layout
        // params.
        rootView = LayoutInflater.from(context).inflate(R.layout.video_player_view, null);
        videoView = rootView.findViewById(R.id.video_view);
        loadingBar = rootView.findViewById(R.id.video_loading);
        // One listener object receives surface events and clicks on both the video view and the
        // root.
        final ViewEventListener listener = new ViewEventListener();
        videoView.setSurfaceTextureListener(listener);
        videoView.setOnClickListener(listener);
        rootView.setOnClickListener(listener);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        playerListener = new PlayerListener();
        // PlaybackState calls playerListener for progress ticks and for errors thrown during
        // prepare.
        playbackState = new PlaybackState(playerListener);
    }


    protected void setCompletionListener(VideoHostController.CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * 有加载图标停止加载中，停止时显示加载图标，正常播放中暂停播放，播放出错，正在准备，播放完成会开始重新加载播放
     */
    public void togglePlayback() {
        // INITIAL and LOADING are missing from the switch, so a toggle in those states does
        // nothing.
        switch (playbackState.state) {
            case REPLAY:
                // onSeekComplete hid the video view after completion, so it is shown again before
                // replaying.
                videoView.setVisibility(View.VISIBLE);
                replay();
                break;
            case PLAYING:
                pausePlayback();
                if (initiator != null) {
                    initiator.pause();
                }
                break;
            // HOLDING comes from pausing during PREPARE or LOADING. With a player it returns to
            // LOADING; without one the host is asked to prepare again.
            case HOLDING:
                beginLoading();
                break;
            case PAUSED:
            // PENDING means an earlier resume lacked a player or surface, so resuming again
            // retries it.
            case PENDING:
                resumePlayback();
                if (initiator != null) {
                    initiator.resume();
                }
                break;
            case FAILURE:
                // onError has already reset the player, so a retry needs a new prepare from the
                // host; offline, only a toast appears and the state stays FAILURE.
                if (!NetworkUtils.isConnected()) {  //无网络
                    ToastUtils.show(rootView.getContext(), R.string.network_unconnect_msg, Toast.LENGTH_LONG);
                    return;
                }
                showLoading();
                requestPrepare();
                break;
            case PREPARE:  //准备
                requestPrepare();
                break;
        }
    }

    /**
     * 附加控制器
     */
    public void attachController(PlaybackActions actions) {
        // detach runs first so a previous host gets showHostView and leaves fullscreen, and the listeners
        // below are never registered twice.
        detach();
        NetworkUtils.addListener(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // detach has just reset the state to INITIAL; PREPARE makes the next togglePlayback ask
        // the new host to prepare.
        showLoading();
        playbackState.state = PlayState.PREPARE;
        // Assigned last, because detach would call showHostView on it and clear it.
        initiator = actions;
    }


    /**
     * 准备播放
     */
    public void prepareVideo(String source, boolean sourceIsFile) {
        // Ignored in every other state, so a prepare while loading or playing is dropped;
        // PlaybackState.prepare releases any earlier player first.
        if (playbackState.state == PlayState.PREPARE || playbackState.state == PlayState.FAILURE) {
            playbackState.prepare(rootView.getContext(), source, sourceIsFile);
        }
    }

    public void onHostPause() {
        // pausePlayback maps each state: for example PLAYING pauses the player and LOADING becomes
        // HOLDING.
        if (playbackState.state != PlayState.PAUSED) {
            pausePlayback();
        }
    }

    public void detach() {
        // Order matters. The player is released first, so isStarted is false during the fullscreen
        // exit below. toggleFullscreen needs initiator, so the field is cleared only after it and
        // showHostView.
        playbackState.reset();
        attachToContainer(null, -1, null);
        videoView.setVisibility(View.INVISIBLE);
        if (initiator != null) {
            if (fullscreen) {
                toggleFullscreen();
            }
            initiator.showHostView();
            initiator = null;
        }
        NetworkUtils.removeListener(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }



    //附加播放器布局到某容器中
    public void attachToContainer(ViewGroup container, int index, ViewGroup.LayoutParams params) {
        if (parent != null) {
            if (container != null) {
                // Called only when the view moves into a new container, not when it is just
                // removed.
                videoView.prepareForReattach();
            }
            parent.removeView(rootView);
        }
        if (container != null) {
            // Index -1 appends at the end; index 0 puts the player before the host view in its
            // parent.
            container.addView(rootView, index, params);
        }
        parent = container;
    }

    public boolean exitFullscreen() {
        // The return value tells VideoHostController.tryExitFullscreen whether an exit happened.
        if (fullscreen && initiator != null) {
            toggleFullscreen();
            return true;
        }
        return false;
    }

    public boolean isStarted() {
        // Any state but INITIAL counts, including FAILURE and PREPARE; reset is what brings back
        // INITIAL.
        return playbackState.state != PlayState.INITIAL;
    }

    protected void toggleFullscreen() {
        // Without an initiator, the fullscreen flag stays unchanged.
        if (initiator != null) {
            if (fullscreen) {
                initiator.exitFullscreen();
                fullscreen = false;
            } else {
                initiator.enterFullscreen();
                fullscreen = true;
            }
            if (isStarted()) {
                // Posted, so the size is computed later on the UI thread, after the window change
                // has had a chance to lay out rootView again.
                rootView.post(new Runnable() {

                    @Override
                    public void run() {
                        adjustVideoSize();
                    }
                });
            }
        }
    }

    protected void relayoutVideo() {
        adjustVideoSize();
        videoView.requestLayout();
    }

    /**
     * Fits the video inside rootView while keeping its aspect ratio. Example: a 1080x1920 root
     * with a 1280x720 video gives a ratio of 0.5625, so 1080x607. A 1920x1080 root with a 720x1280
     * video gives 3413 high, so it is clamped to 1080 high and 607 wide. The params are changed in
     * place; relayoutVideo then requests the layout.
     */
    protected void adjustVideoSize() {
        final ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        int desiredWidth = rootView.getWidth(), desiredHeight = rootView.getHeight();
        float heightRatio = (float) playbackState.videoHeight / (float) playbackState.videoWidth;
        layoutParams.height = (int) (desiredWidth * heightRatio);
        layoutParams.width = desiredWidth;
        if (layoutParams.height > desiredHeight) {
            layoutParams.height = desiredHeight;
            layoutParams.width = (int) (desiredHeight / heightRatio);
        }
    }

    protected void hideLoading(int statusMessage) {
        loadingBar.setVisibility(View.INVISIBLE);
    }

    protected void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    protected void beginLoading() {
        // With an existing player, the state returns to LOADING, a state from which onSeekComplete
        // resumes playback; without a player, the host is asked to prepare again.
        if (playbackState.player != null) {
            loadingBar.setVisibility(View.VISIBLE);
            playbackState.state = PlayState.LOADING;
        } else if (initiator != null) {
            initiator.prepare();
            playbackState.state = PlayState.PREPARE;
        }

    }

    protected void resumePlayback() {
        // Starting needs both a player and a surface. Otherwise the state becomes PENDING, and
        // onSurfaceTextureAvailable resumes once a surface appears.
        if (playbackState.player != null && surface != null) {
            playbackState.player.setSurface(surface);
            playbackState.start();
        } else {
            playbackState.state = PlayState.PENDING;
        }
        // The screen is kept on even in the PENDING case.
        rootView.setKeepScreenOn(true);
    }

    protected void replay() {
        if (initiator != null) {
            // onCompletion left the player paused at position 0, so resuming restarts from the
            // beginning before the host is told.
            resumePlayback();
            initiator.restart();
        }
    }

    protected void pausePlayback() {
        switch (playbackState.state) {
            case INITIAL:
            case PAUSED:
            case REPLAY:
            case FAILURE:
                break;
            case LOADING:
            case PREPARE:
                // A pause before playback starts is recorded as HOLDING; onSeekComplete later
                // turns it into PAUSED, and togglePlayback turns it back into loading.
                playbackState.state = PlayState.HOLDING;
                loadingBar.setVisibility(View.INVISIBLE);
                break;
            case PLAYING:
                if (playbackState.player != null) {
                    // PlaybackState.pause sets PAUSED and stops the progress ticker.
                    playbackState.pause();
                    rootView.setKeepScreenOn(false);
                }
                break;
            // PENDING and HOLDING land here and become PAUSED.
            default:
                loadingBar.setVisibility(View.INVISIBLE);
                playbackState.state = PlayState.PAUSED;
        }
    }

    //视频请求准备
    protected void requestPrepare() {
        if (initiator != null) {
            initiator.prepare();
        }
    }

    @Override
    public void onNetworkChanged(int status) {
        //移动网络下，正在播放、加载或准备时提示
        if (initiator != null && status == 103 &&
                (playbackState.state == PlayState.PLAYING
                        || playbackState.state == PlayState.LOADING
                        || playbackState.state == PlayState.PREPARE)) {
            initiator.showNetworkWarning();
        }

    }

    //播放状态
    protected enum PlayState {
        /**
         * FAILURE follows an error. PREPARE waits for the host to supply a source, and LOADING
         * covers an async prepare. PENDING means a resume lacked a player or surface, HOLDING a
         * pause before playback, and REPLAY follows completion.
         */
        INITIAL, FAILURE, PREPARE, LOADING, PLAYING, PENDING, HOLDING, PAUSED, REPLAY
    }


    //播放状态管理
    protected static class PlaybackState {
        /**
         * Created without a Looper argument, so it posts to the thread that constructs this
         * PlaybackState; progressTicker runs there.
         */
        public final Handler handler = new Handler();
        protected Runnable progressTicker = new Runnable() {  //在主线程中进行进度值更新UI
            @Override
            public void run() {
                if (player != null) {
                    int millis = player.getCurrentPosition();
                    // Reschedules at the next whole second of position: at 2300 ms it waits 700
                    // ms. It stops when player is null or updateProgress(false) removes it.
                    handler.postDelayed(this, 1000 - (millis % 1000));
                    listener.onProgressUpdate(millis);
                }

            }
        };
        public PlayState state = PlayState.INITIAL;
        public MediaPlayer player;
        public int videoWidth;
        public int videoHeight;
        public int duration;
        public final PlayerListener listener;
        /**
         * Tied to the current player; here only its shutdown is used, which resets and releases
         * the player on its own thread.
         */
        protected PlayerActionHandler playerThread;   //在线程中进行 player的方法调用

        public PlaybackState(PlayerListener listener) {
            super();
            this.listener = listener;
        }

        public void prepare(Context context, String source, boolean file) {
            // Releases any previous player first. If a step below throws, the error is printed
            // and passed to the listener, which sets FAILURE.
            reset();
            try {
                player = new MediaPlayer();
                playerThread = new PlayerActionHandler(player);
                // A file source becomes a file URI; anything else is parsed as a URI string.
                player.setDataSource(context, file ? Uri.fromFile(new File(source)) : Uri.parse(source));
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                bindListeners(listener);
                // onPrepared arrives later through the listener; until then the state is LOADING.
                player.prepareAsync();
                state = PlayState.LOADING;
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

        public void start() {
            if (player != null) {
                player.start();
                state = PlayState.PLAYING;
                // Starting the ticker posts an immediate update, then one per second.
                updateProgress(true);
            }
        }

        public void pause() {
            if (player != null) {
                player.pause();
                state = PlayState.PAUSED;
                updateProgress(false);
            }
        }

        public void updateProgress(boolean tick) {
            // Removing first keeps at most one ticker queued, even when start is called
            // repeatedly.
            handler.removeCallbacks(progressTicker);
            if (tick) {
                handler.post(progressTicker);
            }
        }

        public void bindListeners(PlayerListener listener) {
            if (player != null) {
                player.setOnPreparedListener(listener);
                player.setOnBufferingUpdateListener(listener);
                player.setOnCompletionListener(listener);
                player.setOnErrorListener(listener);
                player.setOnSeekCompleteListener(listener);
                player.setOnVideoSizeChangedListener(listener);
                player.setOnInfoListener(listener);
            }
        }

        public void reset() {
            if (player != null) {
                // Listeners and the surface are detached before shutdown, so callbacks from the
                // old player no longer reach this view.
                bindListeners(null);
                player.setSurface(null);
                player = null;
            }
            if (playerThread != null) {
                playerThread.shutdown();
                playerThread = null;
            }
            // Zeroing duration lets onPrepared read it again from the next player.
            videoWidth = videoHeight = duration = 0;
            state = PlayState.INITIAL;
        }
    }


    //获取MediaPlayer的一些触发事件，如准备完成，播放完成，播放错误，缓存更新
    protected class PlayerListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        public PlayerListener() {
            super();
        }

        //播放进度回调
        public void onProgressUpdate(int currentDuration) {
        }

        //缓冲进度更新
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        //准备完成处理
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.log(getClass(), "onPrepared");
            if (playbackState.duration == 0) {
                playbackState.duration = mp.getDuration();
            }
            // This seek makes onSeekComplete run with state LOADING, and when connected that calls
            // resumePlayback, which starts playback.
            mp.seekTo(0);
            videoView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            onProgressUpdate(mp.getCurrentPosition());
        }

        //播放完成的相关处理
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.log(getClass(), "onCompletion duration=" + playbackState.duration);
            // REPLAY is set before the seek, so the following onSeekComplete hides the video view
            // instead of resuming.
            playbackState.state = PlayState.REPLAY;
            if (mp != null) {
                mp.pause();
                mp.seekTo(0);
            }
            playbackState.handler.removeCallbacks(playbackState.progressTicker);
            if (fullscreen) {  //退出全屏
                if (initiator != null) {
                    toggleFullscreen();
                }
            }

            if (completionListener != null){
                completionListener.onPlaybackComplete();
            }
        }

        //播放错误处理
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            hideLoading(R.string.video_failed);
            loadingBar.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            // reset drops the player and sets INITIAL, then FAILURE is set, so togglePlayback can
            // retry through the host. Returning true tells MediaPlayer the error was handled, so
            // no completion callback follows.
            playbackState.reset();
            playbackState.state = PlayState.FAILURE;
            return true;
        }

        //播放器信息回调
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.log(getClass(), "onInfo what=" + what + "; extra=" + extra);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START  //开始缓冲且无网络时按出错处理
                    && !NetworkUtils.isConnected()) {
                onError(mp, what, extra);
                return true;
            }
            return false;
        }

        //位置改变完成
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Logger.log(getClass(), "onSeekComplete position=" + mp.getCurrentPosition()
                    + "; state=" + playbackState.state);
            loadingBar.setVisibility(View.INVISIBLE);
            switch (playbackState.state) {
                case HOLDING:
                    // A pause made during loading becomes PAUSED once the seek finishes.
                    playbackState.state = PlayState.PAUSED;
                    break;
                case REPLAY:
                    videoView.setVisibility(View.INVISIBLE);
                    break;
                case LOADING:
                    if (NetworkUtils.isConnected()) {
                        // Offline, the state stays LOADING with the spinner hidden.
                        resumePlayback();
                    }
                    break;
                case PLAYING:
                    // A seek during playback restarts the ticker.
                    playbackState.updateProgress(true);
                    break;
            }
        }

        //视频大小改变，调整videoView大小
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            playbackState.videoWidth = width;
            playbackState.videoHeight = height;
            // The stored size feeds adjustVideoSize; the layout is then requested.
            relayoutVideo();
        }

    }


    //播放器动作线程中的Handle
    protected static class PlayerActionHandler {
        protected Handler handler;
        protected HandlerThread thread;

        public PlayerActionHandler(final MediaPlayer player) {
            thread = new HandlerThread("Thread:Video:Action");
            thread.start();
            // Each message runs one player call by its what code; an exception is printed and
            // swallowed, so the thread keeps handling messages.
            handler = new Handler(thread.getLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    try {
                        switch (message.what) {
                            case 0x0100:
                                player.start();
                                break;
                            case 0x0101:
                                player.pause();
                                break;
                            case 0x0102:
                                player.seekTo(message.arg1);
                                break;
                            case 0x0103:
                                player.reset();
                                player.release();
                                // Quitting after release ends this thread together with its
                                // player.
                                thread.quit();
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });
        }

        public void shutdown() {
            // Pending messages are dropped first, so the release message is the last one this
            // thread handles.
            handler.removeCallbacksAndMessages(null);
            Message.obtain(handler, 0x0103).sendToTarget();
        }
    }


    //触摸事件监听，seekbar，surface的显示
    protected class ViewEventListener implements TextureView.SurfaceTextureListener, View.OnClickListener,
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.log(getClass(), "onSurfaceTextureAvailable player state=" + playbackState.state);
            VideoPlayerView.this.surface = new Surface(surface);
            // A resume left PENDING for lack of a surface is retried now that one exists.
            if (playbackState.state == PlayState.PENDING) {
                resumePlayback();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.log(getClass(), "onSurfaceTextureDestroyed player state=" + playbackState.state);
            Surface oldSurface = VideoPlayerView.this.surface;
            VideoPlayerView.this.surface = null;
            if (playbackState.player != null) {
                playbackState.player.setSurface(null);
                // In REPLAY, completion has already paused the player, so only the surface is
                // removed.
                if (playbackState.state != PlayState.REPLAY) {
                    pausePlayback();
                }
            }
            if (oldSurface != null) {
                oldSurface.release();
            }
            // Returning true lets the TextureView release the texture, after the Surface wrapping
            // it was released above.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                Logger.log(getClass(), "onProgressChanged progress=" + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            // Stops progress ticks while the user drags.
            playbackState.updateProgress(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (playbackState.player != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }

            seeking = false;
        }

        @Override
        public void onClick(View v) {
            if (v != videoView && v != rootView) {
                toggleFullscreen();
            } else {
                // A click on the video or root runs the completion handler directly. It sets
                // REPLAY, pauses and seeks to 0, leaves fullscreen and fires the completion
                // listener.
                playerListener.onCompletion(playbackState.player);  //重置视图
            }
        }
    }
}
