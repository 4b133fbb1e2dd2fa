/*
 * Runs a looper thread that owns the Agora RtcEngine and serialises every engine call onto itself.
 * Each command checks the current thread: off the thread it packs its arguments into a Message,
 * and WorkerHandler calls the same method again on the worker thread, where the direct branch
 * runs. The engine is created lazily by ensureEngine, with callbacks going to an
 * EngineEventHandler that shares the EngineState updated by join, leave and config. Callers must
 * start the thread and pass waitUntilReady before sending commands, since the handler exists only
 * once run has begun; exit quits the looper and detaches the handler.
 */
package com.calnotix.astraea.video;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.teldalin.astraealib.util.Logger;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineEx;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

import java.io.File;
import java.util.Locale;

public class RtcWorkerThread extends Thread {
    private final Context context;

    private final EngineEventHandler engineEventHandler;

    private RtcEngine engine;

    private EngineState state;

    private WorkerHandler handler;

    /**
     * Volatile so the polling in waitUntilReady sees the write made on the worker thread.
     */
    private volatile boolean ready;

    /**
     * A new enhancer is created and started on each join and stopped on leave; null until the
     * first join.
     */
    private AgoraYuvEnhancer yuvEnhancer = null;

    public RtcWorkerThread(Context context) {
        this.context = context;

        this.state = new EngineState();
        // user_no is parsed as a decimal int, with empty treated as 0; a non-numeric or
        // out-of-range value throws NumberFormatException here.
        this.state.userNo = Integer.valueOf(TextUtils.isEmpty(UserManager.getUser().user_no) ? "0" : UserManager.getUser().user_no);

        this.engineEventHandler = new EngineEventHandler(context, state);
    }

    /**
     * Polls every 20 ms until run finishes setup; an interrupt is printed and polling goes on, so
     * it returns only once ready is true.
     */
    public final void waitUntilReady() {
        while (!ready) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Logger.debug(this.getClass(), "wait for " + RtcWorkerThread.class.getSimpleName());
        }
    }

    @Override
    public void run() {
        Logger.debug(this.getClass(), "start to run");

        // The looper must exist first, because a Handler built without a looper binds to the
        // current thread's looper.
        Looper.prepare();

        handler = new WorkerHandler(this);

        // ensure the instance ready by setting handler member first
        ensureEngine();

        // Set only after handler and engine exist, so a caller released by waitUntilReady can post
        // commands at once.
        ready = true;

        Looper.loop();
    }

    public final void startYuvEnhancer(){
        yuvEnhancer = new AgoraYuvEnhancer(context);
        yuvEnhancer.StartPreProcess();
    }

    public final void stopYuvEnhancer(){
        if(null != yuvEnhancer){
            yuvEnhancer.StopPreProcess();
        }
    }
    public final void exit() {
        // From another thread exit only queues message 4112; the handler then calls exit on this
        // thread, where shutdown runs.
        if (Thread.currentThread() != this) {
            Logger.info(this.getClass(), "exit() - exit app thread asynchronously");
            handler.sendEmptyMessage(4112);
            return;
        }

        ready = false;

        // Commands queued but not yet handled are discarded and never run.
        handler.removeCallbacksAndMessages(null);

        Logger.debug(this.getClass(), "exit() > start");

        Looper.myLooper().quit();

        // Clears the handler's owner, so later messages are logged and ignored instead of reaching
        // the engine.
        handler.release();

        Logger.debug(this.getClass(), "exit() > end");
    }

    public final void joinChannel(String channelKey, String channelName, int userNo) {
        if (Thread.currentThread() != this) {
            Logger.info(this.getClass(), "joinChannel() - worker thread asynchronously " + channelName + " " + userNo);
            Message envelop = new Message();
            envelop.what = 8208;
            // The key and name travel as a String array and the user number in arg1; case 8208
            // unpacks them in this order.
            envelop.obj = new String[]{channelKey, channelName};
            envelop.arg1 = userNo;

            handler.sendMessage(envelop);
            return;
        }
        ensureEngine();
        // The empty string fills the optional info argument, and userNo is used as this user's uid
        // in the channel.
        engine.joinChannel(channelKey, channelName, "", userNo);
        // The shared state records the channel only after the join call returns; leaveChannel
        // clears it.
        state.channelName = channelName;
        startYuvEnhancer();
        Logger.debug(this.getClass(), "joinChannel " + channelName + " " + userNo);
    }

    public final void leaveChannel(String channelName) {
        if (Thread.currentThread() != this) {
            Logger.info(this.getClass(), "leaveChannel() - worker thread asynchronously " + channelName);

            Message envelop = new Message();
            envelop.what = 8209;
            envelop.obj = channelName;
            handler.sendMessage(envelop);
            return;
        }
        // Leaving before an engine exists skips the engine call but still stops the enhancer and
        // clears the channel.
        if (engine != null) {
            engine.leaveChannel();
        }
        stopYuvEnhancer();
        state.clearChannel();
        Logger.debug(this.getClass(), "leaveChannel " + channelName);
    }

    public final EngineState getEngineState() {
        return state;
    }

    public final void configEngine(int cfg, String encryptionSecret, String encryptionMode) {
        if (Thread.currentThread() != this) {
            Logger.info(this.getClass(), "configEngine() - worker thread asynchronously " + cfg + " " + encryptionMode);

            Message envelop = new Message();
            envelop.what = 8210;
            // cfg is boxed to Integer here; case 8210 casts it back along with the two strings.
            envelop.obj = new Object[]{cfg, encryptionSecret, encryptionMode};
            handler.sendMessage(envelop);
            return;
        }
        ensureEngine();

        state.videoProfile = cfg;

        // Mode and secret are set only for a non-empty secret; a null or empty secret leaves
        // encryption untouched whatever the mode.
        if (!TextUtils.isEmpty(encryptionSecret)) {
            engine.setEncryptionMode(encryptionMode);
            engine.setEncryptionSecret(encryptionSecret);
        }

        engine.setVideoProfile(cfg, false);


        engine.setPreferHeadset(true);
        engine.monitorBluetoothHeadsetEvent(true);
        engine.monitorHeadsetEvent(true);
        Logger.debug(this.getClass(), "configEngine " + state.videoProfile + " " + encryptionMode);
    }

    public final void preview(boolean start, SurfaceView view, int uid) {
        if (Thread.currentThread() != this) {
            // Masking with 0xFFFFFFFFL prints the uid as unsigned in the log only; the message
            // carries the original int.
            Logger.info(this.getClass(), "preview() - worker thread asynchronously " + start + " " + view + " " + (uid & 0xFFFFFFFFL));

            Message envelop = new Message();
            envelop.what = 8212;
            envelop.obj = new Object[]{start, view, uid};
            handler.sendMessage(envelop);
            return;
        }
        ensureEngine();

        if (start) {
            // true attaches the surface as the local view in hidden render mode, then starts the
            // preview; false only stops the preview and leaves the canvas set.
            engine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            engine.startPreview();
        } else {
            engine.stopPreview();
        }
    }

    private RtcEngine ensureEngine() {
        // Created once, so every later call returns the same instance; its callbacks go to the
        // event handler's rtcEventHandler.
        if (engine == null) {
            String appId = context.getString(R.string.agora_key);

            engine = RtcEngineEx.create(context, appId, engineEventHandler.rtcEventHandler);

            engine.setChannelProfile(0);
            engine.enableVideo();
            engine.enableAudioVolumeIndication(200, 3); // 200 ms

            // The engine log is written under external storage in a folder named after the
            // package, passed as a JSON parameter formatted with Locale.US.
            engine.setParameters(String.format(Locale.US, "{\"rtc.log_file\":\"%s\"}",
                    Environment.getExternalStorageDirectory() + File.separator
                            + context.getPackageName() + "/log/agora-rtc.log"));
        }

        return engine;
    }

    public EngineEventHandler getEventHandler() {
        return engineEventHandler;
    }

    public RtcEngine getEngine() {
        return engine;
    }

    /**
     * Static, so it reaches the thread only through owner, which release clears.
     */
    private static final class WorkerHandler extends Handler {
        private RtcWorkerThread owner;

        WorkerHandler(RtcWorkerThread thread) {
            this.owner = thread;
        }

        public void release() {
            owner = null;
        }

        @Override
        public void handleMessage(Message envelop) {
            // After release, late messages are logged with their code and dropped.
            if (owner == null) {
                Logger.info(this.getClass(), "handler is already released! " + envelop.what);
                return;
            }

            // Each case unpacks the arguments in the layout the posting method packed and calls it
            // again on this thread.
            switch (envelop.what) {
                case 8210: // config engine
                    Object[] data = (Object[]) envelop.obj;
                    owner.configEngine((Integer) data[0], (String) data[1], (String) data[2]);
                    break;
                case 8208: // join channel
                    String[] m = (String[]) envelop.obj;
                    owner.joinChannel(m[0], m[1], envelop.arg1);
                    break;
                case 8209: // leave channel
                    String channel = (String) envelop.obj;
                    owner.leaveChannel(channel);
                    break;
                case 8212: // preview
                    Object[] args = (Object[]) envelop.obj;
                    owner.preview((Boolean) args[0], (SurfaceView) args[1], (Integer) args[2]);
                    break;
                case 4112: // quit
                    // Running on this thread, exit takes the synchronous path.
                    owner.exit();
                default:
                    break;
            }
        }
    }
}
