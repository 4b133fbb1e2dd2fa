/*
 * Publishes a video moment in three steps: upload the video file, then upload its cover image,
 * then post a MomentInfo with status 1 through the main API. The uploadingVideo flag and the
 * coverKey field record which steps have already succeeded, so calling onVideoPath again after a
 * failure resumes at the failed step. onVideoSelected builds thumbnails and a cover through
 * VideoThumbnailMapper and generateThumbnails. onReload detaches the view and cancels pending
 * work.
 */
package com.calnotix.astraea.publish.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.publish.contract.VideoContract;
import com.calnotix.camera.CameraRecorder;
import com.calnotix.camera.CameraFileUtils;
import com.calnotix.camera.FFmpegUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * 视频动态发表
 */

public class VideoPublishPresenter implements VideoContract.Presenter {

    private Context context;
    private OssUploader uploader;
    private Subscription[] uploadTasks;

    private VideoBean video;
    private VideoContract.View2 view;

    /**
     * Stays true until the video file uploads successfully; while it is true, onVideoPath starts
     * with the video upload.
     */
    private boolean uploadingVideo;
    /**
     * The uploaded cover's key, until another cover is chosen; a retry then only publishes.
     */
    private String coverKey;

    /**
     * The context is taken from the view; uploadingVideo starts as true so the first publish
     * uploads the video.
     */
    public VideoPublishPresenter(VideoContract.View2 view, VideoBean videoBean) {
        this.video = videoBean;
        this.view = view;
        this.context = view.getContext();

        uploader = new OssUploader(this.context);
        uploadTasks = new Subscription[1];
        uploadingVideo = true;
        view.onResult(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1001 with RESULT_OK swaps the video; clearing coverKey makes the next
        // publish upload the new cover.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            video = data.getParcelableExtra("video");
            coverKey = null;
            view.showVideo(video);
        }
    }

    @Override
    public void onVideoPath(final String content) {
        view.showSaveResult(true, "视频上传中...", false);

        // The checks run in order: video not yet uploaded, then cover not yet uploaded, and
        // otherwise only the post is left.
        if (uploadingVideo) {
            uploadVideo(content);
        } else if (coverKey == null)
            uploadCover(content);
        else
            publishMoment(content);
    }

    /**
     * 上传封面图
     */
    private void uploadCover(final String content) {
        // Uploads whatever video.cover holds; on success the remote key replaces the local path in
        // both video.cover and coverKey.
        final OssUploader.UploadData data = new OssUploader.UploadData(video.cover);
        uploader.upload(".jpg", 0, data, new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String url, PutObjectRequest request, PutObjectResult result) {
                video.cover = coverKey = url;
                publishMoment(content);
            }

            @Override
            public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // No state changes on failure, so coverKey stays null and a retry uploads the
                // cover again.
                if (view != null) {
                    view.showSaveResult(false, "", false);
                    view.showError("上传视频失败", 1);
                }
            }
        });
    }


    /**
     * 上传视频
     */
    private void uploadVideo(final String content) {

        // On success the video key is stored and the cover upload follows in the same chain; on
        // failure uploadingVideo stays true for the retry.
        uploader.upload(".mp4", 0, new OssUploader.UploadData(video.path), new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String url, PutObjectRequest request, PutObjectResult result) {
                uploadingVideo = false;
                video.video_url = url;
                uploadCover(content);
            }

            @Override
            public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (view != null) {
                    view.showSaveResult(false, "", false);
                    view.showError("上传视频失败", 1);
                }
                uploadingVideo = true;
            }
        });
    }

    private void publishMoment(final String content) {
        MomentInfo info = new MomentInfo();
        info.content = content;
        info.user_id = UserManager.getUser().user_id;

        // This method posts every video moment with status 1 and sets no price.
        info.status = 1;
        info.video = video;

        // Only one publish request is kept; an older one is unsubscribed first.
        RxUtil.unsubscribe(uploadTasks[0]);
        uploadTasks[0] = ApiHolder.getMainApi().publishMoment(info)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ data, int flag) {
                        view.showSaveResult(false, "", false);
                        if (data == null || data.data == null) {
                            view.showError(context.getString(R.string.server_error_msg), 1);
                        } else if (data.data.result == null || !data.data.result) {
                            view.showError(data.message, 1);
                        } else {
                            view.showError("发布成功", 0);
                            view.showVideoUi();
                        }
                    }
                });
    }

    @Override
    public void onReload() {
        // Nulls the view first; the upload failure callbacks check for null and so skip UI work
        // after this.
        view = null;
        uploader.cancelAll();
        for (Subscription subscription : uploadTasks) {
            RxUtil.unsubscribe(subscription);
        }
    }

    /**
     * 视频选择完毕，显示
     * <br/>
     * 视频选中成功后，提取封面图并显示
     */
    @Override
    public void onVideoSelected(VideoBean video) {
        // Thumbnail generation works on the bean passed in, not the video field. The just(1) value
        // only triggers the map step, which is composed with RxUtil.ioMainTransformer.
        view.showSaveResult(true, "正在获取视频信息...", true);

        Observable.just(1)
                .map(VideoThumbnailMapper.of(video))
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<VideoBean>() {
                    @Override
                    public void onResult(VideoBean data, int flag) {
                        view.showSaveResult(false, "", true);
                        if (data == null) {
                            view.showError("获取视频信息失败", 1);
                        } else {
                            view.hideVideoUi();
                        }
                    }
                });
    }

    /**
     * 对视频生成缩略图并且返回视频信息
     */
    static VideoBean generateThumbnails(VideoBean data, Integer integer) {
        // Existing thumbnails are reused only when there are exactly segmentCount of them;
        // otherwise the whole list is rebuilt.
        if (data.thumbnails == null || data.thumbnails.size() != CameraRecorder.segmentCount) {
            List<String> thumbnails = new ArrayList<>();

            // A video under a "/kankan/" folder may already have sibling images: "/x/kankan/v.mp4"
            // gives "/x/kankan/v_0.jpg", "/x/kankan/v_1.jpg" and so on. The search stops at the
            // first one that is missing.
            if (data.path.contains("/kankan/")) {
                for (int i = 0; i < CameraRecorder.segmentCount; ++i) {
                    String thumbnail = data.path.substring(0, data.path.lastIndexOf("/") + 1)
                            + data.path.substring(data.path.lastIndexOf("/") + 1, data.path.lastIndexOf("."))
                            + "_" + i + ".jpg";
                    if (!new File(thumbnail).exists()) {
                        break;
                    }
                    thumbnails.add(thumbnail);
                }
            }

            // The sibling images are used only if every one of them exists; the first becomes the
            // cover.
            if (thumbnails.size() == CameraRecorder.segmentCount) {
                data.thumbnails = thumbnails;
                data.cover = thumbnails.get(0);
            } else {
                thumbnails.clear();
                // The duration is divided by 1000 and by segmentCount: with a duration of 10000
                // and segmentCount 5, step is 2.0 and frames are taken at "0.0", "2.0", "4.0",
                // "6.0" and "8.0".
                float step = data.duration / (1000f * CameraRecorder.segmentCount);
                for (int i = 0; i < CameraRecorder.segmentCount; ++i) {
                    String frame = CameraFileUtils.getThumbnailDir() + data.videoId + "_" + i + ".jpg";

                    // Only frames that FFmpegUtils extracts are listed, so the list can be shorter
                    // than segmentCount; fixOrientation still runs on every frame path.
                    if (FFmpegUtils.extractFrame(data.path, frame, data.resolution, String.valueOf(i * step))) {
                        thumbnails.add(frame);
                    }
                    FFmpegUtils.fixOrientation(data.path, frame);
                }
                data.thumbnails = thumbnails;
                data.cover = thumbnails.get(0);
            }
        }
        return data;
    }
}
