/*
 * Runs the upload and submission of an identity verification. The picked video, then its cover,
 * then the compressed photos go through OssUploader, and once every photo URL is back a VerifyBean
 * is posted with authFreedom. Each stage starts the next one from its success callback, so submit
 * is the only entry point. A failing stage does not start the next one; it hides loading and shows
 * a message if a view is attached. uploadIndex and uploadedImages carry progress across callbacks,
 * and ImageFileConsumer, PhotoListConsumer, PhotoPathMapper and UploadErrorConsumer call back into
 * its package methods.
 */
package com.calnotix.astraea.usercenter.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ImageCompressor;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.ItemEvent;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.IdentityBean;
import com.calnotix.astraea.model.entity.ImageBean;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.VerifyBean;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.usercenter.contract.MediaPickContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Project: Astraea
 * @description: 认证界面presenter
 */

public class IdentityVerifyPresenter implements MediaPickContract.MediaPickPresenter {
    /**
     * Photo entries picked by the user. handleActivityResult (101) or setPhotos replaces the whole
     * list, and submitPhotos maps it to paths.
     */
    private ArrayList<PhotoEntry> photos = new ArrayList();
    /**
     * Video to verify. submit dereferences it, so it must first be set by handleActivityResult
     * (104) or uploadVideo(VideoBean). After the uploads, its video_url and cover hold the
     * returned URLs.
     */
    private VideoBean video;
    /**
     * Slot 0 holds the photo compression subscription and slot 1 the authFreedom request. Each
     * slot is unsubscribed before it is reassigned, so at most one of each is live, and
     * dismissDialog cancels both.
     */
    private rx.Subscription[] pendingRequests = new rx.Subscription[2];
    /**
     * Stays true until the video upload succeeds. A later submit therefore skips the video and
     * starts again from the cover, or from the photos once the cover is uploaded.
     */
    private boolean videoPending = true;
    /**
     * URL of the last uploaded cover. A cover that already equals it is not uploaded again.
     */
    private String uploadedCover;
    private MediaPickContract.MediaPickView view;
    /**
     * Paths of the photos being submitted. Its size is the number of successful uploads that
     * triggers submitVerification.
     */
    private List<String> selectedPaths;
    private Context context;
    /**
     * URL and pixel size of each photo uploaded so far in the current round, in the order the
     * uploads succeed. The same list is sent as images.big.
     */
    private List<ImageInfo> uploadedImages = new ArrayList();
    private OssUploader uploader;
    /**
     * Index passed to the uploader for the next photo. It counts up from 0 within a round and is
     * reset along with uploadedImages.
     */
    private int uploadIndex;
    /**
     * Form values taken from the constructor and copied unchanged into the VerifyBean.
     */
    private ArrayList<IdentityBean> identity;
    private String bwh;
    private float stature;
    private String area;
    private float weight;

    public IdentityVerifyPresenter(Context context,
                           MediaPickContract.MediaPickView authActivity,
                           String area, float stature, float weight, String bwh, ArrayList<IdentityBean> list) {

        // Only the application context is kept. It serves the uploader, the image compressor and
        // the error string lookup.
        this.context = context.getApplicationContext();

        this.view = authActivity;

        // The presenter registers itself with the view through onResult before the remaining
        // fields are set.
        this.view.onResult(this);

        // 地区
        this.area = area;

        // 身高
        this.stature = stature;

        // 三围
        this.bwh = bwh;

        // 身份
        this.identity = list;

        //体重
        this.weight = weight;
        this.uploader = new OssUploader(this.context);
    }

    @Override
    public void setView(MediaPickContract.MediaPickView view) {
        this.view = view;
    }

    @Override
    public void onReload() {
        this.view = null;
    }

    /**
     * 处理返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored. 101 carries the photo list under "image_list", and 104
        // carries the video under "video".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                this.photos = data.getParcelableArrayListExtra("image_list");
                this.view.showPhotos(this.photos);
            } else if (requestCode == 104) {
                this.video = data.getParcelableExtra("video");
                this.view.showMessage(this.video.path);
            }
        }
    }

    /**
     * 提交上传内容
     */
    @Override
    public void submit() {
        // Loading is shown before any upload starts. Every failure callback, and the final
        // response, turn it off when a view is attached.
        this.view.setLoading(true, "上传中...");

        if (this.videoPending) {
            this.uploadVideo();
        } else if (this.video.cover != null && this.video.cover.equals(this.uploadedCover)) {
            this.submitPhotos();
        } else {
            this.uploadCover();
        }
    }

    /**
     * 上传视频封面
     */
    private void uploadCover() {
        // The cover goes up as .jpg with index 0. On success the local cover path in video is
        // replaced by its URL, which is what the VerifyBean later sends.
        this.uploader.upload(".jpg", 0, new OssUploader.UploadData(this.video.cover),
                new OssUploader.UploadListener() {
                    @Override
                    public void onUploadSuccess(String url, PutObjectRequest request, PutObjectResult result) {
                        IdentityVerifyPresenter.this.video.cover = url;
                        IdentityVerifyPresenter.this.uploadedCover = url;
                        IdentityVerifyPresenter.this.submitPhotos();
                    }

                    @Override
                    public void onUploadFailure(PutObjectRequest request, ClientException clientErr, ServiceException serviceErr) {
                        if (IdentityVerifyPresenter.this.view != null) {
                            IdentityVerifyPresenter.this.view.setLoading(false, "");
                            IdentityVerifyPresenter.this.view.showUrl("上传视频封面失败");
                        }
                    }
                });
    }

    /**
     * 提交图片
     */
    private void submitPhotos() {
        // No scheduler is applied, so this chain runs synchronously and selectedPaths is set from
        // the photos' paths before compression starts below. An error here is only printed.
        rx.Observable.from(this.photos)
                .map(PhotoPathMapper.getInstance())
                .toList()
                .subscribe(PhotoListConsumer.create(this), ThrowableLogger.getInstance());

        RxUtil.unsubscribe(this.pendingRequests[0]);
        // Compresses the selected files at level 3 and emits each result, which ImageFileConsumer
        // hands to uploadImage. A compression error goes to onUploadFailed.
        this.pendingRequests[0] = ImageCompressor.with(this.context)
                .load(this.selectedPaths)
                .setLevel(3)
                .asObservable()
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(ImageFileConsumer.create(this), UploadErrorConsumer.create(this));
    }

    /**
     * Used by PhotoPathMapper to turn each PhotoEntry into its path.
     */
    static String getPhotoPath(PhotoEntry entry) {
        return entry.path;
    }

    /**
     * 设置图片信息集合
     *
     * @param paths
     */
    void setSelectedPaths(List paths) {
        this.selectedPaths = paths;
    }

    /**
     * 上传图片
     *
     * @param file
     */
    void uploadImage(final File file) {

        String path = file.getAbsolutePath();

        // The extension runs from the last dot of the absolute path, so /x/img_1.jpg gives .jpg.
        // The path must contain a dot for substring to succeed.
        String ext = path.substring(path.lastIndexOf("."));

        // uploadIndex++ passes the current index and then advances it, so the photos of one round
        // get 0, 1, 2 and so on.
        this.uploader.upload(ext, this.uploadIndex++, new OssUploader.UploadData(path),
                new OssUploader.UploadListener() {

                    @Override
                    public void onUploadSuccess(String url, PutObjectRequest request, PutObjectResult result) {
                        // The size is read from the file on disk, so it must happen before the
                        // file is deleted below.
                        int[] size = ImageCompressor.getImageSize(file.getAbsolutePath());
                        IdentityVerifyPresenter.this.uploadedImages.add(new ImageInfo(size[0], size[1], url));

                        // With three selected paths, the third successful upload makes the two
                        // sizes equal and triggers the submission.
                        if (IdentityVerifyPresenter.this.uploadedImages.size() == IdentityVerifyPresenter.this.selectedPaths.size()) {
                            IdentityVerifyPresenter.this.submitVerification();
                        }

                        file.delete();
                    }

                    @Override
                    public void onUploadFailure(PutObjectRequest request, ClientException clientErr, ServiceException serviceErr) {
                        if (IdentityVerifyPresenter.this.view != null) {
                            IdentityVerifyPresenter.this.view.setLoading(false, "");
                            IdentityVerifyPresenter.this.view.showUrl("上传图片失败");
                        }

                        // One failed photo ends the whole round. Compression is unsubscribed,
                        // every pending upload is cancelled and the counters reset, so the next
                        // submit uploads all photos again.
                        RxUtil.unsubscribe(IdentityVerifyPresenter.this.pendingRequests[0]);
                        IdentityVerifyPresenter.this.uploader.cancelAll();
                        IdentityVerifyPresenter.this.uploadIndex = 0;
                        IdentityVerifyPresenter.this.uploadedImages.clear();
                        file.delete();
                    }
                });
    }

    /**
     * Error path of the compression stream. It resets the counters but, unlike a failed photo
     * upload, does not cancel uploads already started.
     */
    void onUploadFailed(Throwable t) {
        if (this.view != null) {
            this.view.setLoading(false, "");
            this.view.showUrl("上传图片失败");
        }
        this.uploadIndex = 0;
        this.uploadedImages.clear();
    }

    /**
     * Uploads the video file as .mp4 with index 0 and chains into uploadCover once it succeeds.
     */
    private void uploadVideo() {
        this.uploader.upload(".mp4", 0, new OssUploader.UploadData(this.video.path),
                new OssUploader.UploadListener() {
                    @Override
                    public void onUploadSuccess(String url, PutObjectRequest request, PutObjectResult result) {
                        IdentityVerifyPresenter.this.videoPending = false;
                        IdentityVerifyPresenter.this.video.video_url = url;
                        IdentityVerifyPresenter.this.uploadCover();
                    }

                    @Override
                    public void onUploadFailure(PutObjectRequest request, ClientException clientErr, ServiceException serviceErr) {
                        IdentityVerifyPresenter.this.videoPending = true;
                        if (IdentityVerifyPresenter.this.view != null) {
                            IdentityVerifyPresenter.this.view.setLoading(false, "");
                            IdentityVerifyPresenter.this.view.showUrl("上传视频失败");
                        }
                    }
                });
    }

    @Override
    public void dismissDialog(DialogInterface dialog) {
        // Cancels the round when the progress dialog is dismissed. videoPending and uploadedCover
        // are kept, so a later submit resumes after the parts already uploaded.
        this.uploadIndex = 0;
        this.uploadedImages.clear();
        this.uploader.cancelAll();
        RxUtil.unsubscribeAll(this.pendingRequests);
    }

    /**
     * 提交认证确认
     */
    private void submitVerification() {
        VerifyBean bean = new VerifyBean();
        // User fields come from UserManager.getUser; the rest come from the constructor and the
        // uploads.
        bean.user_id = UserManager.getUser().user_id;
        bean.nickname = UserManager.getUser().nickname;
        bean.gender = UserManager.getUser().gender;
        bean.bwh = this.bwh;
        bean.identity = this.identity;
        bean.weight = this.weight;
        bean.stature = this.stature;
        bean.area = this.area;

        ImageBean images = new ImageBean();
        // images.big is the uploadedImages list itself, not a copy, and it is cleared only after
        // the response arrives.
        images.big = this.uploadedImages;
        bean.images = images;

        bean.video = this.video;

        // Any earlier verification request still pending is unsubscribed first.
        RxUtil.unsubscribe(this.pendingRequests[1]);
        this.pendingRequests[1] = ApiHolder.getMainApi()
                .authFreedom(bean)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {

                    @Override
                    public void onResult(Messages.BOOL_OBJ bool_obj, int errorCode) {
                        // Nothing is left to tell once the view is gone.
                        if (IdentityVerifyPresenter.this.view == null) {
                            return;
                        }
                        IdentityVerifyPresenter.this.view.setLoading(false, "");
                        if (bool_obj != null && bool_obj.data != null) {
                            // Only an explicit true result counts as success, and that case posts
                            // ItemEvent(3) on the bus. A false or null result shows the failure
                            // text, and a missing body shows server_error_msg.
                            if (bool_obj.data.result != null && bool_obj.data.result) {
                                IdentityVerifyPresenter.this.view.showUrl("提交审核成功");
                                ItemEvent event = new ItemEvent(3);
                                BusProvider.getInstance().post(event);
                            } else {
                                IdentityVerifyPresenter.this.view.showUrl("提交审核失败");
                            }
                        } else {

                            IdentityVerifyPresenter.this.view.showUrl(IdentityVerifyPresenter.this.context.getString(R.string.server_error_msg));
                        }

                        // Resets the round after any response, so a later submit collects photos
                        // from zero.
                        IdentityVerifyPresenter.this.uploadIndex = 0;
                        IdentityVerifyPresenter.this.uploadedImages.clear();
                    }

                });
    }

    @Override
    public ArrayList<PhotoEntry> getPhotos() {
        return this.photos;
    }

    @Override
    public VideoBean getVideo() {
        return this.video;
    }

    /**
     * 设置图片信息
     *
     * @param photos
     */
    @Override
    public void setPhotos(ArrayList<PhotoEntry> photos) {
        this.photos = photos;
    }

    /**
     * 保存视频信息
     *
     * @param video
     */
    @Override
    public void uploadVideo(VideoBean video) {
        // Only stores the video. The upload itself happens in submit.
        this.video = video;
    }

}
