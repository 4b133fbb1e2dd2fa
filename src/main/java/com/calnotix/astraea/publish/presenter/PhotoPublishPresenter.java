/*
 * Publishes a photo moment. When onAudioPath is called it checks that photos were picked, maps
 * them to paths, compresses them and uploads each file through OssUploader, then uploads an
 * optional recording and finally posts a MomentInfo through the main API. The Rx helper actions in
 * this package send results back into setImagePaths, uploadImage and onImageUploadError. All
 * callbacks share uploadBatch, imageIndex and uploadedImages, and uploadBatch lets late callbacks
 * from an abandoned batch be ignored. audioUploadFailed makes a retry skip the images and resend
 * only the audio.
 */
package com.calnotix.astraea.publish.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.util.ImageCompressor;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.StoragePaths;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.AudioBean;
import com.calnotix.astraea.model.entity.ImageBean;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.publish.contract.AudioContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * 图片动态 上传
 */
public class PhotoPublishPresenter implements AudioContract.Presenter {

    private List<ImageInfo> uploadedImages = new ArrayList<>(); // 已经上传的图片

    /**
     * Slot 0 holds the compress-and-upload subscription and slot 1 the publish request; onReload
     * and onDialogConfirm unsubscribe both.
     */
    private Subscription[] uploadTasks;                         // 上传和发表的任务
    private OssUploader uploader;

    // 已选中的图片
    private ArrayList<PhotoEntry> selectedPhotos = new ArrayList<>();

    /**
     * 图片选择的列表，转换为图片存储的路径
     */
    static String getPhotoPath(PhotoEntry photoEntry) {
        return photoEntry.path;
    }

    /**
     * 图片路径列表，转换为需要上传的列表
     */
    private List<String> imagePaths;

    private Context context;
    private AudioContract.View2 view;
    private int publishType;    // 发表类型

    /**
     * Registers itself with the view and creates the two-slot task array; a publishType of 1 later
     * gives status 1, and any other value gives status 2 with a price.
     */
    public PhotoPublishPresenter(Context context, AudioContract.View2 view, int type) {
        this.view = view;
        publishType = type;
        this.context = context;
        uploader = new OssUploader(context);

        view.onResult(this);
        uploadTasks = new Subscription[2];
    }

    /**
     * Drops the view, then cancels all OSS uploads and both Rx tasks; the upload failure callbacks
     * check view for null for this reason.
     */
    @Override
    public void onReload() {
        view = null;
        uploader.cancelAll();
        for (Subscription subscription : uploadTasks) {
            RxUtil.unsubscribe(subscription);
        }
    }

    @Override
    public ArrayList<PhotoEntry> getPhotos() {
        return selectedPhotos;
    }

    /**
     * 相册选择图片处理结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 with RESULT_OK replaces the selection with the "image_list" extra;
        // any other result leaves selectedPhotos as it was.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            selectedPhotos = data.getParcelableArrayListExtra("image_list");
            view.showSelectedPhotos(selectedPhotos);
        }
    }

    /**
     * 上传图片和录音，然后发表动态
     */
    @Override
    public void onAudioPath(String path) {
        // 检查是否选择了照片
        if (selectedPhotos.size() == 0) {
            view.showToast(context.getString(R.string.must_upload_pic), 1);
            return;
        } else {
            // A publishType of 1 posts with status 1; any other type posts with status 2, which
            // publishMoment prices at 100 per image.
            publishStatus = publishType == 1 ? 1 : 2;
            view.showSaveResult(true, "正在上传...");
        }

        // After an audio-only failure the images in uploadedImages are still there, so a retry
        // resends just the recording with the same content string.
        if (audioUploadFailed)
            uploadAudio(path);
        else {
            // No scheduler is applied here, so this chain runs synchronously and imagePaths is set
            // before the compressor below reads it.
            Observable.from(selectedPhotos)
                    .map(PhotoPathMapper.getInstance())
                    .toList()
                    .subscribe(PhotoListAction.of(this), ErrorPrinterAction.getInstance());
            // Any earlier compression run is unsubscribed before a new one goes into slot 0; each
            // compressed file goes to uploadImage, and an error resets the batch.
            RxUtil.unsubscribe(uploadTasks[0]);
            uploadTasks[0] = ImageCompressor.with(context).load(imagePaths)   //传人要压缩的图片列表
                    .setLevel(3)
                    .asObservable()
                    .compose(RxUtil.ioMainRetryTransformer())
                    .subscribe(UploadedFileAction.of(this, path), UploadErrorAction.of(this));
        }

    }

    /**
     * The list comes in as a raw List from the Rx callback; its size is the count uploadImage
     * compares against to know when every image is done.
     */
    void setImagePaths(List paths) {
        imagePaths = paths;
    }

    /**
     * 上传图片的序号
     */
    private int imageIndex;

    /**
     * 当前这一批图片上传的批次号
     */
    private int uploadBatch;

    /**
     * Uploads one compressed file and records its width, height and URL; once the recorded count
     * equals imagePaths.size(), it uploads the audio. The callbacks compare the batch captured
     * here: if batch 0 starts and one image fails, uploadBatch becomes 1, so later batch-0
     * successes are not added.
     */
    void uploadImage(final String content, final File file) {
        final int batch = uploadBatch;

        String path = file.getAbsolutePath();
        // The extension keeps its dot, so "/cache/a.jpg" gives ".jpg".
        String ext = path.substring(path.lastIndexOf("."));

        // imageIndex++ gives each file in the batch its own index for the uploader, counting from
        // 0 after each reset.
        uploader.upload(ext, imageIndex++, new OssUploader.UploadData(path), new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String url, PutObjectRequest request, PutObjectResult result) {
                int[] size = ImageCompressor.getImageSize(file.getAbsolutePath());
                if (batch == uploadBatch) {
                    uploadedImages.add(new ImageInfo(size[0], size[1], url));
                    if (uploadedImages.size() == imagePaths.size()) {
                        // 上传所有图片成功，上传音频
                        uploadAudio(content);
                    }
                }

                // 删除缓存文件
                if (file.getAbsolutePath().contains("com.calnotix.astraea/cache/luban_disk_cache/")) {
                    file.delete();
                }
            }

            @Override
            public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Only the first failure in a batch acts. It bumps the batch, stops compression
                // and resets the index and list, so a retry starts clean.
                if (batch == uploadBatch) {
                    uploadBatch++;
                    if (view != null) {
                        view.showSaveResult(false, "");
                        view.showToast("上传图片失败", 1);
                    }
                    RxUtil.unsubscribe(uploadTasks[0]);
                    imageIndex = 0;
                    uploadedImages.clear();
                }

                // 删除缓存文件
                if (file.getAbsolutePath().contains("com.calnotix.astraea/cache/luban_disk_cache/")) {
                    file.delete();
                }
            }
        });
    }

    /**
     * Called when compression itself fails. It resets the same state as an upload failure, and
     * bumping the batch makes any uploads still in flight be ignored.
     */
    void onImageUploadError(Throwable throwable) {
        uploadBatch++;
        view.showSaveResult(false, "");
        view.showToast("上传图片失败", 1);
        imageIndex = 0;
        uploadedImages.clear();
    }

    /**
     * 录音上传是否失败
     */
    private boolean audioUploadFailed;

    /**
     * Publishes without audio when the view has none. Otherwise it uploads the recording under
     * index 0 and publishes only after that succeeds. After a failure, audioUploadFailed stays
     * true until the next success or a dialog confirm.
     */
    private void uploadAudio(final String content) {
        final AudioBean audio = view.getAudio();
        if (audio == null) {
            // 没有录音，直接发表
            publishMoment(content, null);
        } else {
            // 上传
            final File file = new File(audio.audio_url);
            uploader.upload(
                    ".mp3",
                    0,
                    new OssUploader.UploadData(audio.audio_url),
                    new OssUploader.UploadListener() {
                        @Override
                        public void onUploadSuccess(String url, PutObjectRequest request, PutObjectResult result) {
                            audioUploadFailed = false;

                            // 重命名到我们期望的格式
                            File output = new File(StoragePaths.APP_DIR, url.substring(0, url.lastIndexOf("/")));
                            output.mkdirs();
                            output = new File(output, url.substring(url.lastIndexOf("/") + 1));
                            file.renameTo(output);
                            file.delete();

                            // From here on the bean carries the remote key in place of the local
                            // path.
                            audio.audio_url = url;

                            // 发表动态
                            publishMoment(content, audio);
                        }

                        @Override
                        public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            if (view != null) {
                                view.showSaveResult(false, "");
                                view.showToast("上传录音失败", 1);
                            }
                            audioUploadFailed = true;
                        }
                    });
        }
    }

    private int publishStatus;

    /**
     * Builds the moment from every uploaded image; with status 2 the price is 100 per image, so
     * three images give 300.
     */
    private void publishMoment(final String content, AudioBean audio) {
        MomentInfo info = new MomentInfo();
        ImageBean images = new ImageBean();
        images.big = uploadedImages;
        info.images = images;
        info.audio = audio;
        info.content = content;
        info.user_id = UserManager.getUser().user_id;
        if (publishStatus == 2)
            info.price = uploadedImages.size() * 100;
        info.status = publishStatus;

        // Slot 1 holds only the latest publish request.
        RxUtil.unsubscribe(uploadTasks[1]);
        uploadTasks[1] = ApiHolder.getMainApi()
                .publishMoment(info)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ bool_obj, int flag) {
                        view.showSaveResult(false, "");
                        if (bool_obj == null || bool_obj.data == null) {
                            view.showToast(context.getString(R.string.server_error_msg), 1);
                        } else if (bool_obj.data.result == null || !bool_obj.data.result) {
                            view.showToast(bool_obj.message, 1);
                        } else {
                            UserManager.getUser().moments++;
                            view.showToast("发布成功", 0);
                            view.showRecorder();
                        }
                        // Image state is reset after any server reply, success or not, so the next
                        // attempt uploads the images again.
                        imageIndex = 0;
                        uploadedImages.clear();
                    }
                });
    }

    /**
     * Bumps the batch so in-flight image callbacks are ignored, stops every task and upload, and
     * clears the audio retry flag so the next publish starts from the images.
     */
    @Override
    public void onDialogConfirm(DialogInterface dialog) {
        uploadBatch++;
        for (Subscription subscription : uploadTasks) {
            RxUtil.unsubscribe(subscription);
        }
        RxUtil.unsubscribe(uploadTasks[0]);
        imageIndex = 0;
        uploadedImages.clear();
        audioUploadFailed = false;
        uploader.cancelAll();
    }

}
