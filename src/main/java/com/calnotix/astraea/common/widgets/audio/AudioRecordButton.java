/*
 * Turns a text view into a hold-to-record control: pressing starts an MP3 recording behind a
 * dialog, dragging up more than 100 pixels arms cancellation, and releasing keeps or deletes the
 * file. While recording, an Rx interval polls the recorder volume every 300 ms, passes it to the
 * VolumeListener and ends the take automatically after 30 seconds. A kept take goes to the
 * FinishedListener, and the button then ignores touches until discardRecording, while
 * togglePlayback plays the saved file. The small listener and function classes in this package
 * forward their callbacks into the package-private methods here.
 */
package com.calnotix.astraea.common.widgets.audio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.StoragePaths;
import com.calnotix.astraea.common.oss.RxUtil;

import rx.Subscription;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AudioRecordButton extends TextView {

    /**
     * Gates touch handling, since 0x1002 makes onTouchEvent return false; only finishRecording and
     * discardRecording assign it, while setState changes only the text.
     */
    private int state = 0x1001;
    private Dialog recordDialog;
    // 录音时间戳
    private long recordStartTime;

    /**
     * Path of the current take under StoragePaths.APP_DIR; null after a cancel or a too-short
     * take, which onTouchEvent reads as nothing recorded.
     */
    private String audioFilePath;
    private MediaPlayer mediaPlayer;
    private Subscription subscription;
    /**
     * True while the finger is above the cancel threshold, so ACTION_MOVE changes the dialog text
     * only when the finger crosses the line.
     */
    private boolean isCancelled;
    private boolean isPlaying;
    private float startY;
    private DialogInterface.OnDismissListener dismissListener;
    private FinishedListener finishedListener;
    private VolumeListener volumeListener;
    private PlayListener playListener;
    private TextView dialogTextView;
    private com.czt.mp3recorder.MP3Recorder mp3Recorder;

    public AudioRecordButton(Context context) {
        super(context);
        initView();
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        dismissListener = DismissListener.create(this);
        mp3Recorder = new com.czt.mp3recorder.MP3Recorder();
        setState(0x1001);
    }

    /**
     * 录音弹窗关闭时停止动画和录音
     */
    @SuppressWarnings("unused")
    void stopDialogAnimation(DialogInterface dialog) {
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) recordDialog.findViewById(R.id.record_dialog_img)).getBackground();
        if (animation.isRunning()) {
            animation.stop();
        }
        stopRecorder();
    }

    /**
     * Returning true for the other states claims the gesture so MOVE and UP arrive here. Example:
     * down at y=400 and up at y=250 gives -150, below -100, so the take is cancelled; up at y=350
     * gives -50 and the take is kept.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*当标签为可以播放状态的时候，则不触发*/
        if (state == 0x1002) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startRecording();
                startY = event.getY();

                // 修改背景
                this.setBackgroundResource(R.drawable.bg_audio_recording_btn_selected);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                /*当录音小于一定距离的时候，取消它*/
                if (TextUtils.isEmpty(audioFilePath)) {
                    setState(0x1001);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getY() - startY < -100) {
                    cancelRecording();
                } else {
                    finishRecording();
                }

                // 修改背景
                this.setBackgroundResource(R.drawable.bg_audio_recording_btn);

                break;
            case MotionEvent.ACTION_MOVE:
                // Both branches test the same -100 threshold from opposite sides, so text and
                // state flip only at a crossing.
                if (event.getY() - startY < -100 && !isCancelled) {
                    // 取消状态
                    dialogTextView.setText(R.string.release_to_cancel);
                    setState(0x1004);
                    isCancelled = true;
                } else if (event.getY() - startY >= -100 && isCancelled) {
                    // 继续录音
                    dialogTextView.setText(R.string.swipe_to_cancel);
                    setState(0x1003);
                    isCancelled = false;
                }

                break;
            default:
                break;
        }

        return true;
    }


    /**
     * 开始录音
     */
    private void startRecording() {
        String recordFileName = System.currentTimeMillis() + ".mp3";

        audioFilePath = StoragePaths.APP_DIR + "/" + recordFileName;

        File file = new File(StoragePaths.APP_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        recordStartTime = System.currentTimeMillis();

        // The dialog is built once and reused; its dismiss listener stops the image animation and
        // the recorder on each dismissal.
        if (recordDialog == null) {
            recordDialog = new Dialog(getContext(), R.style.Theme_AudioDialog);
            recordDialog.setContentView(R.layout.dialog_audio_record);
            dialogTextView = recordDialog.findViewById(R.id.record_dialog_txt);
            recordDialog.setOnDismissListener(dismissListener);
        }

        ImageView imageView = recordDialog.findViewById(R.id.record_dialog_img);
        AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();

        dialogTextView.setText(R.string.swipe_to_cancel);

        recordDialog.show();
        animation.start();
        startRecorder();
    }

    /*完成录音操作*/
    private void finishRecording() {
        stopRecorder();
        recordDialog.dismiss();

        long endTime = System.currentTimeMillis();

        long intervalTime = endTime - recordStartTime;
        // Example: a 500 ms press is under the 700 ms minimum, so a toast shows, the file is
        // deleted and the path cleared, and no listener is told.
        if (intervalTime < 700) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            setState(0x1001);

            if (!TextUtils.isEmpty(audioFilePath)) {
                File deleteFile = new File(audioFilePath);
                deleteFile.delete();
                audioFilePath = null;
                return;
            }
        }
        // Locks the button against recording touches until discardRecording; the listener gets the
        // path and the elapsed milliseconds.
        state = 0x1002;
        setState(0x1002);
        if (null != finishedListener) {
            finishedListener.onRecordFinished(audioFilePath, intervalTime);
        }
    }

    /*取消录音操作*/
    private void cancelRecording() {
        // Also reached when the recorder fails to start; clearing the path makes the following
        // ACTION_UP only reset the text.
        stopRecorder();
        recordDialog.dismiss();
        setState(0x1001);
        File deleateFile = new File(audioFilePath);
        deleateFile.delete();
        audioFilePath = null;
    }

    private void startRecorder() {
        if (mp3Recorder != null && mp3Recorder.isRecording()) {
            mp3Recorder.stop();
        }

        mp3Recorder.setRecordFile(new File(audioFilePath));

        try {
            mp3Recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            cancelRecording();
            return;
        }

        RxUtil.unsubscribe(subscription);

        // Ticks at 0, 300, 600 ms and so on; ticks while the recorder is idle are filtered out,
        // the rest become a volume or the -10086 value, VolumeAction handles each, and
        // ErrorLogAction prints any error.
        subscription = rx.Observable.interval(0L, 300L, TimeUnit.MILLISECONDS)
                .filter(RecordingCheckFunc.create(this))
                .map(VolumeFunc.create(this))
                .compose(RxUtil.ioMainTransformer())
                .subscribe(VolumeAction.create(this), ErrorLogAction.getInstance());

        setState(0x1003);
    }

    @SuppressWarnings("unused")
    final Boolean checkRecording(Long aLong) {
        return mp3Recorder.isRecording();
    }

    /**
     * Example: 29,900 ms after the press the recorder volume is returned; from 30,000 ms on -10086
     * is returned, which onVolumeUpdate turns into finishRecording.
     */
    @SuppressWarnings("unused")
    Integer pollVolume(Long aLong) {
        long current = System.currentTimeMillis();

        // 录音超过30秒时返回-10086，用于自动结束录音
        if (current - recordStartTime >= 30 * 1000) {
            return -10086;
        }

        return mp3Recorder.getVolume();
    }

    @SuppressWarnings("unused")
    void onVolumeUpdate(Integer volume) {
        if (volume == -10086) {
            finishRecording();
        } else if (volumeListener != null) {
            volumeListener.onVolumeChanged(recordDialog, volume);
        }
    }

    private void stopRecorder() {
        mp3Recorder.stop();
        RxUtil.unsubscribe(subscription);
    }

    /**
     * 播放
     */
    private void startPlayback() {
        // A new MediaPlayer is made for each playback; on any load failure it is released, the
        // field cleared and a toast shown, and isPlaying stays false.
        if (!TextUtils.isEmpty(audioFilePath)) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(audioFilePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                if (null != playListener) {
                    playListener.onPlaybackStarted();
                }
                isPlaying = true;
                mediaPlayer.setOnCompletionListener(PlaybackCompletionListener.create(this));
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reached through PlaybackCompletionListener; releases the finished player and restores the
     * click-to-play text.
     */
    @SuppressWarnings("unused")
    void onPlaybackCompleted(MediaPlayer mp) {
        if (null != playListener) {
            playListener.onPlaybackStopped();
        }

        mp.release();
        mediaPlayer = null;
        isPlaying = false;

        setState(0x1002);
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Has no effect when no player exists, such as after completion or before any playback.
        if (null != mediaPlayer) {
            isPlaying = false;
            if (null != playListener) {
                playListener.onPlaybackStopped();
            }

            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                isPlaying = false;
            }
        }
    }

    public void togglePlayback() {
        if (!isPlaying) {
            startPlayback();
        } else {
            stopPlayback();
        }
    }

    /**
     * Sets the button text for the four known codes; other values leave the text as it is, and the
     * state field is not touched.
     */
    public void setState(int nextState) {
        switch (nextState) {
            case 0x1001:
                setText(R.string.press_to_speak);
                break;
            case 0x1002:
                setText(R.string.click_to_play);
                break;
            case 0x1003:
                setText(R.string.swipe_to_cancel);
                break;
            case 0x1004:
                setText(R.string.release_to_cancel);
                break;
            default:
                break;
        }
    }

    /**
     * Unlocks the button for a new recording by setting state back to 0x1001; audioFilePath must
     * be set, since new File(null) throws NullPointerException.
     */
    public void discardRecording() {
        File file = new File(audioFilePath);
        file.delete();
        state = 0x1001;
        setState(0x1001);
    }

    public void setFinishedListener(FinishedListener finishListener) {
        this.finishedListener = finishListener;
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public interface FinishedListener {

        void onRecordFinished(String audioPath, long recordTimeMs);

    }

    public interface VolumeListener {
        /**
         * Called about every 300 ms while recording, with the record dialog and the recorder's
         * volume.
         */
        void onVolumeChanged(Dialog recordDialog, int volume);
    }

    public interface PlayListener {
        void onPlaybackStarted();

        void onPlaybackStopped();
    }

}
