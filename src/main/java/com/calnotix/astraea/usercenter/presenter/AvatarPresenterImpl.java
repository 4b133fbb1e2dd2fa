/*
 * Turns a camera shot, an album pick or a gallery image into view updates. Only the gallery path
 * uploads: it compresses the bitmap to PNG, sends it through OssUploader and then saves the
 * uploaded name as the user's banner. photoPath links createPhotoPath to the later camera result,
 * bitmap links the decode to compressBitmap, and subscriptions holds the single pending profile
 * update. onReload cancels that update and any uploads and drops the view.
 */
package com.calnotix.astraea.usercenter.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.StoragePaths;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.usercenter.contract.AvatarContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import rx.Subscription;

public class AvatarPresenterImpl implements AvatarContract.AvatarPresenter {

    private AvatarContract.AvatarView view;
    private Context context;
    /**
     * Set by createPhotoPath before the camera opens, or passed in through the constructor, and
     * read when request 100 returns.
     */
    private String photoPath;
    private Bitmap bitmap;
    private OssUploader uploader;
    /**
     * One slot: index 0 holds the banner update, which is replaced each time a new upload
     * succeeds.
     */
    private Subscription[] subscriptions;
    /**
     * Banner name awaiting server confirmation; it is reset to null when the update is rejected.
     */
    private String pendingBanner;

    public AvatarPresenterImpl(Context context, AvatarContract.AvatarView view, String photoPath) {
        this.context = context;
        this.view = view;
        this.photoPath = photoPath;
        uploader = new OssUploader(context);
        subscriptions = new Subscription[1];
        // The view gets this presenter during construction, before any other call.
        view.setPresenter(this);
    }

    @Override
    public String createPhotoPath() {
        new File(StoragePaths.CAMERA_DIR).mkdirs();
        // The name is the current time in hex: 1700000000000 ms gives CAMERA_DIR +
        // "18bcfe56800.jpg". No separator is added, so CAMERA_DIR must end with one; Locale.ROOT
        // keeps the digits ASCII.
        photoPath = String.format(Locale.ROOT, "%s%x.jpg", StoragePaths.CAMERA_DIR, System.currentTimeMillis());
        return photoPath;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 counts only on RESULT_OK; requests 101 and 102 check only that data is
        // non-null, not the result code.
        if (requestCode == 100) {//拍照画面
            if (resultCode == Activity.RESULT_OK)
                handleCapture();
        } else if (requestCode == 101) {//相册画面
            if (data != null) {
                PhotoEntry photo = data.getParcelableExtra("image_list");
                handleAlbum(photo);
            }
        } else if (requestCode == 102) {//图库画面
            if (data != null) {
                handleGallery(data);
            }
        }
    }

    /**
     * Shows the file at photoPath; nothing is uploaded for a camera shot.
     */
    private void handleCapture() {
        Uri uri = Uri.fromFile(new File(photoPath));
        view.showPhoto(uri);
    }

    private void handleAlbum(PhotoEntry photo) {
        Uri uri = Uri.fromFile(new File(photo.path));
        view.showPhoto(uri);
    }

    private void handleGallery(Intent data) {
        // A content Uri is decoded through the resolver; without one, the bitmap is taken from the
        // "data" extra instead.
        Uri uri = data.getData();
        if (null != uri) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream);
                // An undecodable stream leaves bitmap null; then nothing is uploaded and no
                // message is shown.
                if (bitmap != null)
                    uploadCover();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Bundle extras = data.getExtras();
            bitmap = extras.getParcelable("data");
            if (bitmap != null)
                uploadCover();
        }
    }

    private void uploadCover() {
        view.setLoading(true, "\u6b63\u5728\u4e0a\u4f20\u5c01\u9762...");
        uploader.upload(".png", 0, new OssUploader.UploadData(compressBitmap()), new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String name, PutObjectRequest request, PutObjectResult result) {
                try {
                    // A clone failure is reported through the same failure path, passing nulls,
                    // which hides the loading state and shows the error.
                    updateBanner(name);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    onUploadFailure(null, null, null);
                }
            }

            @Override
            public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // view is null after onReload, so a late callback changes nothing on screen.
                if (view != null) {
                    view.setLoading(false, "");
                    view.showMessage("\u4e0a\u4f20\u5931\u8d25", Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void updateBanner(String name) throws CloneNotSupportedException {
        // Works on a clone so the stored user keeps its old banner until the server accepts the
        // change.
        final UserInfo user = (UserInfo) UserManager.getUser().clone();
        user.banner = name;
        pendingBanner = name;
        // Cancels any earlier update still in flight, so only the newest banner is applied.
        RxUtil.unsubscribe(subscriptions[0]);
        subscriptions[0] = ApiHolder.getMainApi().updateUserInfo(user).compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ info, int code) {
                        view.setLoading(false, "");
                        // Success needs a response whose data.result is true. A null response
                        // shows server_error_msg, and any other failure shows the failure text.
                        if (info != null && info.data != null && info.data.result != null
                                && info.data.result) {
                            view.showMessage("\u4fee\u6539\u5c01\u9762\u6210\u529f", Toast.LENGTH_SHORT);
                            view.onBannerUpdated(pendingBanner);
                            UserManager.saveUser(user);
                        } else {
                            pendingBanner = null;
                            view.showMessage(info == null ? context.getString(R.string.server_error_msg)
                                    : "\u4fee\u6539\u5c01\u9762\u5931\u8d25", Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    private byte[] compressBitmap() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] bytes = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    public void onReload() {
        RxUtil.unsubscribeAll(subscriptions);
        uploader.cancelAll();
        view = null;
    }
}
