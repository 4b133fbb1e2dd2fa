/*
 * Runs the camera side of short video recording. It opens and configures the camera, counts
 * preview frames and closes timed segments of a RecordSession. Afterwards it turns the raw
 * recording into an MP4 plus thumbnails through native FFmpeg calls. Preview starts only once both
 * wantPreview (set by onResume) and surfaceReady (set by surfaceCreated) hold, and whichever
 * arrives last calls startPreview. startTimer polls native progress every 200 ms; when the value
 * is 100 or -1 the poll completes, and convert then runs transcode on an io thread and reports
 * onSuccess or onFail to the StateListener on the main thread.
 */
package com.calnotix.camera;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.StorageUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.calnotix.camera.model.RecordSession;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Camera preview and recording base: opens the camera, feeds preview frames
 * and post-processes the recorded session with FFmpeg.
 */
public abstract class CameraRecorder implements Camera.PreviewCallback, SurfaceHolder.Callback,
        RecordCallback {
    /**实际输出预览的高度*/
    public static int previewHeight = 480;
    /**输入的分辨率宽度*/
    public static int previewWidth = 480;
    /**
     * Preferred preview rate; configureParameters uses it when the camera supports it, else the
     * highest supported rate below it.
     */
    public static int targetFrameRate = 20;
    /**拍摄帧率*/
    public static int defaultFrameRate = 8;
    /**
     * Seek time in seconds given to -ss for a single thumbnail.
     */
    public static int thumbnailTime = 1;
    /**
     * Number of thumbnails extractFrames writes when not transcoding; 1 writes a single frame
     * named after the base name.
     */
    public static int segmentCount = 8;
    /**
     * When true, the remux goes to a temp file that is then re-encoded with libx264 into the
     * output; when false, the remux writes the output directly.
     */
    public static boolean useTranscode = true;
    /**
     * Handed to every RecordSession that prepareSession creates.
     */
    public static int bitRate = 2048;
    /**
     * Starts at defaultFrameRate and keeps it when the camera lists no rates or none at or below
     * targetFrameRate.
     */
    protected int frameRate;
    protected int cameraId;
    /**
     * Width of the supported preview size whose height equals previewHeight; it is 0 until
     * configureParameters runs.
     */
    protected int previewWidthActual;
    protected Camera camera;
    protected List<Size> supportedPreviewSizes;
    public Parameters parameters;
    protected boolean wantPreview;
    protected boolean surfaceReady;
    protected volatile boolean recording;
    protected boolean previewing;
    protected StateListener stateListener;
    protected ErrorListener errorListener;
    protected SurfaceHolder surfaceHolder;
    protected CompleteListener recordCallback;
    /**
     * Counts frames delivered to onPreviewFrame; only the constructor resets it.
     */
    protected volatile long frameCount;
    protected EncoderThread encoderThread;
    protected RecordSession session;
    /**
     * Holds either the progress poll or the conversion. Each new one unsubscribes the previous
     * one, and release unsubscribes whichever is still live.
     */
    private rx.Subscription subscription;

    public CameraRecorder() {
        frameCount = 0;
        frameRate = defaultFrameRate;
        parameters = null;
        cameraId = 0;
        previewWidthActual = 0;
    }

    /**
     * Only registers this object as the holder's callback; the holder itself is stored when
     * surfaceCreated fires. A null holder is ignored.
     */
    public void bindSurface(SurfaceHolder surfaceHolder) {
        if(null != surfaceHolder) {
            surfaceHolder.addCallback(this);
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Starts a new segment of the session; null when recording cannot start.
     */
    public abstract RecordSession.RecordSegment startRecord();

    public void setRecordCallback(CompleteListener recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * True only when the device reports exactly two cameras.
     */
    public static boolean hasDualCamera() {
        return 2 == Camera.getNumberOfCameras();
    }

    /**
     * Only ids 0 and 1 are accepted, and any other id changes nothing. A valid id restarts the
     * camera even when it is unchanged: stopCamera clears previewing so startPreview can reopen,
     * which still needs wantPreview and a surface.
     */
    public void setCameraId(int cameraId) {
        switch(cameraId) {
            case 0:
            case 1:
                this.cameraId = cameraId;
                stopCamera();
                startPreview();
            default:
                break;
        }
    }

    /**
     * Any id other than 0 switches back to 0.
     */
    public void toggleCamera() {
        if(0 == cameraId) {
            setCameraId(1);
        } else {
            setCameraId(0);
        }
    }

    /**
     * Returns the first supported mode in this order: continuous-picture on the listed device
     * models only, then continuous-video, then auto. It returns null when parameters is unset or
     * nothing matches, and configureParameters then leaves the focus mode alone.
     */
    private String findFocusMode() {
        String focusMode = null;
        if(parameters != null) {
            List supportedFocusModes = parameters.getSupportedFocusModes();
            if((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") ||
                    Build.MODEL.endsWith("MEIZU MX3")) && this.supports(supportedFocusModes,
                    "continuous-picture")) {
                focusMode = "continuous-picture";
            } else if(this.supports(supportedFocusModes, "continuous-video")) {
                focusMode = "continuous-video";
            } else if(this.supports(supportedFocusModes, "auto")) {
                focusMode = "auto";
            }
        }

        return focusMode;
    }

    /**
     * Records the request to preview. If the surface already exists, preview starts now; otherwise
     * surfaceCreated starts it.
     */
    public void onResume() {
        wantPreview = true;
        if(surfaceReady) {
            startPreview();
        }
    }

    /**
     * Removes destDir, whether it is a file or a directory, and recreates it as a directory before
     * building a session with the current bitRate. If destDir is empty or mkdirs fails, the
     * previous session, possibly null, is returned unchanged.
     */
    public RecordSession prepareSession(String sdDir, String destDir) {
        if(!TextUtils.isEmpty(destDir)) {
            File sd = new File(destDir);
            if(sd.exists()) {
                if(sd.isDirectory()) {
                    FileUtils.deleteDirectory(destDir);
                } else {
                    FileUtils.deleteFile(destDir);
                }
            }

            if(sd.mkdirs()) {
                session = new RecordSession(sdDir, destDir, bitRate);
            }
        }
        return session;
    }

    /**
     * Closes the current segment only if it is still recording. The duration is wall-clock
     * milliseconds, and the cut range is reset to the whole segment: start 1000 and end 4500 give
     * a duration of 3500 and a cut of 0 to 3500. recording is cleared even without a session.
     */
    public void finishSegment() {
        recording = false;
        if (session != null) {
            RecordSession.RecordSegment segment = session.getCurrentSegment();
            if(segment != null && segment.recording) {
                segment.recording = false;
                segment.endTime = System.currentTimeMillis();
                segment.duration = (int) (segment.endTime - segment.startTime);
                segment.cutStartTime = 0;
                segment.cutEndTime = segment.duration;
            }
        }
    }

    /**
     * Closes every still-recording segment the same way as finishSegment. It then deletes through
     * the session any segment whose media file has length 0, which File.length also returns for a
     * missing file.
     */
    private void finishAllSegments() {
        recording = false;
        if (session != null && session.getSegments() != null) {
            for (RecordSession.RecordSegment segment : session.getSegments()) {
                if (segment != null && segment.recording) {
                    segment.recording = false;
                    segment.endTime = System.currentTimeMillis();
                    segment.duration = (int) (segment.endTime - segment.startTime);
                    segment.cutStartTime = 0;
                    segment.cutEndTime = segment.duration;

                    if (new File(segment.mediaPath).length() < 1) {
                        session.deleteSegment(segment, true);
                    }
                }
            }
        }
    }

    private boolean supports(List<String> list, String value) {
        return list != null && list.contains(value);
    }

    /**
     * Needs parameters and supportedPreviewSizes from the opened camera. If the target rate is not
     * listed, the list is sorted ascending and scanned from the top for the highest rate not above
     * the target: rates 15, 24 and 30 with a target of 20 give 15.
     */
    protected void configureParameters() {
        if(this.parameters != null) {
            List fpsRange = this.parameters.getSupportedPreviewFrameRates();
            if(fpsRange != null) {
                if(!fpsRange.contains(Integer.valueOf(targetFrameRate))) {
                    Collections.sort(fpsRange);
                    for(int index = fpsRange.size() - 1; index >= 0; --index) {
                        if(((Integer) fpsRange.get(index)).intValue() <=
                                targetFrameRate) {
                            this.frameRate = ((Integer) fpsRange.get(index)).intValue();
                            break;
                        }
                    }
                } else {
                    this.frameRate = targetFrameRate;
                }
            }

            this.parameters.setPreviewFrameRate(this.frameRate);
            boolean previewFound = false;
            // Scanning from the end picks the last listed size whose height equals previewHeight,
            // and that size's width becomes the actual preview width.
            for(int i = this.supportedPreviewSizes.size() - 1; i >= 0; --i) {
                Size size = supportedPreviewSizes.get(i);
                if(size.height == previewHeight) {
                    previewWidthActual = size.width;
                    previewFound = true;
                    break;
                }
            }

            // With no match a fixed 640 by 480 preview is used, and the shared static
            // previewHeight and previewWidth are overwritten. The thumbnail size strings built
            // later change with them.
            if(!previewFound) {
                Log.e(getClass().getSimpleName(), "传入高度不支持或未找到对应宽度,请按照要求重新设置，否则会出现一些验证问题");
                previewWidthActual = 640;
                previewHeight = 480;
                previewWidth = 360;
            }

            this.parameters.setPreviewSize(previewWidthActual, previewHeight);
            // setupPreviewCallback sizes its frame buffers from this format's bits per pixel.
            this.parameters.setPreviewFormat(ImageFormat.NV21);
            String focusMode = this.findFocusMode();
            if(!TextUtils.isEmpty(focusMode)) {
                this.parameters.setFocusMode(focusMode);
            }

            if(this.supports(this.parameters.getSupportedWhiteBalance(), "auto")) {
                this.parameters.setWhiteBalance("auto");
            }

            if("true".equals(this.parameters.get("video-stabilization-supported"))) {
                this.parameters.set("video-stabilization", "true");
            }

            // The cam_mode and cam-mode keys are set on every device except the three listed
            // models.
            if(!StorageUtils.isDeviceIn("GT-N7100", "GT-I9308", "GT-I9300")) {
                this.parameters.set("cam_mode", 1);
                this.parameters.set("cam-mode", 1);
            }

        }
    }

    /**
     * Runs only when not already previewing, a holder exists and preview was requested. previewing
     * is set before the open and stays true after a failure, so another attempt needs stopCamera
     * first.
     */
    public void startPreview() {
        if(!this.previewing && this.surfaceHolder != null && this.wantPreview) {
            this.previewing = true;

            try {
                // Id 0 uses the no-argument open, which opens the first back-facing camera.
                if(this.cameraId == 0) {
                    this.camera = Camera.open();
                } else {
                    this.camera = Camera.open(this.cameraId);
                }

                // Rotates only the on-screen preview by 90 degrees; the frame bytes delivered to
                // callbacks are unaffected.
                this.camera.setDisplayOrientation(90);

                // A display failure reports 101 but setup continues, and the camera is still
                // configured and started.
                try {
                    this.camera.setPreviewDisplay(this.surfaceHolder);
                } catch(IOException e) {
                    if(this.errorListener != null) {
                        this.errorListener.onCameraError(101, 0);
                    }

                    Log.e("Yixia", "setPreviewDisplay fail " + e.getMessage());
                }

                // Order matters here: parameters are read, adjusted by configureParameters and
                // written back, and only then are callback buffers added and preview started.
                this.parameters = this.camera.getParameters();
                this.supportedPreviewSizes = this.parameters.getSupportedPreviewSizes();
                this.configureParameters();
                this.camera.setParameters(this.parameters);
                this.setupPreviewCallback();
                this.camera.startPreview();

                this.onPreviewStarted();

                // Fires after every successful start, including restarts triggered by setCameraId.
                if (recordCallback != null)
                    recordCallback.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                if(this.errorListener != null) {
                    this.errorListener.onCameraError(102, 0);
                }

                Log.e("Yixia", "startPreview fail :" + e.getMessage());
            }

        }
    }

    /**
     * Hook for subclasses, called right after the camera starts previewing.
     */
    protected void onPreviewStarted() {}

    /**
     * Allocates three buffers of width × height × bitsPerPixel / 8 bytes each, for example 640×480
     * NV21 at 12 bits gives 460800 bytes. onPreviewFrame hands each buffer back for reuse. An
     * OutOfMemoryError is only logged, and if it occurs before the last call no frame callback is
     * set. Without a preview size, the unbuffered callback is used instead.
     */
    protected void setupPreviewCallback() {
        Size previewSize = parameters.getPreviewSize();
        if(previewSize != null) {
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelFormat);
            int previewBufSize = previewSize.width * previewSize.height * pixelFormat
                    .bitsPerPixel / 8;
            try {
                camera.addCallbackBuffer(new byte[previewBufSize]);
                camera.addCallbackBuffer(new byte[previewBufSize]);
                camera.addCallbackBuffer(new byte[previewBufSize]);
                camera.setPreviewCallbackWithBuffer(this);
            } catch(OutOfMemoryError e) {
                Log.e("Yixia", "startPreview...setPreviewCallback...", e);
            }

            Log.e("Yixia", "startPreview...setPreviewCallbackWithBuffer...width:" + previewSize
                    .width + " height:" + previewSize.height);
        } else {
            camera.setPreviewCallback(this);
        }
    }

    /**
     * With no open camera this does nothing to the camera, but it always clears previewing, which
     * is what lets startPreview run again. Release errors are logged and the reference is dropped
     * anyway.
     */
    public void stopCamera() {
        if(camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            } catch(Exception e) {
                Log.e("Yixia", "stopPreview...");
            }

            camera = null;
        }
        previewing = false;
    }

    /**
     * Tears down in order: segments are closed first, then the camera, then the encoder thread and
     * any poll or conversion. Clearing wantPreview means a later surfaceCreated alone will not
     * restart preview until onResume is called again.
     */
    public void release() {
        finishAllSegments();
        stopCamera();
        if (null != encoderThread) {
            encoderThread.interrupt();
            encoderThread = null;
        }
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        surfaceHolder = null;
        wantPreview = false;
        surfaceReady = false;
    }

    /**
     * Starts preview only if onResume has already requested it.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        this.surfaceReady = true;
        if (wantPreview && !previewing)
            startPreview();
    }

    /**
     * Only the holder is refreshed; size or format changes do not reconfigure the camera.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceHolder = holder;
    }

    /**
     * Only clears the holder and the ready flag; the camera stays open until stopCamera or release
     * is called.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceHolder = null;
        this.surfaceReady = false;
    }

    /**
     * Errors from the recording side are forwarded as messages, not as camera errors.
     */
    public void onError(int what, String extra) {
        if (this.errorListener != null)
            this.errorListener.onCameraMessage(what, extra);
    }

    /**
     * With setPreviewCallbackWithBuffer, each buffer must be handed back here; otherwise the three
     * buffers run out and frames stop arriving.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        this.frameCount += 1L;
        camera.addCallbackBuffer(data);
    }

    public void onFrameData(byte[] data, int sampleSize) {
        //ignore
    }

    /**
     * Does nothing until a session has been prepared.
     */
    public void startTimer() {
        if(session != null) {
            subscribeTimer();
        }
    }

    /**
     * 转码
     */
    protected void subscribeTimer() {
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        if(stateListener != null) {
            stateListener.onProcessStart();
        }

        // Polls parseFilter every 200 ms from time zero on the io scheduler. takeUntil passes the
        // finishing value, 100 or -1, downstream before completing. Completion runs ConvertAction,
        // so convert also runs after a -1.
        subscription = rx.Observable.interval(0L, 200L, TimeUnit.MILLISECONDS, rx.schedulers.Schedulers.io())
                .map(FilterFunc.getInstance())
                .takeUntil(SuccessCheckFunc.getInstance())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ProgressAction.create(this), ErrorAction.create(this), ConvertAction.create
                        (this));
    }

    // Polls the current progress from the native side
    protected static Integer parseFilter(Long tick) {
        // The tick value is ignored; each call simply asks the native side again.
        return UtilityAdapter.FilterParserAction("",5);
    }

    /**
     * Either value ends the poll, and any other value keeps it running.
     */
    protected static Boolean isFinished(Integer progress) {
        return progress == 100 || progress == -1;
    }

    /**
     * -1 is reported as onFail rather than as progress; every other value, including 100, goes to
     * onProgress.
     */
    protected final void onProgress(Integer progress) {
        if(stateListener != null) {
            if(progress == -1)  {
                stateListener.onFail();
            } else {
                stateListener.onProgress(progress);
            }

        }
    }

    /**
     * A stream error reports onFail, and the stream then ends without reaching convert.
     */
    protected void onFailure(Throwable e) {
        if(stateListener != null) {
            stateListener.onFail();
        }

    }

    /**
     * Replaces the finished poll with a one-shot conversion. transcode runs on an io thread and
     * its result is handed to onResult on the main thread: true gives onSuccess, while false or
     * null gives onFail.
     */
    protected final void convert() {
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = rx.Observable.just(1).map(ConvertResultFunc.create(this))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultSubscriber<Boolean>
                        () {
            public void onResult(Boolean result, int code) {
                if(CameraRecorder.this.stateListener != null) {
                    if(result != null && result.booleanValue()) {
                        CameraRecorder.this.stateListener.onSuccess();
                    } else {
                        CameraRecorder.this.stateListener.onFail();
                    }
                }
            }
        });
    }

    /**
     * The argument is unused. The first step remuxes the raw file by stream copy, fixing ADTS AAC
     * for MP4 and moving the index to the front, into the temp path or straight into the output.
     * With useTranscode the temp file is re-encoded with libx264 at CRF 28, one thumbnail is taken
     * and the session directory is cleared, and all three steps must succeed. Otherwise thumbnails
     * come from extractFrames and the directory is deleted. Later steps run even when an earlier
     * one fails.
     */
    Boolean transcode(Integer integer) {
        boolean success = 0 == UtilityAdapter.FFmpegRun("", String.format("ffmpeg %s -i " +
                        "\"%s\" -vcodec copy -acodec copy -absf aac_adtstoasc -f mp4 -movflags " +
                        "faststart \"%s\"", FFmpegUtils.getLogOptions(), session.getRawPath(),
                useTranscode ? session.getTempPath() : session.getOutputPath()));
        boolean convertSuccess = false;
        boolean thumbnail;
        if(useTranscode) {
            convertSuccess = 0 == UtilityAdapter.FFmpegRun("", "ffmpeg -threads 5 -i " + session
                    .getTempPath() + " -c:v libx264 -crf 28 -preset:v ultrafast -c:a libfdk_aac " +
                    "-vbr 4 " + session.getOutputPath());
            // The size string is height then width, for example "480x480" with the defaults.
            thumbnail = FFmpegUtils.extractFrame(session.getOutputPath(), session.getBaseName() +
                    ".jpg", previewHeight + "x" + previewWidth, String.valueOf(thumbnailTime));
            FileUtils.clearDirectory(session.getDirectory());
            return Boolean.valueOf(success && thumbnail && convertSuccess);
        } else {
            thumbnail = this.extractFrames();
            FileUtils.deleteFile(session.getDirectory());
            return Boolean.valueOf(thumbnail && success);
        }
    }

    /**
     * With segmentCount 1, one thumbnail named after the base name is taken at thumbnailTime;
     * otherwise numbered frames are written.
     */
    private boolean extractFrames() {
        boolean thumbnail = false;
        if(segmentCount == 1) {
            thumbnail = FFmpegUtils.extractFrame(session.getOutputPath(), session.getBaseName() +
                    ".jpg", previewHeight + "x" + previewWidth, String.valueOf(thumbnailTime));
        } else {
            // Frames are spread evenly over the duration in seconds: 16000 ms over 8 gives 0, 2,
            // ..., 14. Only the last extraction's result is returned.
            float interval = session.getDuration() / (segmentCount * 1000f);
            for(int i = 0; i < segmentCount; ++i) {
                thumbnail = FFmpegUtils.extractFrame(session.getOutputPath(), session
                        .getBaseName() + "_" + i + ".jpg", previewHeight + "x" + previewWidth, String
                        .valueOf(i * interval));
            }
        }

        return thumbnail;
    }

    /**
     * Called after each successful startPreview.
     */
    public static interface CompleteListener {
        void onComplete();
    }

    /**
     * onCameraError receives 101 or 102 from startPreview with code 0; onCameraMessage receives
     * errors from the recording side.
     */
    public static interface ErrorListener {
        void onCameraError(int what, int code);

        void onCameraMessage(int what, String extra);
    }

    /**
     * onProcessStart comes before polling, then onProgress per value, ending in onSuccess or
     * onFail.
     */
    public static interface StateListener {
        /**
         * Receives every polled value except -1.
         */
        void onProgress(int per);

        void onProcessStart();

        void onFail();

        void onSuccess();
    }
}
