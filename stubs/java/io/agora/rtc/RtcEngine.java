package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Agora RTC SDK's engine: no media and no network. It records what it is told
 * and answers joins and leaves on its own event thread, as the SDK answers from its own thread.
 * Remote users come and go only when a test calls simulateRemoteJoin / simulateRemoteOffline.
 */
public abstract class RtcEngine {
    private static volatile RtcEngine last;

    private final IRtcEngineEventHandler handler;
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtc-events");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private volatile String channel;
    private volatile int uid;
    private long joinedAt;
    private VideoCanvas localCanvas;
    private boolean previewing;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean frontCamera = true;
    private boolean speakerphone;

    RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return last = new RtcEngineEx(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** For tests: the engine create made last, or null. */
    public static RtcEngine last() {
        return last;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setPreferHeadset(boolean enabled) {
        return 0;
    }

    public int monitorBluetoothHeadsetEvent(boolean monitor) {
        return 0;
    }

    public int monitorHeadsetEvent(boolean monitor) {
        return 0;
    }

    /**
     * Answers onJoinChannelSuccess from the event thread. Uid 0 lets the engine pick one. An empty
     * name gives -2 and a second join before leaving -17, with no callback.
     */
    public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (channel != null) return -17;
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        joinedAt = SystemClock.elapsedRealtime();
        final String joined = channel;
        final int joinedUid = uid;
        events.execute(() -> handler.onJoinChannelSuccess(joined, joinedUid, elapsed()));
        return 0;
    }

    /** Answers onLeaveChannel from the event thread when in a channel. */
    public int leaveChannel() {
        if (channel == null) return 0;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        channel = null;
        synchronized (remoteCanvases) {
            remoteCanvases.clear();
        }
        events.execute(() -> handler.onLeaveChannel(stats));
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        localCanvas = local;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        synchronized (remoteCanvases) {
            remoteCanvases.put(remote.uid, remote);
        }
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    /** For tests: a remote user joins the channel and their first video frame arrives. */
    public void simulateRemoteJoin(final int remoteUid) {
        if (channel == null) throw new IllegalStateException("not in a channel");
        events.execute(() -> {
            handler.onUserJoined(remoteUid, elapsed());
            handler.onFirstRemoteVideoDecoded(remoteUid, 480, 480, elapsed());
        });
    }

    /** For tests: a remote user leaves the channel (reason 0, quit). */
    public void simulateRemoteOffline(final int remoteUid) {
        synchronized (remoteCanvases) {
            remoteCanvases.remove(remoteUid);
        }
        events.execute(() -> handler.onUserOffline(remoteUid, 0));
    }

    /** For tests: the engine reports an error, e.g. 1003 when the camera fails to start. */
    public void simulateError(final int err) {
        events.execute(() -> handler.onError(err));
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    public String getChannel() {
        return channel;
    }

    public int getUid() {
        return uid;
    }

    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    public VideoCanvas getRemoteCanvas(int remoteUid) {
        synchronized (remoteCanvases) {
            return remoteCanvases.get(remoteUid);
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }
}
