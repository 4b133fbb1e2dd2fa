/*
 * Lets the user pick a video from the device's media store, or record a new one, then prepares it
 * for the next screen. onCreate builds a four-column grid whose header image starts the recorder,
 * and loadVideos queries the media store in the background, keeping existing files newest first.
 * Taps are checked against duration and size limits, which are larger when is_verify is set. In
 * publish mode a valid tap goes straight to loadVideoInfo; otherwise it toggles a single selection
 * that the toolbar button confirms. loadVideoInfo builds thumbnails and a cover, converts non-mp4
 * files with FFmpeg, then either opens PublishVideoActivity or returns the video as this screen's
 * result.
 */
package com.calnotix.astraea.publish.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.StorageUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.publish.adapter.VideoAdapter;
import com.calnotix.camera.CameraFileUtils;
import com.calnotix.camera.CameraRecorder;
import com.calnotix.camera.FFmpegUtils;
import com.calnotix.camera.model.MediaRecorderConfig;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGalleryActivity extends BaseTitleActivity {

    @BindView(R.id.rv)
    RecyclerView mRv;

    /**
     * Cell size in pixels handed to the adapter; the spacing below is used for both the horizontal
     * and vertical gaps.
     */
    @BindDimen(R.dimen.x262)
    int mItemSize;
    @BindDimen(R.dimen.x8)
    int mItemSpacing;

    private ProgressDialog progressDialog;
    private VideoAdapter adapter;
    private VideoBean selectedVideo;
    /**
     * Data position of the checked item, or -1 when nothing is checked; the click handler and
     * toggleSelection keep it in step with selectedVideo, and both are only touched in select
     * mode.
     */
    private int selectedPosition = -1;

    /**
     * Kept so that a repeated loadVideos call unsubscribes the earlier query before starting a new
     * one.
     */
    private Subscription loadSubscription;
    private GridLayoutManager layoutManager;

    /**
     * Columns read for each video; loadVideos looks every column up by name, so their order here
     * does not matter.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
    };
    /**
     * Read from the starting intent in onCreate: isPublish picks tap-to-publish versus
     * select-and-confirm, and isVerify raises the duration, size and recording limits.
     */
    private boolean isPublish;
    private boolean isVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);
        ButterKnife.bind(this);
        setToolbarTitle("请选择视频");
        // Missing extras mean publish mode without verification.
        isPublish = getIntent().getBooleanExtra("is_publish", true);
        isVerify = getIntent().getBooleanExtra("is_verify", false);
        // Publish mode needs no confirm button because a valid tap already moves on; select mode
        // shows it as the way to confirm the checked video.
        if (isPublish) {
            setMoreVisible(false);
        } else {
            setMoreVisible(true);
            setMoreText("确认");
        }
        // The header image acts as the camera cell: clicking it records a new video instead of
        // picking one from the list.
        ImageView header = new ImageView(this);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        header.setImageResource(R.drawable.gallery_camera);
        header.setScaleType(ImageView.ScaleType.FIT_XY);
        header.setOnClickListener(GalleryClickListener.create(this));
        // The adapter starts empty and is filled by showVideos once the background query finishes.
        adapter = new VideoAdapter(R.layout.item_gallery, new ArrayList(), mItemSize, isPublish);
        adapter.addHeaderView(header);
        adapter.setHeaderAndEmpty(true);
        adapter.setSpanSizeLookup(GallerySpanSizeLookup.getInstance());
        adapter.setSpanSizeLookupEffectFooterHeader(true);
        layoutManager = new GridLayoutManager(this, 4);
        mRv.setLayoutManager(layoutManager);
        // With no item animator, notifyItemChanged from toggleSelection just redraws the cell
        // without a change animation.
        mRv.setItemAnimator(null);
        mRv.addItemDecoration(new GridSpacingItemDecoration(mItemSpacing, mItemSpacing, false, false, false));
        mRv.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                VideoBean videoBean = ((VideoBean) VideoGalleryActivity.this.adapter.getItem(position));
                switch (view.getId()) {
                    case R.id.gallery_sdv_photo:
                        // The limit sits one second above the allowed length, compared in
                        // milliseconds: a 30999 ms clip passes, while 31000 ms is rejected with a
                        // toast naming 30 seconds; with isVerify the cutoff is 61000 ms and the
                        // toast names 60.
                        int durationLimit = isVerify ? 61 : 31;
                        if (videoBean.duration >= durationLimit * 1000) {
                            showToast(getString(R.string.video_duration, durationLimit - 1), Toast.LENGTH_SHORT);
                            return;
                        }
                        // Size cap in bytes: 10 MB is 10,485,760 and 30 MB is 31,457,280, both
                        // well inside int range; a file exactly at the cap is accepted.
                        int sizeMb = isVerify ? 30 : 10;
                        if (videoBean.size > sizeMb * 1024 * 1024) {
                            showToast(getString(R.string.video_size, sizeMb), Toast.LENGTH_SHORT);
                            return;
                        }
                        if (isPublish) {
                            loadVideoInfo(videoBean);
                        } else if (selectedPosition == position) {
                            toggleSelection(videoBean);
                            selectedPosition = -1;
                        } else {
                            // A tap on another item first unchecks the old one while
                            // selectedPosition still names it, then moves the position and checks
                            // the new one, so at most one item stays checked.
                            if (selectedPosition != -1)
                                toggleSelection((VideoBean) VideoGalleryActivity.this.adapter.getItem(selectedPosition));
                            selectedPosition = position;
                            toggleSelection(videoBean);
                        }
                        break;
                }
            }
        });
        mRv.setAdapter(adapter);
        // The storage directory is set right after loading starts, still inside onCreate, and is
        // only read later when a tap reaches buildThumbnails.
        loadVideos();
        prepareStorage(getApplicationContext());
    }

    /**
     * Returns one column for every position, whatever the manager, so each grid cell has the same
     * width.
     */
    static int getSpanSize(GridLayoutManager manager, int position) {
        return 1;
    }

    /**
     * Flips the item's checked flag and mirrors it in selectedVideo, then redraws the row named by
     * selectedPosition shifted past the header views, not necessarily the toggled item, so callers
     * order their position updates around this call. A null item is ignored.
     */
    private void toggleSelection(VideoBean videoBean) {
        if (videoBean != null) {
            videoBean.toggle();
            if (videoBean.isChecked)
                selectedVideo = videoBean;
            else
                selectedVideo = null;
            adapter.notifyItemChanged(selectedPosition + adapter.getHeaderLayoutCount());
        }
    }

    /**
     * Shows a non-cancelable progress dialog, runs buildThumbnails on the video through a one-item
     * stream, then on the result either starts PublishVideoActivity with request code 107 or, in
     * select mode, returns the video as this screen's result.
     */
    private void loadVideoInfo(final VideoBean video) {
        showProgress(true, "正在获取视频信息...");
        // The emitted 1 merely starts the mapping through ThumbnailFunc; the prepared VideoBean is
        // what reaches onResult.
        Observable.just(1)
                .map(ThumbnailFunc.create(this, video))
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<VideoBean>() {

                    @Override
                    public void onResult(VideoBean result, int hashCode) {
                        showProgress(false, "");
                        if (result == null) {
                            showToast("获取视频信息失败", Toast.LENGTH_SHORT);
                        }
                        if (result != null) {
                            Intent intent = new Intent(VideoGalleryActivity.this, PublishVideoActivity.class);
                            // buildThumbnails returns the very object it was given, so the video
                            // put here already carries the thumbnails, the cover and any converted
                            // path.
                            intent.putExtra("video", video);
                            if (isPublish) {
                                // onActivityResult forwards a successful result for request 107
                                // and finishes this screen as well.
                                startActivityForResult(intent, 107);
                            } else {
                                setResult(RESULT_OK, intent);
                                // The slide-out animation is set right after finish so it applies
                                // to this activity's exit.
                                finish();
                                VideoGalleryActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
                            }
                        }
                    }
                });
    }

    /**
     * Fills the video's thumbnails and cover. Recordings whose path contains the recorder
     * directory reuse their per-segment frames; any other video gets one frame extracted by FFmpeg
     * and, if it is not already mp4, a conversion.
     */
    VideoBean buildThumbnails(VideoBean video, Integer duration) {
        List<String> paths = new ArrayList();
        // Example: /x/kankan/v.mp4 looks for /x/kankan/v_0.jpg, then v_1.jpg and so on up to
        // segmentCount - 1, stopping at the first missing file.
        if (video.path.contains("/kankan/")) {
            for (int i = 0; i < CameraRecorder.segmentCount; i++) {
                String path = video.path;
                StringBuilder builder = new StringBuilder(256);
                builder.append(path.substring(0, path.lastIndexOf("/") + 1));
                builder.append(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
                builder.append('_').append(i);
                builder.append(".jpg");
                File file = new File(builder.toString());
                if (!file.exists()) break;
                paths.add(builder.toString());
            }
            // Returns early only when at least one segment frame exists, skipping extraction and
            // conversion; with none it falls through like any other video.
            if (paths.size() != 0) {
                video.thumbnails = paths;
                video.cover = paths.get(0);
                return video;
            }
        }
        // 获取封面
        String cover = CameraFileUtils.getVideoDir() + video.videoId + "_" + 1 + ".jpg";
        FFmpegUtils.extractFrame(video.path, cover,
                video.resolution, String.valueOf(1));
        paths.add(cover);
        // The orientation step works on the same cover file already stored in paths, so that
        // recorded path stays valid.
        FFmpegUtils.fixOrientation(video.path, cover);
        video.thumbnails = paths;
        video.cover = paths.get(0);
        // Conversion runs last, so the cover comes from the original file and only video.path may
        // change here.
        convertToMp4(video);
        return video;
    }

    /**
     * Returns true only when an FFmpeg run succeeded and video.path now points at the new mp4.
     */
    private boolean convertToMp4(VideoBean videoBean) {
        boolean res = false;
        String ext = videoBean.path.substring(videoBean.path.lastIndexOf(".") + 1).toLowerCase();
        // Files ending in mp4 in any letter case are left alone, as are paths holding a double
        // quote, since the command wraps each path in quotes.
        if (!TextUtils.equals(ext, "mp4") && videoBean.path.indexOf('"') < 0) {
            String inPath = videoBean.path;
            // Drops the file name's extension: "/d/a.3gp" becomes "/d/aconvert.mp4".
            int dot = inPath.lastIndexOf('.');
            String target = (dot > inPath.lastIndexOf('/') ? inPath.substring(0, dot) : inPath) + "convert.mp4";
            // Re-encodes with 4 threads, CRF 28 and the ultrafast preset, trading file size for
            // encoding speed.
            String cmd = "ffmpeg -threads 4 -i \"" + inPath + "\" -crf 28 -preset ultrafast \"" + target + "\"";
            // A failed run keeps the source path.
            if (UtilityAdapter.FFmpegRun("", cmd) == 0) {
                videoBean.path = target;
                // The media scanner broadcast registers the new file so the media store can list
                // it later.
                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                localIntent.setData(Uri.fromFile(new File(videoBean.path)));
                sendBroadcast(localIntent);
                res = true;
            }
        }
        return res;
    }

    /**
     * Records square 480x480 video at 20 fps with audio; the 60 s or 30 s maximum matches the tap
     * duration limits. In publish mode the recorder also receives PublishVideoActivity's class
     * name.
     */
    private void startRecorder() {
        MediaRecorderConfig config = new MediaRecorderConfig.MediaRecorderConfigBuilder()
                .enableAudio(true)
                .setWidth(480)
                .setHeight(480)
                .setMaxDurationMs(isVerify ? 60 * 1000 : 30 * 1000)
                .setFrameRate(20)
                .setVideoQuality(8)
                .setAudioQuality(8)
                .build();
        if (isPublish)
            MediaRecorderActivity.start(this, PublishVideoActivity.class.getName(), config);
        else
            MediaRecorderActivity.start(this, config);
    }

    void onCameraClick(View view) {
        startRecorder();
    }

    /**
     * Chooses the directory CameraFileUtils uses for recordings and covers, then initializes it;
     * buildThumbnails relies on that directory being set.
     */
    @SuppressLint("SdCardPath")
    private void prepareStorage(Context context) {
        File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // With external storage present but no DCIM folder, the path is rewritten, so /sdcard/DCIM
        // becomes /sdcard-ext/DCIM before /kankan/ is appended; a path without /sdcard/ stays
        // unchanged.
        if (StorageUtils.hasSdcard()) {
            if (sdcard.exists())
                CameraFileUtils.setVideoDir(sdcard + "/kankan/");
            else
                CameraFileUtils.setVideoDir(sdcard.getPath().replace("/sdcard/", "/sdcard-ext/") + "/kankan/");
        } else {
            CameraFileUtils.setVideoDir(sdcard + "/kankan/");
        }
        CameraFileUtils.initialize(context);
    }

    /**
     * Cancels any earlier query, then reads the media store on an io thread and delivers the list
     * on the main thread to showVideos, or any error to showLoadError.
     */
    private void loadVideos() {
        showProgress(true, "正在获取视频");
        RxUtil.unsubscribe(loadSubscription);
        loadSubscription = Observable.create(new Observable.OnSubscribe<ArrayList<VideoBean>>() {
            @Override
            public void call(Subscriber<? super ArrayList<VideoBean>> subscriber) {
                Cursor cursor = null;
                try {
                    ArrayList<VideoBean> videos = new ArrayList();
                    cursor = getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                            null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                            int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                            // Rows with no path, or whose file no longer exists on disk, are
                            // skipped so the grid only lists files that are present.
                            if (path == null || path.length() == 0 || !new File(path).exists()) {
                                continue;
                            }
                            VideoBean video = new VideoBean(bucketId, id, dateTaken, path, duration, size, null);
                            // Resolution is expected as "WxH". "1280x720" is marked needCrop;
                            // "480x480" is not, and an unknown one is.
                            String[] wh = resolution == null ? new String[0] : resolution.split("x");
                            if (wh.length != 2 || !TextUtils.equals(wh[0], wh[1])) {
                                video.needCrop = true;
                            }
                            video.resolution = resolution;
                            videos.add(video);
                        }
                        // The whole list is emitted once, and only while the subscriber is still
                        // subscribed.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        } else {
                            subscriber.onNext(videos);
                            subscriber.onCompleted();
                        }
                    } else if (!subscriber.isUnsubscribed()) {
                        // A null cursor is reported as an error so that showLoadError still closes
                        // the progress dialog.
                        subscriber.onError(new IllegalStateException("video query returned no cursor"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(e);
                            }
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(GalleryDataAction.create(this), GalleryErrorAction.create(this));
    }

    /**
     * Hides the progress dialog and replaces the whole grid data with the loaded list.
     */
    void showVideos(ArrayList<VideoBean> videos) {
        showProgress(false, "");
        adapter.setNewData(videos);
    }

    void showLoadError(Throwable e) {
        showProgress(false, "");
        showToast("加载相册失败", Toast.LENGTH_LONG);
    }


    /**
     * Confirms the checked video in select mode; it does nothing while no item is checked.
     */
    @OnClick(R.id.toolbar_tv_more)
    public void onClickSend() {
        if (selectedVideo != null) {
            loadVideoInfo(selectedVideo);
        }
    }

    /**
     * Both request codes pass the returned data straight through as this screen's result and close
     * it; any other code, and any cancelled result, keeps the gallery open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 107) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void showToast(String content, int type) {
        ToastUtils.show(this, content, type);
    }

    /**
     * Each show creates a new dialog the user cannot cancel; hiding dismisses and drops it, and a
     * hide with no dialog does nothing.
     */
    public void showProgress(boolean visible, String message) {
        if (visible) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setOwnerActivity(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
