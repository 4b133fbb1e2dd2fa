/*
 * Records a video with the camera and hands the result on. A CameraRecorder drives the preview in
 * the SurfaceView and writes into a RecordSession named by the current time. The record button
 * toggles between startRecording and stopRecording, and a handler polls every 100 ms to stop once
 * the maximum duration is reached. The recorder's callbacks then show a progress dialog, size the
 * preview, or, on success, build a VideoBean. That bean is returned as the result or passed to the
 * activity named by over_activity_name, whose RESULT_OK is forwarded back. The recorder is
 * released on pause unless ignoreNextPause is set, and again on destroy.
 */
package com.calnotix.astraea.publish.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.ScreenUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.camera.CameraFileUtils;
import com.calnotix.camera.CameraRecorder;
import com.calnotix.camera.CameraRecorderImpl;
import com.calnotix.camera.model.MediaRecorderConfig;
import com.calnotix.camera.model.RecordSession;
import com.calnotix.camera.views.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频录制界面
 */
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener, CameraRecorder.StateListener,
        CameraRecorder.ErrorListener, CameraRecorder.CompleteListener {

    @BindView(R.id.bottom_layout)
    FrameLayout mBottomBar;
    @BindView(R.id.title_layout)
    FrameLayout mTopBar;
    @BindView(R.id.record_camera_switcher)
    ImageView mCameraSwitch;
    @BindView(R.id.record_controller)
    ImageView mRecordController;
    @BindView(R.id.record_preview)
    SurfaceView mSurfaceView;
    @BindView(R.id.record_progress)
    ProgressView mProgressView;


    /**
     * Limits in milliseconds, 30 s and 3 s by default. Because they are static, values read from
     * one launch's config stay for later launches that pass no config.
     */
    private static int maxDurationMs = 30000;
    private static int minDurationMs = 3000;

    private CameraRecorder recorder;
    private RecordSession session;

    /**
     * Volatile; the poll loop below reads it to decide whether to schedule the next tick.
     */
    private volatile boolean recording;

    private volatile boolean ignoreNextPause;

    /**
     * Created on the main thread with the activity, so it handles messages there. Message 0 is the
     * duration poll.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(recorder == null || isFinishing()){
                return;
            }
            switch (msg.what) {
                case 0:
                    // Example: with a 30000 ms limit the check runs every 100 ms, so recording
                    // stops at the first poll where the session reports 30000 or more.
                    if (session != null && session.getSegments() != null && session.getDuration() >= maxDurationMs) {
                        stopRecording();
                        recorder.startTimer();
                        return;
                    }
                    if (recording) {
                        sendEmptyMessageDelayed(0, 100);
                    }
                    break;
                default:
                    break;
            }
        }
    };




    /**
     * Both launch paths use request code 110, which onActivityResult here also accepts. With
     * overActivityName, the finished video goes to that activity instead of straight back to the
     * caller.
     */
    public static void start(Activity context,  String overActivityName,MediaRecorderConfig config) {
        context.startActivityForResult(new Intent(context, MediaRecorderActivity.class).putExtra("over_activity_name",overActivityName)
                .putExtra("media_recorder_config_key",config), 110);
    }

    public static void start(Activity context,MediaRecorderConfig config) {
        context.startActivityForResult(new Intent(context, MediaRecorderActivity.class)
                .putExtra("media_recorder_config_key",config), 110);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps a video directory the caller set; needed again when the process was restarted.
        CameraFileUtils.initialize(getApplicationContext());
        readConfig();
        initViews();
    }

    private void readConfig(){
        MediaRecorderConfig config = getIntent().getParcelableExtra("media_recorder_config_key");
        // With no config, the current static limits and recorder settings stay as they were.
        if(config == null){
            return;
        }
        maxDurationMs = config.getMaxDuration();
        minDurationMs = config.getMinDuration();
        // These are static fields on CameraRecorder, so they must be set before startCamera
        // creates the recorder in onResume.
        CameraRecorder.targetFrameRate = config.getTargetFrameRate();
        CameraRecorder.defaultFrameRate = config.getDefaultFrameRate();
        CameraRecorder.previewWidth = config.getPreviewWidth();
        CameraRecorder.previewHeight = config.getPreviewHeight();
        CameraRecorder.bitRate = config.getBitRate();
        CameraRecorder.thumbnailTime = config.getThumbnailTime();
        CameraRecorder.segmentCount = config.getSegmentCount();
        CameraRecorder.useTranscode = config.getUseTranscode();
    }

    private void initViews() {
        setContentView(R.layout.activity_media_recorder);
        ButterKnife.bind(this);
        // Without a second camera the switch button is removed from the layout altogether.
        if (!CameraRecorder.hasDualCamera()) {
            mCameraSwitch.setVisibility(View.GONE);
        }
        mProgressView.setMaxTime(maxDurationMs);
        mProgressView.setProgressColor(getResources().getColor(R.color.yellow_progress));
    }

    /**
     * Makes the top bar, the square preview area and the bottom bar fill the screen, then scales
     * the SurfaceView to the camera preview's proportions. Example: on 1080x1920 the ratio equals
     * 0.5625, so a 72 px status bar leaves 1848. With a 150 px top bar, the bottom bar gets
     * 1848-1080-150 = 618. A 1280x720 preview gives 1080*1280/720 = 1920, which is more than 1848,
     * so the view becomes 1848 high and (int)(1848*720/1280) = 1039 wide.
     */
    private void adjustPreviewSize() {
        Camera.Size size = recorder.parameters.getPreviewSize();
        final int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        final float screenRadio = screenWidth*1.0f/screenHeight;
        float radio = 0.5625f;
        if (screenRadio == radio) {
            final int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            screenHeight -= statusBarHeight;
        }
        ViewGroup.LayoutParams layoutParams2 = mBottomBar.getLayoutParams();
        layoutParams2.height = screenHeight - screenWidth - mTopBar.getLayoutParams().height;
        mBottomBar.setLayoutParams(layoutParams2);
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        int screenHeight2 = (int) (screenWidth*size.width*1.0f/size.height);
        if (screenHeight2 > screenHeight) {
            int screenWidth2 = (int) (screenHeight*size.height*1.0f/size.width);
            layoutParams.height = screenHeight;
            layoutParams.width = screenWidth2;
        } else {
            // When the scaled height fits, only the height changes and the layout's width is kept.
            layoutParams.height = screenHeight2;
        }
        mSurfaceView.setLayoutParams(layoutParams);
    }

    private void startCamera() {
        // Any old recorder is released first so the camera is not held twice.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new CameraRecorderImpl();//创建拍摄操作类
        recorder.setErrorListener(this);//设置异常监听器
        recorder.setStateListener(this);//设置相机状态监听器
        recorder.setRecordCallback(this);//设置完成监听器
        // A session must exist before recording; prepareOutputFile makes a new one for each
        // recording as well.
        prepareOutputFile();//准备session信息
        recorder.bindSurface(mSurfaceView.getHolder());//设置SurfaceHolder，即设置摄像画面的输出的位置
        recorder.onResume();
    }

    private void prepareOutputFile() {
        File file = new File(CameraFileUtils.getRecordDir());
        if (!FileUtils.exists(file.getPath())) {
            file.mkdirs();
        }
        String date = String.valueOf(System.currentTimeMillis());
        // The current time in milliseconds is both the session's name and the end of its output
        // path inside the record directory.
        session = recorder.prepareSession(date, CameraFileUtils.getRecordDir() + date);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter parser is freed and set up again on each resume, and it is freed on each
        // pause.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();
        if (recorder == null) {
            startCamera();
        } else {
            recorder.onResume();
            mProgressView.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRecording();
        UtilityAdapter.freeFilterParser();
        // Unless ignoreNextPause was set, the camera is released on every pause; the flag covers a
        // single pause only.
        if (!ignoreNextPause) {
            if (recorder != null) {
                recorder.release();
            }
        }
        ignoreNextPause = false;
    }

    @OnClick(R.id.record_controller)
    public void onRecordBtnClicked(){
        if (recorder != null) {
            if (recording) {
                stopRecording();
                // A manual stop follows the same two steps as reaching the limit in the poll
                // handler.
                recorder.startTimer();
            } else {
                startRecording();
            }
        }
    }

    private void startRecording() {
        // Any earlier session is deleted first, so each recording starts in a fresh session rather
        // than adding to the last one.
        session.delete();
        prepareOutputFile();
        if (recorder != null) {
            // When startRecord returns null, nothing in the UI changes and recording stays false.
            if (recorder.startRecord() == null) {
                return;
            }
        } else {
            startCamera();
        }
        mProgressView.start();
        recording = true;

        mRecordController.setImageResource(R.drawable.video_record_stop);
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
            // Any pending poll is removed before starting a new one, so only one 100 ms loop runs.
            timerHandler.sendEmptyMessage(0);
        }
        mCameraSwitch.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A session longer than 1 ms asks before leaving, and the dialog can't be dismissed. The
        // negative button discards the recording and the positive one keeps the user here. A
        // shorter or empty session is deleted without asking.
        if(null != session && session.getDuration() > 1){
            new AlertDialog.Builder(this)
               .setTitle(R.string.hint)
               .setMessage(R.string.record_camera_exit_dialog_message)
               .setNegativeButton(R.string.record_camera_cancel_dialog_yes, this::onDiscardConfirmed)
               .setPositiveButton(R.string.record_camera_cancel_dialog_no, null)
               .setCancelable(false).show();
        }else {
            if(null != session){
                session.delete();
            }
            finish();
        }
    }

    void onDiscardConfirmed(DialogInterface origin, int which) {
        session.delete();
        finish();
    }

    private void stopRecording() {
        // recording is cleared first so the poll loop stops scheduling itself.
        recording = false;
        mProgressView.stop();
        mRecordController.setImageResource(R.drawable.video_record_start);
        if (recorder != null) {
            recorder.finishSegment();
        }
        mCameraSwitch.setVisibility(View.VISIBLE);
        updateSwitchVisibility();
    }

    @Override
    @OnClick({R.id.record_camera_switcher, R.id.title_back})
    public void onClick(View view) {
        // Any tap on the back or switch button clears the current segment's selected flag before
        // the tap is handled.
        int id = view.getId();
        if(null != session){
            RecordSession.RecordSegment currentSegment = session.getCurrentSegment();
            if(currentSegment != null && currentSegment.selected){
                currentSegment.selected = false;
            }
        }

        if (id == R.id.title_back) {
            onBackPressed();
        } else if (id == R.id.record_camera_switcher) {
            if (recorder != null) {
                recorder.toggleCamera();
            }
        }
    }


    /**
     * Returns the session's duration, or 0 when finishing or without a session, and shows the
     * switch when no time is recorded.
     */
    private int updateSwitchVisibility() {
        int segmentTime = 0;
        if (!isFinishing() && session != null) {
            segmentTime = session.getDuration();
            if (segmentTime == 0) {
                mCameraSwitch.setVisibility(View.VISIBLE);
            }
        }
        return segmentTime;
    }

    @Override
    public void onProcessStart() {
        showProgress("", getString(R.string.record_camera_progress_message));
    }

    @Override
    public void onProgress(int percent) {

    }

    /**
     * Runs once the recorder finishes the output. The file is broadcast to the media scanner so it
     * appears in the gallery, and the dialog is closed before the result is built.
     */
    @Override
    public void onSuccess() {
        // Add video to gallery
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(session.getOutputPath());
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);

        dismissProgress();
        try {
            String overActivityName = getIntent().getStringExtra("over_activity_name");
            Intent intent;
            if(TextUtils.isEmpty(overActivityName)){
                intent = new Intent();
            }else{
                // A name that Class.forName can't resolve leads to the IllegalArgumentException
                // below.
                intent = new Intent(this,Class.forName(overActivityName));
            }
            List<String> list = new ArrayList<>();
            // The cover: the one frame of a re-encode, else the first of the segment thumbnails.
            list.add(session.getBaseName() + (CameraRecorder.useTranscode ? ".jpg" : "_0.jpg"));
            VideoBean videoBean = new VideoBean(0, Integer.MAX_VALUE, System.currentTimeMillis(), session.getOutputPath(), session.getDuration(), new File(session.getOutputPath()).length(), list);
            // The resolution string puts previewHeight before previewWidth.
            videoBean.resolution = CameraRecorder.previewHeight + "x" + CameraRecorder.previewWidth;
            videoBean.cover = list.get(0);
            intent.putExtra("video", videoBean);
            if(TextUtils.isEmpty(overActivityName)){
                setResult(RESULT_OK,intent);
                finish();
            }else{
                // Request 107 waits for the follow-up screen, and onActivityResult passes its
                // RESULT_OK data back to this activity's caller.
                startActivityForResult(intent, 107);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("需要传入录制完成后跳转的Activity的全类名");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results other than RESULT_OK, leave this activity open.
        if(resultCode == RESULT_OK && (requestCode == 107 || requestCode == 110)){
            setResult(RESULT_OK,data);
            finish();
        }
    }

    @Override
    public void onFail() {
        dismissProgress();
        Toast.makeText(this, R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onCameraError(int errorCode, int arg1) {

    }

    @Override
    public void onCameraMessage(int messageType, String message) {

    }

    @Override
    public void onComplete() {
        // Runs when the recorder reports completion, and reads recorder.parameters to size the
        // preview.
        adjustPreviewSize();
    }

    protected ProgressDialog progressDialog;

    public ProgressDialog showProgress(String title, String msg) {
        return showProgressWithStyle(title, msg, -1);
    }

    /**
     * The dialog is created once and then reused, so later calls only change its title and
     * message. A style above 0 uses the themed constructor; the -1 from showProgress takes the
     * plain one.
     */
    public ProgressDialog showProgressWithStyle(String title, String msg, int style) {
        if (progressDialog == null) {
            if (style > 0) {
                progressDialog = new ProgressDialog(this, style);
            } else {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setProgressStyle(0);
            progressDialog.requestWindowFeature(1);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        // An empty title leaves any earlier title in place.
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
        // The reference is cleared, so the next showProgress after returning builds a new dialog
        // for this activity.
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.release();
        }
    }
}
